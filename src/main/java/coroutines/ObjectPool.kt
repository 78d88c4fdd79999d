package coroutines

import kotlin.coroutines.resume

internal abstract class ObjectPool {

    /**
     * Pool of [SelectInstance]s.
     *
     * It is allocated lazily and grown by copying into a larger array under lock.
     */
    protected var pool: Array<SelectInstance?>? = null
        private set

    /**
     * Number of acquired instances.
     */
    private var inUse: Int = 0

    /**
     * Next index in round-robbin pool traversal.
     * It is updated under a lock, so it is read and modified in plain manner.
     */
    private var nextIndex: Int = 0

    /**
     * Subclasses implement this method to create a new [SelectInstance].
     */
    protected abstract fun createItem(): SelectInstance

    protected abstract fun createArray(size: Int): Array<SelectInstance?>

    /**
     * Acquire instance of different instances allocated from the pool. The resulting synchronization is needed
     * to ensure that when the same instance is acquired concurrently, the only one of those concurrent requests
     * manages to acquire it.
     */
    protected fun acquire(): SelectInstance = synchronized(this) {
        var pool = pool
        when {
            pool == null -> {
                // The pool starts with two slots that are filled lazily by createItem.
                pool = createArray(2).also {
                    this.pool = it
                }
            }

            inUse >= pool.size -> {
                // When every slot is taken, the pool doubles (2, 4, 8…). copyOf keeps existing
                // instances at the same indices and leaves the new slots null.
                pool = pool.copyOf(pool.size * 2).also {
                    this.pool = it
                }
            }
        }

        var index = nextIndex
        var instance: SelectInstance
        do {
            // Traversal starts at nextIndex and wraps to zero. A slot whose trySelect fails is
            // skipped.
            instance = pool[index] ?: createItem().also {
                pool[index] = it
            }
            index++
            if (index >= pool.size) {
                index = 0
            }
        } while (!instance.trySelect(this))

        // The next acquire starts just after the instance taken here.
        nextIndex = index
        inUse++
        instance
    }

    protected fun release(item: SelectInstance) = synchronized(this) {
        inUse--
        if (inUse == 0) {
            // Once nothing is in use, traversal restarts from the first slot.
            nextIndex = 0
        }
        // Registrations are collected under the lock but resumed after leaving it, so no
        // continuation runs while the pool is locked. Null entries are skipped.
        item.getRegistrations(this)
    }.forEach { c ->
        c?.resume(Unit)
    }
}
