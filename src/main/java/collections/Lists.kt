package collections

object Lists {
    /** The array's elements as a List, in order. */
    fun fromArray(array: Array<out Any?>): List<Any?> = array.toList()
}
