/*
 * Drives login, registration, code verification, deep-link sign-in, logout and the dark-mode
 * setting through MainActivity's real UI, with the stub backend behind it. Helpers type into
 * fields found by their label and move between the login and profile screens. Assertions check
 * both what the screen shows and what reached the stub's store or the app's SessionManager.
 */
package dev.tallalio.avodot.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import dev.tallalio.avodot.AppTest
import dev.tallalio.avodot.MainActivity
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.LoginRequest
import dev.tallalio.avodot.api.UserRole
import dev.tallalio.avodot.auth.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AuthTest : AppTest() {
    /**
     * A getter, so SessionManager is looked up in the current Koin context on each use rather than
     * once when the test object is built.
     */
    private val session get() = GlobalContext.get().get<SessionManager>()

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    private fun logIn(email: String) {
        waitForText("Iniciar sesión")
        type("Email", email)
        type("Contraseña", PASSWORD)
        click("Iniciar sesión")
    }

    /**
     * The logout button is scrolled into view before clicking, since it may lie below the visible
     * part of the profile screen.
     */
    private fun logOut() {
        click("Perfil")
        waitForText("Modo oscuro")
        compose.onNodeWithText("Cerrar sesión").performScrollTo().performClick()
        waitForText("Iniciar sesión")
    }

    @Test fun logsInWithEmailAndPasswordThenAsAnotherUser() {
        account("ana@avodot.dev", UserRole.CANDIDATE, "Ana Lopez")
        val rita = account("rita@acme.dev", UserRole.RECRUITER)
        store.setPremium("ana@avodot.dev", true)
        launch()
        logIn("ana@avodot.dev")
        waitForText("Enviados")
        assertTrue(session.isLogged)
        logOut()
        logIn("rita@acme.dev")
        waitForText("Ana Lopez")
        // The last feed request comes after the second login, so its bearer token must belong to
        // Rita, not to Ana.
        val feed = store.requests().last { it.path.endsWith("feed") }
        assertEquals(rita, store.userOfToken(feed.authorization!!.removePrefix("Bearer ")))
        // Premium comes from the recruiter's own profile, not from the candidate's before her.
        click("Stats")
        waitForText("DESBLOQUEAR CON PREMIUM")
    }

    @Test fun loginAndRegisterErrors() {
        account("ana@avodot.dev", UserRole.CANDIDATE)
        store.createAccount("leo@avodot.dev", PASSWORD, "Leo", UserRole.CANDIDATE, verified = false)
        launch()
        click("Iniciar sesión")
        waitForText("Introduce tu email y tu contraseña")
        // Empty fields are rejected inside the app: no login request reached the stub.
        assertTrue(store.requests().none { it.path.endsWith("auth/login") })

        type("Email", "ana@avodot.dev")
        type("Contraseña", "otra")
        click("Iniciar sesión")
        waitForText("Credenciales incorrectas")

        click("Regístrate")
        type("Email", "ana@avodot.dev")
        type("Contraseña", PASSWORD)
        type("Nombre", "Ana")
        compose.onNodeWithText("Registrarme").performScrollTo().performClick()
        waitForText("Este correo ya está registrado")

        compose.onNodeWithText("Inicia sesión", substring = true).performScrollTo().performClick()
        logIn("leo@avodot.dev")
        // Leo's account was created unverified, so his correct login leads to the verification
        // screen instead of the app.
        waitForText("Verifica tu cuenta")
        type("Código", "abc")
        click("Verificar")
        waitForText("Código incorrecto o expirado")
    }

    @Test fun registersVerifiesAndLogsIn() {
        launch()
        click("Regístrate")
        click("Reclutador")
        type("Email", "rita@avodot.dev")
        type("Contraseña", PASSWORD)
        type("Nombre", "Rita")
        type("Título", "CTO")
        type("Ubicación", "Madrid")
        compose.onNodeWithText("Registrarme").performScrollTo().performClick()
        waitForText("Verifica tu cuenta")
        // otpFor reads the code the stub issued for this email, so this verification succeeds
        // where "abc" failed in the test above.
        type("Código", store.otpFor("rita@avodot.dev")!!)
        click("Verificar")
        waitForText("Mis Jobs")
        assertEquals("RECRUITER", session.userRole)
        // The title typed in the form must reach the stored resource, which is looked up by the id
        // behind the email.
        assertEquals("CTO", store.resource(store.idOf("rita@avodot.dev")!!).title)
        logOut()
    }

    @Test fun deeplinkSavesSessionAndReopens() {
        val id = account("ana@avodot.dev", UserRole.CANDIDATE)
        val token = runBlocking { GlobalContext.get().get<AvodotApi>().login(LoginRequest("ana@avodot.dev", PASSWORD)).token }
        // The name is percent-encoded in the URI; the session must hold it decoded, as "Ana P".
        val uri = Uri.parse("avodot://auth?token=$token&userId=$id&userName=Ana%20P&role=CANDIDATE")
        val first = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).create().get()
        // Handling the link finishes this activity and starts a new MainActivity, which the shadow
        // reports as the next started activity.
        assertTrue(first.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)
        assertEquals("Ana P", session.getUserName())
        launch()
        waitForText("Enviados")
    }

    @Test fun darkModePersistsAndLogoutEndsSession() {
        account("ana@avodot.dev", UserRole.CANDIDATE)
        signIn("ana@avodot.dev")
        val first = launch()
        click("Perfil")
        waitForText("Modo oscuro")
        compose.onNodeWithText("Modo oscuro").performScrollTo().performClick()
        // The app is closed and launched again, so the switch being on afterwards shows the
        // setting survives a new activity.
        first.close()
        launch()
        click("Perfil")
        waitForText("Modo oscuro")
        compose.onNodeWithText("Modo oscuro").performScrollTo().assertIsOn()
        logOut()
        assertFalse(session.isLogged)
    }

    @Test fun expiredTokenShowsLogin() {
        val id = account("ana@avodot.dev", UserRole.CANDIDATE)
        // The stub never issued this token, so the app must fall back to the login screen and
        // clear the stored session.
        session.saveSession("caducado", id, "ana", "CANDIDATE")
        launch()
        waitForText("Iniciar sesión")
        assertFalse(session.isLogged)
    }
}
