package support

import android.util.Log
import proxyapi.ProxyError

object ErrorSink {
    /** Writes one error line under [tag] carrying the code, message and details. */
    fun log(tag: String, code: String, message: String?, details: String?) {
        Log.e(tag, "${code}: ${message} (details: ${details})")
    }

    fun report(error: ProxyError) {
        log("PigeonProxyApiRegistrar", error.code, error.message, error.details)
    }
}
