package com.google.android.gms.internal.mlkit_vision_barcode_bundled

import io.flutter.plugin.common.BinaryMessenger
import pigeon.PigeonError
import proxyapi.ProxyError
import support.ErrorSink

/**
 * Reports that a call to Dart made for [api] over a messenger failed, whether Dart answered with
 * an error (u, v) or the channel could not be reached (s, y).
 */
object c0_2 {
    fun u(error: PigeonError, api: String, messenger: BinaryMessenger) {
        ErrorSink.log(api, error.code, error.message, error.details)
    }

    fun v(error: ProxyError, api: String, messenger: BinaryMessenger) {
        ErrorSink.log(api, error.code, error.message, error.details)
    }

    fun s(code: String, message: String, details: String, api: String, messenger: BinaryMessenger) {
        u(PigeonError(code, message, details), api, messenger)
    }

    fun y(code: String, message: String, details: String, api: String, messenger: BinaryMessenger) {
        v(ProxyError(code, message, details), api, messenger)
    }
}
