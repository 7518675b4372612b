/*
 * Plays the swipe feed through the UI as a candidate and as a recruiter. It covers passing,
 * liking, the like that completes a match and opens chat, the free-like limit, and the
 * premium-only compatibility check. Data is seeded straight into the stub's store, and the end
 * state is checked there.
 */
package dev.tallalio.avodot.ui

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import dev.tallalio.avodot.AppTest
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.SwipeRequest
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.stub.FREE_LIKES
import org.junit.Assert.assertEquals
import org.junit.Test

class FeedTest : AppTest() {
    private fun job(owner: String, title: String) = store.createJob(owner, Job("", title, "Acme", "Backend en Kotlin", "Madrid")).id

    /**
     * Without substring, only nodes whose text equals text count, unlike AppTest's waitForText.
     */
    private fun waitGone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test fun candidatePassesLikesWithWorkSampleAndChatsOnMatch() {
        job(account("raul@beta.dev", UserRole.RECRUITER), "Dev Java")
        val rita = account("rita@acme.dev", UserRole.RECRUITER, "Rita")
        val liked = job(rita, "Dev Kotlin")
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE)
        // Rita has already liked Ana, so Ana's like on Rita's job completes a match and offers
        // "Chatear".
        store.swipe(rita, SwipeRequest(toResourceId = ana, type = "LIKE"))
        signIn("ana@avodot.dev")
        launch()
        waitForText("Dev Java")
        click("Pasar")
        waitGone("Dev Java")
        click("Me interesa")
        // Liking asks for a code sample; the typed snippet is later found on Rita's applicant
        // record.
        compose.onNodeWithText("Código").performTextInput("fun main() = println(1)")
        compose.onNodeWithText("Enviar").performClick()
        click("Chatear")
        waitForText("Escribe un mensaje")
        waitForText("Rita")
        // Both jobs have been answered, so nothing is left in Ana's feed.
        assertEquals(emptyList<Job>(), store.feed(ana))
        assertEquals("fun main() = println(1)", store.myJobs(rita).single { it.id == liked }.applicants.single().codeSnippet)
    }

    @Test fun recruiterSeesGithubPassesAndLikesDirectlyIntoMatch() {
        val rita = account("rita@acme.dev", UserRole.RECRUITER)
        val jobId = job(rita, "Dev Kotlin")
        account("ana@avodot.dev", UserRole.CANDIDATE, "Ana Lopez", "Dev Android")
        // Bruno already liked Rita's job, so Rita's like on him turns straight into a match.
        store.swipe(account("bruno@avodot.dev", UserRole.CANDIDATE, "Bruno"), SwipeRequest(toJobId = jobId, type = "LIKE"))
        signIn("rita@acme.dev")
        launch()
        click("GitHub")
        waitForText("GitHub @analopez")
        click("Pasar")
        waitGone("Ana Lopez")
        click("Me interesa")
        waitForText("¡Es un Match!")
        click("Chatear")
        waitForText("Escribe un mensaje")
        assertEquals(emptyList<Job>(), store.feed(rita))
    }

    @Test fun likeLimitOffersPremium() {
        val rita = account("rita@acme.dev", UserRole.RECRUITER)
        store.setPremium(rita, true)
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE)
        // Uses up all FREE_LIKES on older jobs, so the like on "Dev Kotlin" goes over Ana's limit
        // even though Rita is premium.
        repeat(FREE_LIKES) { store.swipe(ana, SwipeRequest(toJobId = job(rita, "Vieja $it"), type = "LIKE")) }
        job(rita, "Dev Kotlin")
        signIn("ana@avodot.dev")
        launch()
        click("Me interesa")
        compose.onNodeWithText("Enviar").performClick()
        click("ACTUALIZAR")
        waitForText("Avodot Premium")
    }

    @Test fun compatibilityIsPremiumOnly() {
        job(account("rita@acme.dev", UserRole.RECRUITER), "Dev Kotlin")
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE)
        signIn("ana@avodot.dev")
        val first = launch()
        click("Analizar compatibilidad")
        waitForText("Función Premium")
        click("Ahora no")
        // The first activity is closed and a new one launched, so the screen is built again after
        // Ana turns premium.
        first.close()
        store.setPremium(ana, true)
        launch()
        click("Analizar compatibilidad")
        waitForText("Compatibilidad: ")
    }
}
