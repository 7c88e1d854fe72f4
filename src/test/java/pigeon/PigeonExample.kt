/*
 * Plays the engine's side: sends four new-instance messages, and after each one prints the reply
 * and what the shared InstanceManager now holds under that identifier. It then calls reply() with
 * an error list and with null for three targets, so their log lines are printed. Last, it shows
 * handleResult passing the inner ReplyTarget through two levels of handlers.
 */
package pigeon

import android.util.Size
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import resolution.Range
import resolution.Spec

/** Does the Flutter engine's part: sends the plug-in messages and answers, and prints what happens. */
@RunWith(RobolectricTestRunner::class)
class PigeonExample {
    @Test
    fun run() {
        // Must be set before any handler call, or the error lines from reply() are only captured
        // and not printed.
        ShadowLog.stream = System.out
        val messenger = object : BinaryMessenger {}
        val instances = InstanceManager()
        val holder = ChannelHolder(messenger, instances)
        val owner = InstanceOwner(holder)
        val host = proxyapi.Host(messenger, instances)
        val registrar = proxyapi.Registrar(host)

        val messages = listOf(
            Triple(4, owner, listOf(1L, Size(1920, 1080))),
            Triple(7, owner, listOf(2L, SizeHolder(Size(640, 480)), Range(15, 30), null)),
            Triple(14, owner, listOf(3L)),
            Triple(30, registrar, listOf(4L)))
        for ((kind, target, message) in messages) {
            val reply = ReplyTarget()
            PigeonChannelHandler(kind, target).onMessage(message, reply)
            // Each message's first element is the identifier that the handler stores its instance
            // under.
            val instance = instances.get(message[0] as Long)
            val shown = when (instance) {
                is SizeHolder -> "SizeHolder(${instance.size})"
                is Spec -> "Spec(${instance.mode}, ${instance.range?.lower}..${instance.range?.upper}, ${instance.holder?.size})"
                else -> instance?.javaClass?.simpleName
            }
            println("kind $kind: reply ${reply.value}, instance ${message[0]} is $shown")
        }

        for ((kind, target) in listOf(1 to holder, 20 to IdHolder(3L), 24 to host)) {
            println("kind $kind answered with an error and with no List:")
            // First an error list with null details, then a null reply, which is logged as a
            // channel that could not be reached.
            PigeonChannelHandler(kind, target).reply(listOf("not-found", "No instance for kind $kind", null))
            PigeonChannelHandler(kind, target).reply(null)
        }

        val reply = ReplyTarget()
        PigeonChannelHandler(4, owner).onMessage(listOf(5L, Size(320, 240)), reply)
        PigeonChannelHandler(0, PigeonChannelHandler(0, reply)).handleResult {
            println("handleResult received a ReplyTarget holding ${it.value}")
        }
    }
}
