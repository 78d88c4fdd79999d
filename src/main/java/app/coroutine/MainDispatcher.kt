/*
 * Sealed main-thread coroutine dispatcher base that also implements Delay for scheduled resumes.
 */
package app.coroutine

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatcher : MainCoroutineDispatcher(), Delay
