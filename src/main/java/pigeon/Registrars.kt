package pigeon

import io.flutter.plugin.common.BinaryMessenger

interface ChannelOwner {
    val messenger: BinaryMessenger
}

/** The registrar state: the messenger and the InstanceManager, which may be unset. */
class ChannelHolder(override val messenger: BinaryMessenger, val api: InstanceManager?) : ChannelOwner

/** An API whose new-instance message registers an instance through [host]. */
class InstanceOwner(val host: ChannelHolder)

typealias BindingOwnerImpl = InstanceOwner

typealias ProviderOwnerImpl = InstanceOwner

class IdHolder(val identifier: Long)
