package dev.tallalio.avodot.api

import io.ktor.client.plugins.sse.ClientSSESession

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.decodeFromString

internal suspend fun subscribeToEventsSession(
    api: AvodotApi,
    collector: FlowCollector<AppEvent>,
    session: ClientSSESession
) {
    // Events without data are skipped, and one bad payload is only logged, so the stream keeps
    // running. Only the decoding is guarded: the collector's own errors and its cancellation end
    // the stream.
    session.incoming.collect { event ->
        val data = event.data
        if (data != null) {
            val parsedEvent = try {
                // Usamos o Json configurado na nossa infraestrutura
                api.json.decodeFromString<AppEvent>(data)
            } catch (e: Exception) {
                println("SSE_DECODE_ERROR: ${e.message}")
                null
            }

            // Ignoramos o pulso PING
            if (parsedEvent != null && parsedEvent.type != "PING") {
                // Emitting suspends until the collector takes the event, so a slow collector
                // holds back further reads.
                collector.emit(parsedEvent)
            }
        }
    }
}
