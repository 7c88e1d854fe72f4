package support

object ResultWrapper {
    /** A success reply is a one-element List holding the result. */
    fun wrapResult(result: Any?): List<Any?> = listOf(result)
}
