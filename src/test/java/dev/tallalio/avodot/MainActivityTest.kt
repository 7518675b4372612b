package dev.tallalio.avodot

import dev.tallalio.avodot.api.UserRole
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test fun showsLoginWithoutSessionAndNavigationWithOne() {
        account("ana@avodot.dev", UserRole.CANDIDATE)
        val first = launch()
        waitForText("Iniciar sesión")
        first.close()

        signIn("ana@avodot.dev")
        launch()
        waitForText("Explorar")
        waitForText("Enviados")
    }
}
