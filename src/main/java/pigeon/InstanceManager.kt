package pigeon

/** Keeps each instance that Dart creates under the identifier that Dart chose for it. */
class InstanceManager {
    private val instances = HashMap<Long, Any>()

    fun call(identifier: Long, instance: Any) {
        instances[identifier] = instance
    }

    fun get(identifier: Long): Any? = instances[identifier]
}
