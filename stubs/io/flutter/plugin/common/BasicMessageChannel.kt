// Stand-in for the Flutter engine's BasicMessageChannel, which no registry serves: only the two
// nested interfaces that the plug-in's handler implements and calls.
package io.flutter.plugin.common

class BasicMessageChannel<T> {

    /** Receives a message from Dart and answers it through [reply]. */
    interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    /** Receives the answer to a message. */
    interface Reply<T> {
        fun reply(response: T?)
    }
}
