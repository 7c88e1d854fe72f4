package proxyapi

import io.flutter.plugin.common.BinaryMessenger
import pigeon.ChannelOwner
import pigeon.InstanceManager

/** An error reply from a proxy API call: code, message and details. */
class ProxyError(val code: String, message: String, val details: String?) : Throwable(message)

/** The proxy APIs' registrar state: the messenger and the InstanceManager, which may be unset. */
class Host(override val messenger: BinaryMessenger, val apiInstance: InstanceManager?) : ChannelOwner

class Registrar(val host: Host)

/** Registered for a [Registrar] by its new-instance message. */
class Handler(val registrar: Registrar)
