package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Pairs an exact view model class with the function building it from Extras.
 */
internal class Initializer(internal val clazz: Class<ViewModel>, internal val initializer: (Extras) -> ViewModel)
