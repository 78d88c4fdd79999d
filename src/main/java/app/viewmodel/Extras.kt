/*
 * Base for a key-to-value store read through get. EmptyExtras returns null for every key.
 */
package app.viewmodel

abstract class Extras {
    interface ExtrasKey

    internal val map = mutableMapOf<ExtrasKey, Any?>()

    object EmptyExtras : Extras() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : Any?> get(key: ExtrasKey): T? {
            return null
        }
    }

    abstract operator fun <T : Any?> get(key: ExtrasKey): T?
}
