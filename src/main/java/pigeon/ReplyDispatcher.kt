package pigeon

import io.flutter.plugin.common.BasicMessageChannel

/** A reply that keeps the last value it is given. */
class ReplyTarget : BasicMessageChannel.Reply<Any> {
    var value: Any? = null

    override fun reply(response: Any?) {
        value = response
    }
}

fun interface ResultSink {
    fun receive(target: ReplyTarget)
}

object ReplyDispatcher {
    fun dispatch(callback: ResultSink, target: ReplyTarget) {
        callback.receive(target)
    }
}
