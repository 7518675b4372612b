/*
 * Drives the recruiter's job screens end to end under Robolectric and Compose testing. Each test
 * seeds the store directly, signs in as the recruiter created before it, launches MainActivity and
 * opens the Mis Jobs tab. It then acts through the Compose tree and checks both what the screen
 * shows and what the store now holds. pick answers a document picker the form has already opened,
 * so it must run after the tap that opens it.
 */
package dev.tallalio.avodot.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import dev.tallalio.avodot.AppTest
import dev.tallalio.avodot.MainActivity
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobStatus
import dev.tallalio.avodot.api.SwipeRequest
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.stub.FREE_ACTIVE_JOBS
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

class MyJobsTest : AppTest() {
    /**
     * Id of the recruiter account, created again before every test; job() and every store
     * assertion use it as the owner.
     */
    private lateinit var rita: String

    @Before fun recruiter() { rita = account("rita@acme.dev", UserRole.RECRUITER, "Rita") }

    /**
     * Creates a job straight in the store, bypassing the UI, and returns the id of the job the
     * store hands back, not the empty id passed in.
     */
    private fun job(title: String, status: JobStatus = JobStatus.ACTIVE) =
        store.createJob(rita, Job("", title, "Acme", "Apps Android", "Madrid", status = status)).id

    /**
     * Signs in before launching, then switches to the Mis Jobs tab; returns the scenario so a test
     * can later answer pickers on its activity.
     */
    private fun openMyJobs(): ActivityScenario<MainActivity> {
        signIn("rita@acme.dev")
        return launch().also { click("Mis Jobs") }
    }

    /**
     * Opens the new-job form and fills only title and company, so each test decides how to tap the
     * submit button.
     */
    private fun newJob(title: String) {
        compose.onNodeWithContentDescription("Nueva vacante").performClick()
        compose.onNodeWithText("Título").performTextInput(title)
        compose.onNodeWithText("Empresa").performTextInput("Acme")
    }

    /** Answers the file picker the form opened with a document holding [text]. */
    private fun ActivityScenario<MainActivity>.pick(text: String) = onActivity { activity ->
        val file = Uri.parse("content://archivos/vacante")
        // Registers what the resolver returns for the URI, then completes the pending picker with
        // RESULT_OK and that URI; with no started picker, nextStartedActivityForResult has no
        // intent to answer.
        shadowOf(activity.contentResolver).registerInputStream(file, ByteArrayInputStream(text.toByteArray()))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(file))
    }

    @Test fun listsJobsAndFiltersByStatus() {
        job("Dev Kotlin")
        job("Dev Java", JobStatus.PAUSED)
        openMyJobs()
        waitForText("Dev Kotlin")
        click("PAUSED")
        // Waits until no node shows the ACTIVE job; waitForText alone would also pass if both jobs
        // stayed listed.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Dev Kotlin").fetchSemanticsNodes().isEmpty() }
        waitForText("Dev Java")
    }

    @Test fun createsAJob() {
        openMyJobs()
        newJob("Dev Kotlin")
        // A second tap while the first request is in flight publishes nothing more.
        compose.onNodeWithText("✨ Crear Vacante").performTouchInput { doubleClick() }
        waitForText("✨ Vacante publicada")
        // A single stored job proves the double tap published only once.
        assertEquals(listOf("Dev Kotlin" to "Acme"), store.myJobs(rita).map { it.title to it.company })
    }

    @Test fun editsAJobFilledFromTheList() {
        val id = job("Dev Kotlin")
        openMyJobs()
        click("Dev Kotlin")
        waitForText("Editar Vacante")
        compose.onNodeWithText("Título").performTextReplacement("Dev Kotlin Senior")
        click("💾 Guardar Cambios")
        waitForText("✅ Vacante actualizada")
        // The same id now has the new title, so the edit changed the existing job rather than
        // adding a second one.
        assertEquals(listOf(id to "Dev Kotlin Senior"), store.myJobs(rita).map { it.id to it.title })
    }

    @Test fun freePublishLimitOffersPremium() {
        // Fills the free quota of active jobs so the next create is refused.
        repeat(FREE_ACTIVE_JOBS) { job("Vieja $it") }
        openMyJobs()
        newJob("Dev Kotlin")
        click("✨ Crear Vacante")
        click("ACTUALIZAR")
        waitForText("Avodot Premium")
        // The refused create left the count at the limit.
        assertEquals(FREE_ACTIVE_JOBS, store.myJobs(rita).size)
    }

    @Test fun premiumAiFillsTheFormFromADocumentAndWritesTheDescription() {
        store.setPremium(rita, true)
        val app = openMyJobs()
        // The parse result is pushed on the user's event stream (see the parse-job route), so the
        // upload waits until the app listens there.
        compose.waitUntil(10_000) { store.listening(rita) }
        compose.onNodeWithContentDescription("Nueva vacante").performClick()
        click("Poblar con IA (Subir Doc)")
        // The Título and Empresa lines fill the form, the Skills line adds Kotlin, shown as Kotlin
        // (1 años), and the keyless last line goes to the description.
        app.pick("Título: Dev Kotlin\nEmpresa: Acme\nUbicación: Madrid\nSkills: Kotlin, Compose\nApps Android")
        waitForText("Kotlin (1 años)")
        compose.onNodeWithText("Generar con IA").performScrollTo().performClick()
        // The generated text opens with the company and title taken from the filled form.
        waitForText("En Acme buscamos Dev Kotlin")
    }

    /**
     * Without Premium the AI button offers Hazte Premium instead of a usable picker.
     */
    @Test fun aiHelpersInviteAFreeRecruiterToPremium() {
        openMyJobs()
        compose.onNodeWithContentDescription("Nueva vacante").performClick()
        click("Poblar con IA (Subir Doc)")
        click("Hazte Premium")
        waitForText("Avodot Premium")
    }

    @Test fun applicantProfileOpensAndLeadsToChat() {
        val id = job("Dev Kotlin")
        // The candidate's like makes them an applicant whose profile card the list can open.
        store.swipe(account("ana@avodot.dev", UserRole.CANDIDATE, "Ana Pérez", "Android Dev"), SwipeRequest(toJobId = id, type = "LIKE"))
        openMyJobs()
        click("Ver perfil")
        waitForText("Android Dev")
        click("Chatear")
        waitForText("Escribe un mensaje")
    }
}
