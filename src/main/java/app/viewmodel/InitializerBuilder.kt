/*
 * Collects class-to-builder pairs in insertion order and wraps them in a
 * ViewModelProvider.Factory. The class cast lets differently typed view models share one list.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class InitializerBuilder {
    private val initializers = mutableListOf<Initializer>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        @Suppress("UNCHECKED_CAST")
        initializers += Initializer(
            clazz.java as Class<ViewModel>,
            initializer
        )
    }

    fun build(): ViewModelProvider.Factory {
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
