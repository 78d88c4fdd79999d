package app.coroutine

import app.coroutine.base.CoroutineBase
import app.coroutine.base.DelayProvider

/**
 * Sealed, so every direct subclass must be declared in this package and module.
 */
sealed class MainDispatcher : CoroutineBase(), DelayProvider
