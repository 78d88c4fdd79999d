package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Pairs an exact view model class with the function building it from CreationExtras.
 */
internal class Initializer(internal val clazz: Class<ViewModel>, internal val initializer: (CreationExtras) -> ViewModel)
