package dev.rennolor.core.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Events sent to the view model are handled one at a time, in order, by mapEventToState; each
 * state it emits becomes the current state at once. Side effects are one-off UI actions delivered
 * to every current collector.
 */
abstract class IntentViewModel<Event, State> : ViewModel() {
    private val events = Channel<Event>(Channel.UNLIMITED)

    // Lazy, so initialState runs after the subclass has set its own fields.
    private val states by lazy { MutableStateFlow(initialState()) }

    private val sideEffects = MutableSharedFlow<Event>(extraBufferCapacity = SIDE_EFFECT_BUFFER)

    val state: State
        get() = states.value

    init {
        viewModelScope.launch {
            for (event in events) {
                mapEventToState(event).collect { states.value = it }
            }
        }
    }

    abstract fun initialState(): State

    abstract suspend fun mapEventToState(event: Event): Flow<State>

    // The queue is unbounded, so a send from inside mapEventToState never waits.
    suspend fun send(event: Event) {
        events.send(event)
    }

    fun singleState(): State = state

    fun observeState(): Flow<State> = states

    suspend fun sendSideEffect(event: Event) {
        sideEffects.emit(event)
    }

    fun observeSideEffect(): Flow<Event> = sideEffects.asSharedFlow()

    companion object {
        private const val SIDE_EFFECT_BUFFER = 64
    }
}
