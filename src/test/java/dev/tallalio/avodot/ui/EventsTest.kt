/*
 * Checks that events from the stub reach the signed-in user's app. A message, a match and an error
 * show up as on-screen notices; the message also raises a system notification and the bottom bar's
 * badges. Badges are detected by drawing the activity into a bitmap and counting pixels of one
 * exact colour, so the class renders with native graphics.
 */
package dev.tallalio.avodot.ui

import android.app.Notification
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import dev.tallalio.avodot.AppTest
import dev.tallalio.avodot.MainActivity
import dev.tallalio.avodot.api.AppEvent
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JsonResponse
import dev.tallalio.avodot.api.SendMessageRequest
import dev.tallalio.avodot.api.SwipeRequest
import dev.tallalio.avodot.api.UserRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The bar's badges have no semantics (Material3 clears its icons'), so they are found by their colour. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventsTest : AppTest() {
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Only pixels with exactly this ARGB value count, so blended edges are missed; the tests only
     * compare the count with zero.
     */
    private fun pixels(color: Int): Int {
        var count = 0
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val all = IntArray(view.width * view.height).also { px -> bitmap.getPixels(px, 0, view.width, 0, 0, view.width, view.height) }
            // count is set inside onActivity, which runs the block on the main thread and returns
            // after it, so the value is ready here.
            count = all.count { px -> px == color }
        }
        return count
    }

    @Test fun messageAndMatchFromAnotherAccountRaiseBadgesAndMatchesClearsIt() {
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE)
        val rita = account("rita@avodot.dev", UserRole.RECRUITER, name = "Rita")
        val job = store.createJob(rita, Job("", "Android Dev", "Acme", "Compose", "Madrid")).id
        signIn("ana@avodot.dev")
        scenario = launch()
        // Waits for the app's event subscription before checking or pushing anything, so no event
        // is lost.
        compose.waitUntil(10_000) { store.listening(ana) }
        assertEquals(0, pixels(MESSAGES_BADGE) + pixels(MATCHES_BADGE))

        store.sendMessage(rita, SendMessageRequest(ana, "Hola Ana"))
        waitForText("Nuevo mensaje")
        compose.waitUntil(10_000) { pixels(MESSAGES_BADGE) > 0 }
        scenario.onActivity {
            val posted = shadowOf(it.getSystemService(android.app.NotificationManager::class.java)).allNotifications
            assertEquals("Hola Ana", posted.last().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        }
        click("VER")

        store.swipe(ana, SwipeRequest(fromResourceId = ana, toJobId = job, type = "LIKE"))
        // Rita likes Ana back from the same job Ana liked, which completes the match.
        store.swipe(rita, SwipeRequest(fromJobId = job, toResourceId = ana, type = "LIKE"))
        waitForText("¡Hubo un match con Rita!")
        compose.waitUntil(10_000) { pixels(MATCHES_BADGE) > 0 }

        click("Matches")
        // Opening Matches must reset the unseen count on the stub and clear that badge, while the
        // messages badge stays.
        compose.waitUntil(10_000) { store.counters(ana).unseenMatchesCount == 0 && pixels(MATCHES_BADGE) == 0 }
        assertTrue(pixels(MESSAGES_BADGE) > 0)

        click("VER")
        store.push(ana, AppEvent(AppEvent.Type.ERROR, errorData = JsonResponse(message = "Fallo IA")))
        waitForText("Error: Fallo IA")
    }

    companion object {
        /**
         * toInt keeps the Long literal's bit pattern, giving the signed Int that Bitmap pixels
         * use.
         */
        const val MESSAGES_BADGE = 0xFFFF0000.toInt() // Color.Red in App.kt
        const val MATCHES_BADGE = 0xFFB3261E.toInt() // Badge's default, the light scheme's error colour
    }
}
