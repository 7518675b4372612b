/*
 * Builds a Compose sign-up form. Its field values, chosen role, error text and loading flag live
 * in remembered MutableStates owned by RegisterScreen. Each text field is drawn by RegisterField,
 * which writes typed text straight back into the state it is handed, so the screen reads current
 * values without extra callbacks. Pressing the button clears the error, raises the loading flag
 * and launches RegisterSubmitTask in the screen's coroutine scope, handing it those same state
 * objects and the verify callback. While the flag is true the button is disabled and shows a
 * spinner; the text button below leads to login.
 */
package dev.tallalio.avodot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Resource
import dev.tallalio.avodot.api.UserRole
import kotlinx.coroutines.launch

/**
 * A registration always goes on to the code check (RegisterSubmitTask calls onGoToVerify), so
 * onRegistered, which App.kt leaves empty, is never called here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    api: AvodotApi,
    onRegistered: (Resource, String) -> Unit,
    onGoToVerify: (String) -> Unit,
    onGoToLogin: () -> Unit
) {
    // Plain states, since RegisterSubmitTask reads and writes them directly.
    val email = remember { mutableStateOf("") }
    // Each value is remembered, so it survives recomposition but starts empty again once the
    // screen leaves composition and returns.
    val password = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val title = remember { mutableStateOf("") }
    val location = remember { mutableStateOf("") }
    // Candidate is preselected, so a role is set even if the user never taps a chip.
    val selectedRole = remember { mutableStateOf(UserRole.CANDIDATE) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    // The scope is bound to this composition, so a submit coroutine launched from it is cancelled
    // if RegisterScreen leaves composition.
    val scope = rememberCoroutineScope()

    Surface(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Crear cuenta", fontSize = 28.sp, fontWeight = FontWeight.Black, color = Color(0xFF6200EE))
            Text("¿Qué buscas en Avo.Dot?", color = Color.Gray)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip shows as selected only when its role equals selectedRole, so one of the
                // two is highlighted at a time. Tapping the selected chip again keeps it selected,
                // because onClick only assigns.
                listOf(UserRole.CANDIDATE to "Candidato", UserRole.RECRUITER to "Reclutador").forEach { (role, label) ->
                    FilterChip(
                        selected = selectedRole.value == role,
                        onClick = { selectedRole.value = role },
                        label = { Text(label) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Color(0xFF6200EE),
                            selectedLabelColor = Color.White
                        )
                    )
                }
            }

            RegisterField(email, "Email", Icons.Default.Email, KeyboardType.Email)
            // PasswordVisualTransformation masks only what is drawn. The state still holds the
            // plain text the user typed.
            RegisterField(password, "Contraseña", Icons.Default.Lock, KeyboardType.Password, PasswordVisualTransformation())
            RegisterField(name, "Nombre", Icons.Default.Person)
            RegisterField(title, "Título", Icons.Default.Work)
            RegisterField(location, "Ubicación", Icons.Default.LocationOn)

            // The message is shown only while non-null. The button sets it back to null before
            // each attempt, so an old error disappears when the user retries.
            errorMessage.value?.let {
                Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
            }

            // The order matters. Clearing the error and raising isLoading happen synchronously in
            // onClick before the coroutine starts, so the next recomposition already shows the
            // spinner and disables the button.
            Button(
                onClick = {
                    errorMessage.value = null
                    isLoading.value = true
                    scope.launch {
                        // The task receives the MutableState objects themselves rather than their
                        // current values. It reads the latest input and can set errorMessage and
                        // isLoading, which redraws this screen.
                        RegisterSubmitTask(api, onGoToVerify, email, password, name, title, location, selectedRole, errorMessage, isLoading).run()
                    }
                },
                enabled = !isLoading.value,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6200EE))
            ) {
                // The spinner replaces the label for as long as isLoading is true. The button
                // keeps its fixed 50dp height, so the layout does not jump.
                if (isLoading.value) {
                    CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(24.dp))
                } else {
                    Text("Registrarme", fontWeight = FontWeight.Bold)
                }
            }
            TextButton(onClick = onGoToLogin) {
                Text("¿Ya tienes cuenta? Inicia sesión", color = Color(0xFF6200EE))
            }
        }
    }
}

/**
 * Draws a single-line OutlinedTextField bound both ways to the given state. The keyboard type
 * defaults to Text and the visual transformation to None, so only the email and password fields
 * pass their own. The icon has no content description.
 */
@Composable
private fun RegisterField(
    state: MutableState<String>,
    label: String,
    icon: ImageVector,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        leadingIcon = { Icon(icon, null) },
        singleLine = true,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth()
    )
}
