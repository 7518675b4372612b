/*
 * Covers the Matches, Chats and Enviados screens through the UI. Tests filter lists, rate the
 * other side of a match, open chats, and send text and images. Matches and messages are seeded
 * straight into the stub's store. Each test then checks what the stub recorded, such as ratings,
 * stored messages and the requests the app made.
 */
package dev.tallalio.avodot.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import dev.tallalio.avodot.AppTest
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.MessageType
import dev.tallalio.avodot.api.SendMessageRequest
import dev.tallalio.avodot.api.SwipeRequest
import dev.tallalio.avodot.api.UserRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

class MatchesTest : AppTest() {
    /**
     * Creates a job owned by recruiter and returns only its id.
     */
    private fun job(recruiter: String, title: String) =
        store.createJob(recruiter, Job(id = "", title = title, company = "Acme", description = "Kotlin", location = "Remote")).id

    /**
     * The candidate likes the job, then the recruiter likes the candidate from that same job;
     * together the two likes make the match. Returns the job's id.
     */
    private fun match(candidate: String, recruiter: String, title: String) = job(recruiter, title).also {
        store.swipe(candidate, SwipeRequest(toJobId = it, type = "LIKE"))
        store.swipe(recruiter, SwipeRequest(toResourceId = candidate, fromJobId = it, type = "LIKE"))
    }

    /** Ana and Rui matched on a job, and the app on the Matches tab signed in as [email]; returns their ids. */
    private fun openMatchesAs(email: String): Pair<String, String> {
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE, "Ana Pérez")
        val rui = account("rui@avodot.dev", UserRole.RECRUITER, "Rui Gómez")
        match(ana, rui, "Android Dev")
        signIn(email)
        launch()
        click("Matches")
        return ana to rui
    }

    @Test fun matchesFilterRateCandidateAndOpenChat() {
        // Rui is the recruiter in this match, so his list shows Ana and offers to rate her as a
        // candidate.
        val (ana, _) = openMatchesAs("rui@avodot.dev")
        waitForText("Ana Pérez")

        // A query that matches nothing shows the empty-list message; "Clear" then empties the
        // field.
        compose.onNodeWithText("Buscar por empresa, técnico o candidato...").performTextInput("zzz")
        waitForText("No se encontraron contactos.")
        compose.onNodeWithContentDescription("Clear").performClick()

        // The candidate is rated by her own id (freelancerId), not by the job's.
        click("Ana Pérez")
        click("CALIFICAR CANDIDATO")
        compose.onNodeWithContentDescription("4 estrellas").performClick()
        click("Enviar")
        // The stub's review count is awaited before the average is read: one 4-star review gives a
        // rating of 4f.
        compose.waitUntil(10_000) { store.resource(ana).reviewCount == 1 }
        assertEquals(4f, store.resource(ana).rating)

        // The chat is with the other user, so it loads her messages.
        compose.onNodeWithText("Chat").performScrollTo().performClick()
        waitForText("Escribe un mensaje...")
        // The path carries Ana's id, the other user from Rui's side, so the chat asked the stub
        // for messages with her.
        compose.waitUntil(10_000) { store.requests().any { it.path == "/messages/$ana" } }
    }

    @Test fun candidateRatesTheRecruiterAndTheCompanyApart() {
        // Ana is the candidate here, so she sees separate buttons for rating the recruiter and the
        // company.
        val (ana, rui) = openMatchesAs("ana@avodot.dev")
        click("Rui Gómez")
        compose.onNodeWithText("CALIFICAR RECLUTADOR").performScrollTo().performClick()
        compose.onNodeWithContentDescription("3 estrellas").performClick()
        click("Enviar")
        compose.waitUntil(10_000) { store.resource(rui).reviewCount == 1 }
        compose.onNodeWithText("CALIFICAR EMPRESA").performScrollTo().performClick()
        compose.onNodeWithContentDescription("5 estrellas").performClick()
        click("Enviar")
        // The company rating is stored on the match, not on Rui: his rating and count stay at 3
        // and 1 after both reviews.
        compose.waitUntil(10_000) { store.matches(ana).single().reviewCount == 1 }
        assertEquals(5f, store.matches(ana).single().rating)
        assertEquals(3f to 1, store.resource(rui).let { it.rating to it.reviewCount })
    }

    @Test fun messagesFilterUnreadAndOpenChat() {
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE, "Ana Pérez")
        val rui = account("rui@avodot.dev", UserRole.RECRUITER, "Rui Gómez")
        val eva = account("eva@avodot.dev", UserRole.RECRUITER, "Eva Díaz")
        store.sendMessage(rui, SendMessageRequest(ana, "Hola Ana"))
        // Rui wrote to Ana, while Ana wrote to Eva herself, so only Rui's conversation counts as
        // unread for Ana.
        store.sendMessage(ana, SendMessageRequest(eva, "Hola Eva"))
        signIn("ana@avodot.dev")
        launch()
        click("Chats")
        waitForText("Eva Díaz")
        waitForText("Rui Gómez")

        click("No leídos")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Eva Díaz").fetchSemanticsNodes().isEmpty() }
        click("Rui Gómez")
        waitForText("Escribe un mensaje...")
        waitForText("Hola Ana")
    }

    @Test fun chatLoadsSendsTextAndImageAndGoesBack() {
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE, "Ana Pérez")
        val rui = account("rui@avodot.dev", UserRole.RECRUITER, "Rui Gómez")
        store.sendMessage(rui, SendMessageRequest(ana, "¿Hablamos?"))
        signIn("ana@avodot.dev")
        val scenario = launch()
        click("Chats")
        click("Rui Gómez")
        waitForText("¿Hablamos?")

        compose.onNodeWithText("Escribe un mensaje...").performTextInput("Claro")
        // Here "Enviar" is the send icon's content description, not a text label.
        compose.onNodeWithContentDescription("Enviar").performClick()
        waitForText("Claro")
        assertTrue(store.conversation(rui, ana).any { it.senderId == ana && it.text == "Claro" })

        val photo = Uri.parse("content://fotos/1.jpg")
        compose.onNodeWithContentDescription("Imagen").performClick()
        scenario.onActivity { activity ->
            shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
            // nextStartedActivityForResult is the picker intent the image button launched; sending
            // the result back to the same activity runs the app's result callback.
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        }
        // The picker button comes back once the upload and the reload are done.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithContentDescription("Imagen").fetchSemanticsNodes().isNotEmpty() &&
                store.conversation(rui, ana).any { it.type == MessageType.IMAGE && it.attachmentUrl != null }
        }
        // The bubble shows the image: the app fetches the uploaded file.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithContentDescription("Imagen").fetchSemanticsNodes().isNotEmpty() &&
                store.requests().any { it.method == "GET" && it.path.startsWith("/files/") }
        }

        compose.onNodeWithContentDescription("Volver").performClick()
        // "No leídos" belongs to the chats list, so seeing it shows that Volver left the chat.
        waitForText("No leídos")
    }

    @Test fun appliedListsLikedJobsAndChatsWhereMatched() {
        val ana = account("ana@avodot.dev", UserRole.CANDIDATE, "Ana Pérez")
        val rui = account("rui@avodot.dev", UserRole.RECRUITER, "Rui Gómez")
        match(ana, rui, "Android Dev")
        // A second like that the recruiter has not answered stays pending, beside the matched
        // "Android Dev".
        store.swipe(ana, SwipeRequest(toJobId = job(rui, "iOS Dev"), type = "LIKE"))
        signIn("ana@avodot.dev")
        launch()
        click("Enviados")
        waitForText("iOS Dev")
        waitForText("Pendiente")
        waitForText("Android Dev")
        // Only the matched job offers chat, so exactly one "Chatear" button is shown.
        assertEquals(1, compose.onAllNodesWithText("Chatear").fetchSemanticsNodes().size)

        click("Chatear")
        waitForText("Escribe un mensaje...")
        waitForText("Rui Gómez")
    }
}
