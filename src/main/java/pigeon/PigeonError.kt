package pigeon

/** An error reply from a pigeon API call: code, message and details. */
class PigeonError(val code: String, message: String, val details: String?) : Throwable(message)
