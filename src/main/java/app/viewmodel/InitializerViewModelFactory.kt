/*
 * Picks the view model builder registered for the exact requested class and runs it with the given
 * creation extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

internal class InitializerViewModelFactory(private vararg val initializers: Initializer) :
    ViewModelProvider.Factory {

    /**
     * The fold visits every initializer and invokes each match, keeping the last one, so a later
     * duplicate registration wins. With no match the result stays null and an
     * IllegalArgumentException is thrown.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        return initializers
            .fold<Initializer, ViewModel?>(null) { res, init ->
                if (init.clazz == modelClass) {
                    init.initializer(extras) as? ViewModel
                } else {
                    res
                }
            } as? T
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }

}
