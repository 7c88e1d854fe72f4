/*
 * Drives PigeonChannelHandler with message lists and checks the results: which object each message
 * kind stores in the InstanceManager, what a success or error answer looks like, and what reply()
 * logs under each API's tag. Each test builds a handler from a kind number and a target, then
 * calls onMessage with a ReplyTarget that keeps the answer. The pigeon owner and the proxy
 * registrar share one InstanceManager, so entries from both land in the same map.
 */
package pigeon

import android.util.Size
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import resolution.Mode
import resolution.Range
import resolution.Spec

@RunWith(RobolectricTestRunner::class)
class PigeonChannelHandlerTest {
    private val messenger = object : BinaryMessenger {}
    private val instances = InstanceManager()
    private val holder = ChannelHolder(messenger, instances)
    private val owner = InstanceOwner(holder)
    private val registrar = proxyapi.Registrar(proxyapi.Host(messenger, instances))

    /**
     * Returns the last value the handler gave the reply, or null if it never replied.
     */
    private fun send(kind: Int, target: Any, message: List<Any?>): Any? {
        val reply = ReplyTarget()
        PigeonChannelHandler(kind, target).onMessage(message, reply)
        return reply.value
    }

    @Test
    fun sizeMessageRegistersSizeHolder() {
        val size = Size(640, 480)
        // Expects the success form, a one-element list holding null, and the very Size object, not
        // a copy, kept inside a SizeHolder under identifier 1.
        assertEquals(listOf(null), send(4, owner, listOf(1L, size)))
        assertSame(size, (instances.get(1L) as SizeHolder).size)
    }

    @Test
    fun specMessageKeepsEachPartAndDefaultsMode() {
        val sizeHolder = SizeHolder(Size(1, 2))
        val range = Range(10, 20)
        // The message is identifier, holder, range and then a null fourth element, which the test
        // expects to become Mode.DEFAULT.
        assertEquals(listOf(null), send(7, owner, listOf(2L, sizeHolder, range, null)))
        val spec = instances.get(2L) as Spec
        assertSame(sizeHolder, spec.holder)
        assertSame(range, spec.range)
        assertEquals(Mode.DEFAULT, spec.mode)
    }

    @Test
    fun callbackAndProxyMessagesWrapTheirOwnTarget() {
        // Kind 14 with the pigeon owner and kind 30 with the proxy registrar each store a wrapper
        // holding that exact target.
        send(14, owner, listOf(3L))
        assertSame(owner, (instances.get(3L) as InstanceCallback).owner)
        send(30, registrar, listOf(4L))
        assertSame(registrar, (instances.get(4L) as proxyapi.Handler).registrar)
    }

    @Test
    fun missingInstanceManagerRepliesWithError() {
        // With no InstanceManager the handler does not throw; it answers with a three-element
        // list: the exception's class name, its toString, and a string giving the cause and
        // stacktrace.
        val error = send(4, InstanceOwner(ChannelHolder(messenger, null)), listOf(5L, Size(1, 1))) as List<*>
        assertEquals(3, error.size)
        assertEquals("NullPointerException", error[0])
        assertTrue((error[1] as String).startsWith("java.lang.NullPointerException"))
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.NullPointerException"))
    }

    /**
     * Reads the messages Robolectric captured from android.util.Log under one tag.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * For one API: a one-element list logs nothing, a three-element list logs one "code: message
     * (details: ...)" line, and a null reply adds a second line, a channel-error naming that API's
     * pigeon_newInstance channel with empty details.
     */
    private fun assertReplies(kind: Int, target: Any, tag: String, channel: String) {
        ShadowLog.reset()
        val handler = PigeonChannelHandler(kind, target)
        handler.reply(listOf(null))
        assertEquals(emptyList<String>(), logs(tag))
        handler.reply(listOf("code", "message", "details"))
        assertEquals(listOf("code: message (details: details)"), logs(tag))
        handler.reply(null)
        assertEquals("channel-error: Unable to establish connection on channel: '$channel'. (details: )", logs(tag)[1])
    }

    @Test
    fun replyReportsErrorsUnderEachApi() {
        assertReplies(1, holder, "Recorder", "dev.flutter.pigeon.camera_android_camerax.Recorder.pigeon_newInstance")
        assertReplies(21, holder, "AndroidMessage", "dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance")
        assertReplies(30, registrar.host, "FlutterAssetManager", "dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance")

        ShadowLog.reset()
        // Kind 20 with an IdHolder logs under the registrar tag, and after each failure it adds a
        // line naming identifier 6.
        val handler = PigeonChannelHandler(20, IdHolder(6L))
        handler.reply(listOf(null))
        assertEquals(emptyList<String>(), logs("PigeonProxyApiRegistrar"))
        handler.reply(listOf("code", "message", null))
        // A response that is not a List is treated like a null one and logged as a channel-error.
        handler.reply("lost")
        val channel = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"
        val removal = "Failed to remove Dart strong reference with identifier: 6"
        assertEquals(listOf("code: message (details: null)", removal,
            "channel-error: Unable to establish connection on channel: '$channel'. (details: )", removal),
            logs("PigeonProxyApiRegistrar"))
    }

    @Test
    fun handleResultHandsOnInnerReplyTarget() {
        val reply = ReplyTarget()
        PigeonChannelHandler(4, owner).onMessage(listOf(7L, Size(2, 2)), reply)
        var received: ReplyTarget? = null
        // The inner handler's ReplyTarget is filled first; handleResult on a handler wrapping a
        // handler that wraps it passes that same ReplyTarget to the callback.
        PigeonChannelHandler(0, PigeonChannelHandler(0, reply)).handleResult { received = it }
        assertSame(reply, received)
        assertEquals(listOf(null), received!!.value)
    }
}
