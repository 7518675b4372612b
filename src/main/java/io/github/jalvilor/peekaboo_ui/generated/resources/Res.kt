package io.github.jalvilor.peekaboo_ui.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes

/**
 * [Res] is auto-generated helper for [readResourceBytes].
 * To read file with relative path or URI, use [readResourceBytes].
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
object Res {
    /**
     * The path is resolved by Compose Resources, relative to the module's resources root, so the
     * call suspends while the bytes load.
     */
    suspend fun readBytes(path: String): ByteArray = org.jetbrains.compose.resources.readResourceBytes(path = path)

    object drawable {
    }

    object font {
    }

    object string {
    }
}
