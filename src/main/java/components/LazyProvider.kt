package components

import handlers.DeferredHandler
import inject.ValueProvider

// Holds a ValueProvider provided once, and the handler waiting for it.
class LazyProvider(var handler: DeferredHandler?) {
    /**
     * Starts as the NOT_PROVIDED marker, not null, until a provider is set.
     */
    var delegate: ValueProvider? = NOT_PROVIDED

    companion object {
        val NOT_PROVIDED = ValueProvider { null }
    }
}
