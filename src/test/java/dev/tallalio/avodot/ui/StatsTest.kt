/*
 * Covers the stats screen for both roles, the Premium purchase path and the About screen. Tests
 * build matches by swiping in the store as each side, then sign in and read the figures the app
 * shows. openedUrl reads the next intent the activity started, to learn which link the app handed
 * to Android.
 */
package dev.tallalio.avodot.ui

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import dev.tallalio.avodot.AppTest
import dev.tallalio.avodot.MainActivity
import dev.tallalio.avodot.api.AppVersion
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobRequirement
import dev.tallalio.avodot.api.SwipeRequest
import dev.tallalio.avodot.api.UserRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StatsTest : AppTest() {
    /**
     * Every job carries a Kotlin requirement, which the candidate test later expects to see as
     * KOTLIN.
     */
    private fun job(owner: String, title: String) = store.createJob(owner, Job(id = "", title = title, company = "Acme",
        description = "Backend", location = "Madrid", requirements = listOf(JobRequirement("Kotlin", 3))))

    /** The URL the app last asked Android to open, as LocalUriHandler does. */
    private fun ActivityScenario<MainActivity>.openedUrl(): String? {
        var intent: Intent? = null
        // nextStartedActivity takes the intent off Robolectric's queue, so each call sees the next
        // one, and gets null when none is left.
        onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent?.dataString
    }

    @Test fun candidateStatsRefreshAndInviteToPremium() {
        val rita = account("rita@avodot.dev", UserRole.RECRUITER)
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE)
        val first = job(rita, "Backend Kotlin")
        store.swipe(ana, SwipeRequest(toJobId = first.id, type = "LIKE"))
        // The recruiter likes the candidate back from the same job, making a match: one like and
        // one match give 100%.
        store.swipe(rita, SwipeRequest(toResourceId = ana, fromJobId = first.id, type = "LIKE"))
        signIn("ana@avodot.dev")
        launch()
        click("Stats")
        waitForText("Tasa de Match: 100%")
        waitForText("KOTLIN")

        // A second like without a match halves the rate once the screen reloads.
        store.swipe(ana, SwipeRequest(toJobId = job(rita, "Android").id, type = "LIKE"))
        // The refresh reloads the figures: one match over two likes gives 50%.
        compose.onNodeWithContentDescription("Actualizar").performClick()
        waitForText("Tasa de Match: 50%")

        // The locked section leads to the Premium offer, whose button opens the plan list.
        click("DESBLOQUEAR CON PREMIUM")
        click("Hazte Premium")
        waitForText("Elegir Mensual")
    }

    @Test fun premiumRecruiterSeesJobStatsAndAiReport() {
        val rita = account("rita@avodot.dev", UserRole.RECRUITER)
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE)
        // Premium unlocks the per-job section and the AI report for the recruiter.
        store.setPremium(rita, true)
        val first = job(rita, "Backend Kotlin")
        store.swipe(ana, SwipeRequest(toJobId = first.id, type = "LIKE"))
        store.swipe(rita, SwipeRequest(toResourceId = ana, fromJobId = first.id, type = "LIKE"))
        signIn("rita@avodot.dev")
        launch()
        click("Stats")
        waitForText("Rendimiento por Vacante")
        waitForText("Interesados: 1")
        click("GENERAR REPORTE IA")
        // The one job and one match from the swipes above fill the report's sentence.
        waitForText("Tus 1 vacantes suman 1 matches")
    }

    @Test fun premiumPlanOpensPayPalOrderButStaysUnpaid() {
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE)
        signIn("ana@avodot.dev")
        val app = launch()
        click("Perfil")
        waitForText("Acerca de")
        compose.onNodeWithText("Premium").performScrollTo().performClick()
        compose.onNodeWithText("Elegir Anual").performScrollTo().performClick()
        waitForText("Completa el pago en PayPal")
        // The opened link points at the backend's approval route for the order just created.
        assertTrue(app.openedUrl()!!.startsWith("${backend.url}/paypal/approve/ORDER-"))
        assertTrue(store.requests().any { it.method == "POST" && it.path == "/paypal/order" })
        // No payment was completed, so the candidate is still not premium.
        assertFalse(store.resource(ana).isPremium)
    }

    @Test fun aboutShowsUpdateDownloadBackAndLogout() {
        // A version newer than the app's 3.1.0 makes the About screen offer a download.
        store.appVersion = AppVersion(5, "3.2.0", "${backend.url}/downloads/avodot-3.2.0.apk")
        account("ana@avodot.dev", UserRole.CANDIDATE)
        signIn("ana@avodot.dev")
        val app = launch()
        click("Perfil")
        waitForText("Acerca de")
        compose.onNodeWithText("Acerca de").performScrollTo().performClick()
        waitForText("Versión 3.1.0")
        waitForText("Nueva versión disponible: 3.2.0")
        click("Descargar")
        // Descargar hands the APK link to Android unchanged.
        assertEquals("${backend.url}/downloads/avodot-3.2.0.apk", app.openedUrl())

        // Back returns to the profile, where About is reopened to reach the logout button.
        compose.onNodeWithContentDescription("Volver").performClick()
        waitForText("Acerca de")
        compose.onNodeWithText("Acerca de").performScrollTo().performClick()
        compose.onNodeWithText("Cerrar sesión").performClick()
        waitForText("Iniciar sesión")
    }
}
