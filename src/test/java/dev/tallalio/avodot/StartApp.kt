package dev.tallalio.avodot

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import dev.tallalio.avodot.stub.seedDemo
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README), not part of the test suite: the stand-in with its demo data, then
 * AvodotApp and MainActivity; prints the text of the screen shown and writes target/avodot-start.png.
 * -Davodot.start.user=<demo e-mail> opens the app signed in as that user.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test fun start() {
        seedDemo(store)
        val user = System.getProperty("avodot.start.user")
        // This assumes the demo accounts all use this password.
        if (!user.isNullOrBlank()) signIn(user, "avodot123")
        val scenario = launch()
        // Without a user this waits for the login screen; with one, for the feed's like button.
        waitForText(if (user.isNullOrBlank()) "Iniciar sesión" else "Me interesa")
        compose.waitForIdle()
        println("=== Avodot screen ===")
        // Walks the unmerged tree depth-first. Field contents are put in brackets to tell them
        // apart from labels.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.EditableText).let { if (it == null) emptyList() else listOf("[${it.text}]") } +
                node.children.flatMap(::texts)
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Real pixels here depend on the NATIVE graphics mode on the class.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The quality value is ignored for PNG, which is lossless. The target directory must
            // already exist, or opening the stream throws.
            File("target/avodot-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/avodot-start.png")
    }
}
