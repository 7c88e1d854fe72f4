// Stand-in for the Flutter engine's BinaryMessenger, which no registry serves: the plug-in only
// holds one and calls none of its members.
package io.flutter.plugin.common

interface BinaryMessenger
