/*
 * Routes Flutter platform-channel traffic in both directions, with the integer kind choosing the
 * branch and target supplying the state that branch needs. As a message handler, onMessage unpacks
 * a positional argument list from Dart, calls InstanceManager.call with an instance id and a built
 * argument, and answers once with either a success wrapper or a three-element error list. As a
 * reply callback, reply inspects the response to an outgoing message and forwards either a decoded
 * error or a channel-unreachable error, tagged with a fixed API name. The kind and the runtime
 * type of target must agree, because every branch begins with a cast that throws on mismatch.
 */
package pigeon

import android.util.Log
import android.util.Size
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2
import io.flutter.plugin.common.BasicMessageChannel
import resolution.Mode
import resolution.Range
import resolution.Spec
import support.ErrorSink
import support.ResultWrapper

/**
 * Shared pigeon channel handler and reply callback; [kind] selects which API
 * the message or reply belongs to and [target] holds that API's state.
 */
class PigeonChannelHandler(val kind: Int, val target: Any) :
    BasicMessageChannel.Reply<Any>, BasicMessageChannel.MessageHandler<Any> {

    /**
     * Expects target to be another PigeonChannelHandler and hands that inner handler's target, as
     * a ReplyTarget, to ReplyDispatcher.dispatch together with callback. This unwraps exactly one
     * level of nesting, and any other target type throws ClassCastException.
     */
    fun handleResult(callback: ResultSink) {
        ReplyDispatcher.dispatch(callback, (target as PigeonChannelHandler).target as ReplyTarget)
    }

    /**
     * Every branch has the same shape: cast the target, unpack positional arguments, call the
     * instance manager, and reply. The casts of target and of the arguments sit outside the try,
     * so a wrong kind/target pairing or a short or malformed message throws out of onMessage
     * instead of becoming an error reply.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any>) {
        when (kind) {
            4 -> {
                // This is a bare cast statement, and target is a val. After this line Kotlin
                // smart-casts target to BindingOwnerImpl for the rest of the branch, which is what
                // makes target.host reachable below.
                target as BindingOwnerImpl
                val args = message as List<*>
                // Index 0 must be the instance id as a Long and index 1 an already decoded Size. A
                // list with fewer than two entries throws IndexOutOfBoundsException before the try
                // is reached.
                val instanceParam = args[0] as Long
                val sizeParam = args[1] as Size
                val wrapped = try {
                    val api = target.host.api as InstanceManager
                    // The raw Size is wrapped in a SizeHolder first, so the instance manager
                    // receives the holder rather than the Size itself.
                    api.call(instanceParam, SizeHolder(sizeParam))
                    // On success the reply value is whatever ResultWrapper.wrapResult builds from
                    // null, since the call's own result is ignored.
                    ResultWrapper.wrapResult(null)
                } catch (e: Throwable) {
                    // Failures become a three-element list. A PigeonError keeps its code, message
                    // and details. Anything else is described by class name, toString, and a
                    // cause-plus-stack-trace string; for example, IllegalStateException("busy")
                    // gives ["IllegalStateException", "java.lang.IllegalStateException: busy",
                    // "Cause: null, Stacktrace: ..."].
                    if (e !is PigeonError) {
                        listOf(e::class.java.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    } else {
                        listOf(e.code, e.message, e.details)
                    }
                }
                // Sending the reply after the try means success and failure both answer through
                // the same single call.
                reply.reply(wrapped)
            }
            7 -> {
                target as ProviderOwnerImpl
                val args = message as List<*>
                val instanceParam = args[0] as Long
                // Positions 1 to 3 are nullable casts, so a Dart null at any of them passes
                // through. The list must still have at least four entries or indexing throws.
                val holderParam = args[1] as SizeHolder?
                val rangeParam = args[2] as Range?
                val modeParam = args[3] as Mode?
                val wrapped = try {
                    val api = target.host.api as InstanceManager
                    // A missing mode falls back to the default one
                    val modeArgument = modeParam ?: Mode.DEFAULT
                    // Spec receives the values in the order mode, range, holder. That is the
                    // reverse of their positions in the message, where the holder is at 1, the
                    // range at 2 and the mode at 3.
                    api.call(instanceParam, Spec(modeArgument, rangeParam, holderParam))
                    ResultWrapper.wrapResult(null)
                } catch (e: Throwable) {
                    if (e !is PigeonError) {
                        listOf(e::class.java.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    } else {
                        listOf(e.code, e.message, e.details)
                    }
                }
                reply.reply(wrapped)
            }
            14 -> {
                target as InstanceOwner
                val args = message as List<*>
                // Only the instance id is read here. The second argument is built from the owner
                // itself rather than taken from the message.
                val instanceParam = args[0] as Long
                val wrapped = try {
                    val api = target.host.api as InstanceManager
                    // The InstanceCallback wraps the same target that was cast above, so whatever
                    // the instance manager does with it stays tied to this owner.
                    api.call(instanceParam, InstanceCallback(target))
                    ResultWrapper.wrapResult(null)
                } catch (e: Throwable) {
                    if (e !is PigeonError) {
                        listOf(e::class.java.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    } else {
                        listOf(e.code, e.message, e.details)
                    }
                }
                reply.reply(wrapped)
            }
            else -> {
                // Any kind other than 4, 7 and 14 reaches this branch, so such kinds need a
                // proxyapi.Registrar target. The manager is read from host.apiInstance here, not
                // host.api.
                target as proxyapi.Registrar
                val args = message as List<*>
                val instanceId = args[0] as Long
                val wrapped = try {
                    val instanceManager = target.host.apiInstance as InstanceManager
                    instanceManager.call(instanceId, proxyapi.Handler(target))
                    ResultWrapper.wrapResult(null)
                } catch (e: Throwable) {
                    // This branch matches proxyapi.ProxyError instead of PigeonError. A
                    // PigeonError thrown here is therefore reported with the generic class-name,
                    // toString and stack-trace triple.
                    if (e !is proxyapi.ProxyError) {
                        listOf(e::class.java.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    } else {
                        listOf(e.code, e.message, e.details)
                    }
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * A List with more than one element is read as an error triple of code, message and optional
     * details. A List with zero or one element leads to no action. Any non-List response, null
     * included, is treated as failure to reach the channel named in that branch. Each kind pairs
     * with one fixed API name, which is passed along with the messenger so the report identifies
     * the API.
     */
    override fun reply(response: Any?) {
        when (kind) {
            0 -> {
                // Kinds 0, 2, 6, 8, 9, 15 and 16 take the messenger from a ChannelHolder, while 1,
                // 3, 5, 10 to 13 and 21 to 23 take it from a ChannelOwner. The cast happens before
                // the response is examined, so a mismatched target throws even on an empty
                // response.
                val messenger = (target as ChannelHolder).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        // The code and message are cast to non-null String, so a null at index 0
                        // or 1 throws ClassCastException or NullPointerException. Only the details
                        // at index 2 may be null.
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "QualitySelector", messenger)
                    }
                } else {
                    // The channel name only feeds the message text. The call itself gets the fixed
                    // code "channel-error", empty details, the API name and the messenger.
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.QualitySelector.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "QualitySelector", messenger)
                }
            }
            1 -> {
                // Same flow as kind 0, but the error is attributed to "Recorder" and the messenger
                // comes from a ChannelOwner rather than a ChannelHolder.
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "Recorder", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.Recorder.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "Recorder", messenger)
                }
            }
            2 -> {
                val messenger = (target as ChannelHolder).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "Recording", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.Recording.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "Recording", messenger)
                }
            }
            // Kinds 3, 5, 6 and 8 repeat the kind 0 pattern for their own API names. Kind 4 has no
            // case here and falls through to the final else.
            3 -> {
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "ResolutionFilter", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.ResolutionFilter.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "ResolutionFilter", messenger)
                }
            }
            5 -> {
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "ResolutionInfo", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.ResolutionInfo.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "ResolutionInfo", messenger)
                }
            }
            6 -> {
                val messenger = (target as ChannelHolder).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "ResolutionSelector", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.ResolutionSelector.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "ResolutionSelector", messenger)
                }
            }
            8 -> {
                val messenger = (target as ChannelHolder).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "ResolutionStrategy", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "ResolutionStrategy", messenger)
                }
            }
            9 -> {
                val messenger = (target as ChannelHolder).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "UseCase", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.UseCase.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "UseCase", messenger)
                }
            }
            // Kinds 9 to 13, 15 and 16 follow the same pattern; only the API name and the holder
            // type change. Kind 14 has no case in this when.
            10 -> {
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "VideoCapture", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.VideoCapture.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "VideoCapture", messenger)
                }
            }
            11 -> {
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "VideoOutput", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.VideoOutput.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "VideoOutput", messenger)
                }
            }
            12 -> {
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "VideoRecordEvent", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.VideoRecordEvent.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "VideoRecordEvent", messenger)
                }
            }
            13 -> {
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "VideoRecordEventFinalize", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.VideoRecordEventFinalize.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "VideoRecordEventFinalize", messenger)
                }
            }
            15 -> {
                val messenger = (target as ChannelHolder).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "VideoRecordEventStart", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.VideoRecordEventStart.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "VideoRecordEventStart", messenger)
                }
            }
            16 -> {
                val messenger = (target as ChannelHolder).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.u(PigeonError(errorCode, errorMessage, errorDetails), "ZoomState", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.camera_android_camerax.ZoomState.pigeon_newInstance"
                    c0_2.s("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "ZoomState", messenger)
                }
            }
            20 -> {
                // Unlike the other kinds, kind 20 uses no messenger. It reads an identifier from
                // an IdHolder, reports through ErrorSink and then logs the identifier, so the
                // error path and the unreachable-channel path both end in the same log line.
                val identifier = (target as IdHolder).identifier
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        ErrorSink.report(proxyapi.ProxyError(errorCode, errorMessage, errorDetails))
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: ${identifier}")
                    }
                } else {
                    // This channel name lies under a different prefix and names a
                    // removeStrongReference call rather than pigeon_newInstance. It appears only
                    // inside the reported message text.
                    val channelName = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"
                    val errorMessage = "Unable to establish connection on channel: '${channelName}'."
                    // Empty details match the channel-error shape that the other kinds pass on.
                    ErrorSink.report(proxyapi.ProxyError("channel-error", errorMessage, ""))
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: ${identifier}")
                }
            }
            21 -> {
                // From kind 21 on, errors are built as proxyapi.ProxyError and passed to c0_2.v
                // and c0_2.y. Kinds 0 to 16 instead build PigeonError and use c0_2.u and c0_2.s.
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.v(proxyapi.ProxyError(errorCode, errorMessage, errorDetails), "AndroidMessage", messenger)
                    }
                } else {
                    // The webview channel prefix starts here, and it is used by every kind from 21
                    // onward.
                    val channelName = "dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance"
                    c0_2.y("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "AndroidMessage", messenger)
                }
            }
            22 -> {
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.v(proxyapi.ProxyError(errorCode, errorMessage, errorDetails), "Certificate", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance"
                    c0_2.y("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "Certificate", messenger)
                }
            }
            23 -> {
                val messenger = (target as ChannelOwner).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.v(proxyapi.ProxyError(errorCode, errorMessage, errorDetails), "ClientCertRequest", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance"
                    c0_2.y("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "ClientCertRequest", messenger)
                }
            }
            24 -> {
                // Kinds 24, 25, 26, 28 and the final else read the messenger from a proxyapi.Host
                // rather than a ChannelOwner or ChannelHolder.
                val messenger = (target as proxyapi.Host).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.v(proxyapi.ProxyError(errorCode, errorMessage, errorDetails), "ConsoleMessage", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance"
                    c0_2.y("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "ConsoleMessage", messenger)
                }
            }
            25 -> {
                val messenger = (target as proxyapi.Host).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.v(proxyapi.ProxyError(errorCode, errorMessage, errorDetails), "CookieManager", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance"
                    c0_2.y("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "CookieManager", messenger)
                }
            }
            26 -> {
                val messenger = (target as proxyapi.Host).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.v(proxyapi.ProxyError(errorCode, errorMessage, errorDetails), "CustomViewCallback", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance"
                    c0_2.y("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "CustomViewCallback", messenger)
                }
            }
            // Kind 27 has no case of its own, so it falls to the else below together with the
            // other unlisted kinds.
            28 -> {
                val messenger = (target as proxyapi.Host).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.v(proxyapi.ProxyError(errorCode, errorMessage, errorDetails), "FileChooserParams", messenger)
                    }
                } else {
                    val channelName = "dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance"
                    c0_2.y("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "FileChooserParams", messenger)
                }
            }
            else -> {
                // Every kind without its own case ends here, including 4, 7, 14, 17 to 19, 27 and
                // anything from 29 up. Such kinds need a proxyapi.Host target, and their errors
                // are reported under the FlutterAssetManager name whatever the actual kind is.
                val messenger = (target as proxyapi.Host).messenger
                if (response is List<*>) {
                    if (response.size > 1) {
                        val errorCode = response[0] as String
                        val errorMessage = response[1] as String
                        val errorDetails = response[2] as String?
                        c0_2.v(proxyapi.ProxyError(errorCode, errorMessage, errorDetails), "FlutterAssetManager", messenger)
                    }
                } else {
                    // As in the other branches, a non-List response such as null produces the
                    // channel-error report, with empty details and this API's name.
                    val channelName = "dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance"
                    c0_2.y("channel-error", "Unable to establish connection on channel: '${channelName}'.", "", "FlutterAssetManager", messenger)
                }
            }
        }
    }
}
