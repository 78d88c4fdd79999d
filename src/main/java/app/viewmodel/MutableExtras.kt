/*
 * Extras backed by its own map, seeded with a copy of another instance's entries and then written
 * through set, with get returning null for a missing key.
 */
package app.viewmodel

class MutableExtras(initialExtras: Extras = Extras.EmptyExtras) : Extras() {
    init {
        map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> get(key: ExtrasKey): T? {
        return map[key] as? T?
    }

    operator fun <T : Any?> set(key: ExtrasKey, value: T) {
        map[key] = value
    }
}
