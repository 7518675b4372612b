/*
 * Relays incoming deep-link URLs to collectors through one process-wide shared flow.
 */
package dev.tallalio.avodot

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object DeeplinkManager {
    private val _deeplinkFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val deeplinkFlow: SharedFlow<String> = _deeplinkFlow.asSharedFlow()

    fun onNewDeeplink(url: String) {
        println("DEEPLINK_DEBUG: Recibida URL $url")
        // The result is ignored: with no subscriber the URL is lost, as there is no replay.
        _deeplinkFlow.tryEmit(url)
    }
}
