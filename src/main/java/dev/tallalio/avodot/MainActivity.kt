@file:JvmName("MainActivityKt")

package dev.tallalio.avodot

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import dev.tallalio.avodot.auth.SessionManager
import dev.tallalio.avodot.di.setCurrentActivity
import org.koin.android.ext.android.inject

class MainActivity : AppCompatActivity() {

    private val sessionManager: SessionManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Both registrations run before handleIntent, which may start a new instance and finish
        // this one.
        setCurrentActivity(this)
        setActivity(this)
        handleIntent(intent)
        setContent {
            App()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val data = intent?.data ?: return
        // Any other scheme or host returns without touching the session.
        if (data.scheme != "avodot" || data.host != "auth") return

        // A link missing token, userId or role is ignored, while a missing userName is stored as
        // an empty string.
        val token    = data.getQueryParameter("token")    ?: return
        val userId   = data.getQueryParameter("userId")   ?: return
        val userName = data.getQueryParameter("userName")  ?: ""
        val role     = data.getQueryParameter("role")     ?: return

        sessionManager.saveSession(token, userId, userName, role)

        // Recrear la actividad limpiamente: App() se compone de cero
        // con la sesión ya guardada
        startActivity(
            Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
        finish()
    }
}

@Preview
@Composable
fun AppAndroidPreview() {
    App()
}
