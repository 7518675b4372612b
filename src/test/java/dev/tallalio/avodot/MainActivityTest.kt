/*
 * Uses AppTest's harness for two app-level checks. One is which screen MainActivity opens with and
 * without a saved session. The other is that AvodotApp passes uncaught exceptions on to the
 * handler that was installed before it.
 */
package dev.tallalio.avodot

import androidx.test.core.app.ApplicationProvider
import dev.tallalio.avodot.api.UserRole
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.stopKoin

class MainActivityTest : AppTest() {
    @Test fun showsLoginWithoutSessionAndNavigationWithOne() {
        account("ana@avodot.dev", UserRole.CANDIDATE)
        val first = launch()
        waitForText("Iniciar sesión")
        // Closed before signing in, so the second launch creates a new activity after the session
        // is saved.
        first.close()

        signIn("ana@avodot.dev")
        launch()
        waitForText("Explorar")
        waitForText("Enviados")
    }

    @Test fun uncaughtExceptionIsLoggedAndHandedToThePreviousHandler() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val seen = mutableListOf<Throwable>()
        try {
            // Set before onCreate runs, so this recording handler is already the default when the
            // application starts.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
            stopKoin()
            ApplicationProvider.getApplicationContext<AvodotApp>().onCreate()
            val boom = IllegalStateException("boom")
            // join() returns only after the thread dies, and the uncaught handler runs on that
            // thread first, so seen is filled before the assertion.
            Thread { throw boom }.apply { start(); join() }
            assertEquals(listOf(boom), seen)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
