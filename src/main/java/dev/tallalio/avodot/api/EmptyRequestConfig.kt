/*
 * Request block that leaves the HttpRequestBuilder unchanged.
 */
package dev.tallalio.avodot.api

import io.ktor.client.request.HttpRequestBuilder

object EmptyRequestConfig : (HttpRequestBuilder) -> Unit {
    override fun invoke(builder: HttpRequestBuilder) {}
}
