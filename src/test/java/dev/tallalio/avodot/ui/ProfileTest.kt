/*
 * Exercises the candidate profile screen end to end. Each test creates the candidate's account,
 * signs in and opens Perfil, then edits through the Compose UI. Because saves reach the backend
 * asynchronously, store reads sit inside compose.waitUntil, which polls until the change appears.
 * tap scrolls to a node before clicking, and pick answers a file picker that a preceding tap
 * opened, feeding it bytes through Robolectric's content resolver shadow.
 */
package dev.tallalio.avodot.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import dev.tallalio.avodot.AppTest
import dev.tallalio.avodot.MainActivity
import dev.tallalio.avodot.api.SearchAgent
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.auth.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

class ProfileTest : AppTest() {
    /**
     * Candidate id, set inside openProfile, so it is valid only after that call.
     */
    private lateinit var ana: String

    private fun openProfile(): ActivityScenario<MainActivity> {
        // The title Android Dev is the text the AI bio suggestion starts with when the profile has
        // no skills.
        ana = account("ana@avodot.dev", UserRole.CANDIDATE, "Ana Pérez", "Android Dev")
        signIn("ana@avodot.dev")
        return launch().also { click("Perfil"); waitForText("Ana Pérez") }
    }

    /**
     * Scrolls to the node first so controls further down the screen can be tapped.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun type(field: String, text: String) = compose.onNodeWithText(field).performTextInput(text)

    /** Answers the picker the screen opened with a file holding [bytes]. */
    private fun ActivityScenario<MainActivity>.pick(bytes: ByteArray) = onActivity { activity ->
        val file = Uri.parse("content://archivos/1")
        // Takes raw bytes rather than text so the avatar test can send non-text content.
        shadowOf(activity.contentResolver).registerInputStream(file, ByteArrayInputStream(bytes))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(file))
    }

    @Test fun aboutIsOptimizedWithAiAndSaved() {
        openProfile()
        tap("Editar")
        tap("Optimizar con IA")
        waitForText("Android Dev con ganas de aportar")
        tap("Guardar")
        // Only the prefix is checked; it is the title followed by the opening words of the
        // suggestion.
        compose.waitUntil(10_000) { store.resource(ana).bio.startsWith("Android Dev con ganas") }
    }

    @Test fun skillsAreAddedWithYearsAndRemoved() {
        openProfile()
        tap("Añadir habilidad")
        // The spaces around the name check that the skill is trimmed before saving; with the
        // default of one year it is stored as Kotlin (1 años).
        type("Habilidad", " Kotlin ")
        click("Guardar")
        waitForText("Kotlin (1 años)")
        assertEquals(listOf("Kotlin (1 años)"), store.resource(ana).skills)
        // Tapping the skill chip removes it.
        tap("Kotlin (1 años)")
        compose.waitUntil(10_000) { store.resource(ana).skills.isEmpty() }
    }

    @Test fun experienceAndEducationAreAddedShownNewestFirstAndDeleted() {
        openProfile()
        // The pairs cover a bare year and an MM/AAAA start with Presente; each entry's range must
        // show before the next one is added.
        listOf(listOf("Junior", "Acme", "2018", "2019"), listOf("Senior", "Beta", "03/2020", "Presente")).forEach { (role, company, from, to) ->
            tap("Añadir experiencia")
            type("Puesto", role); type("Empresa", company); type("Inicio (MM/AAAA)", from); type("Fin (MM/AAAA o Presente)", to)
            click("Guardar")
            waitForText("$from - $to")
        }
        // The current job is listed first, so the first delete removes it.
        compose.onAllNodesWithContentDescription("Eliminar experiencia").onFirst().performScrollTo().performClick()
        compose.waitUntil(10_000) { store.resource(ana).experiences.map { it.role } == listOf("Junior") }

        tap("Añadir educación")
        type("Título", "Informática"); type("Institución", "UPM"); type("Inicio (MM/AAAA)", "2014"); type("Fin (MM/AAAA o Presente)", "2018")
        click("Guardar")
        waitForText("2014 - 2018")
        compose.onAllNodesWithContentDescription("Eliminar educación").onFirst().performScrollTo().performClick()
        compose.waitUntil(10_000) { store.resource(ana).education.isEmpty() }
    }

    @Test fun avatarIsUploadedFromThePicker() {
        val app = openProfile()
        tap("Cambiar foto")
        // Any bytes will do; the test only waits until the store has an avatar URL.
        app.pick(byteArrayOf(1, 2, 3))
        compose.waitUntil(10_000) { store.resource(ana).avatarUrl != null }
    }

    @Test fun cvIsParsedReviewedAndSaved() {
        val app = openProfile()
        // The parsed CV arrives on the candidate's event stream, so the upload waits until the app
        // listens there.
        compose.waitUntil(10_000) { store.listening(ana) }
        tap("Subir CV")
        // Line one gives the name and line two the title; the keyed lines give one skill, Dev @
        // Acme from 2019 to 2023, and Informática @ UPM, all checked below.
        app.pick("Ana Pérez\nAndroid Lead\nSkill: Kotlin (3 años)\nExperiencia: Dev @ Acme 2019-2023\nEducación: Informática @ UPM 2014-2018".toByteArray())
        waitForText("Revisar datos del CV")
        click("Guardar en mi perfil")
        // Waits for rawCvData as the sign that the reviewed CV was saved before reading the other
        // fields.
        compose.waitUntil(10_000) { store.resource(ana).rawCvData != null }
        val saved = store.resource(ana)
        assertEquals("Android Lead", saved.title)
        assertEquals(listOf("Kotlin (3 años)"), saved.skills)
        assertEquals("Acme", saved.experiences.single().company)
        assertEquals("UPM", saved.education.single().institution)
    }

    @Test fun linkedInTextSyncsTheProfile() {
        openProfile()
        tap("Sincronizar LinkedIn")
        // The first line becomes the title; Kotlin, named in the second line, must end up among
        // the skills.
        type("Texto del perfil", "Mobile Lead\nApps nativas con Kotlin")
        compose.onNodeWithText("Sincronizar").performClick()
        waitForText("Perfil sincronizado con IA")
        waitForText("Mobile Lead")
        assertTrue(store.resource(ana).skills.any { it.startsWith("Kotlin") })

        // A sync that fails (the server is gone) shows the error and stops the spinner.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Perfil sincronizado", substring = true).fetchSemanticsNodes().isEmpty() }
        tap("Sincronizar LinkedIn")
        type("Texto del perfil", "Tech Lead")
        // Stopping the backend makes the next sync fail on the network.
        backend.stop()
        compose.onNodeWithText("Sincronizar").performClick()
        waitForText("Error:")
        // No indeterminate progress indicator remains once the error shows.
        assertTrue(compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty())
    }

    @Test fun searchAgentsAreCreatedSwitchedLimitedAndDeleted() {
        openProfile()
        tap("Agentes de búsqueda")
        click("Crear agente")
        type("Nombre del agente", "Kotlin remoto")
        // The blank item between the commas is dropped, leaving kotlin and android.
        type("Palabras clave (separadas por comas)", "kotlin, ,android")
        click("REMOTE")
        click("Guardar agente")
        waitForText("Activo")
        assertEquals(listOf("kotlin", "android"), store.agents(ana).single().keywords)

        // Tapping the Activo label pauses the agent, and the store then reports it inactive.
        click("Activo")
        waitForText("Pausado")
        assertEquals(false, store.agents(ana).single().isActive)

        // A free account has one agent; the 403 shows the limit message and keeps the form.
        click("Crear agente")
        type("Nombre del agente", "Otro")
        click("Guardar agente")
        waitForText("Has alcanzado el límite de agentes")
        click("Cancelar")
        compose.onAllNodesWithContentDescription("Eliminar agente").onFirst().performClick()
        compose.waitUntil(10_000) { store.agents(ana).isEmpty() }

        // Deleting an agent that is already gone from the server fails without ending the app.
        val gone = store.createAgent(ana, SearchAgent(name = "Java")).id!!
        compose.onNodeWithText("Cerrar").performClick()
        tap("Agentes de búsqueda")
        waitForText("Java")
        // Removed behind the screen's back, so the delete below targets an id the server no longer
        // has.
        store.deleteAgent(ana, gone)
        compose.onAllNodesWithContentDescription("Eliminar agente").onFirst().performClick()
        compose.waitUntil(10_000) { store.requests().any { it.method == "DELETE" && it.path.endsWith(gone) } }
        // The DELETE was sent, and Java still listed shows that the failed delete left the list
        // unchanged.
        waitForText("Java")
    }

    @Test fun darkModeSwitchPersistsAndLogoutEndsSession() {
        openProfile()
        tap("Modo oscuro")
        // Reads the persisted flag from the SessionManager the app registered in Koin.
        compose.waitUntil(10_000) { GlobalContext.get().get<SessionManager>().isDarkMode }
        tap("Cerrar sesión")
        waitForText("Iniciar sesión")
    }
}
