/*
 * Wraps the AndroidX biometric prompt behind the suspending BiometricManager interface, accepting
 * strong biometrics only. authenticate suspends the caller and builds a prompt whose callbacks run
 * on the activity's main executor. It resumes with Success or Failure from the callbacks, or with
 * NotAvailable straight away when the availability check fails.
 */
package dev.tallalio.avodot.auth

import androidx.biometric.BiometricManager as AndroidX
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class AndroidBiometricManagerImpl(
    private val activity: FragmentActivity
) : BiometricManager {

    /**
     * Only BIOMETRIC_SUCCESS counts, so any other status, such as no hardware or nothing enrolled,
     * gives false.
     */
    override fun isBiometricAvailable(): Boolean {
        val biometricManager = AndroidX.from(activity)
        return biometricManager.canAuthenticate(
            AndroidX.Authenticators.BIOMETRIC_STRONG
        ) == AndroidX.BIOMETRIC_SUCCESS
    }

    override suspend fun authenticate(title: String, subtitle: String): BiometricResult {
        return suspendCancellableCoroutine { continuation ->
            val executor = ContextCompat.getMainExecutor(activity)
            
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // Errors include the user tapping the negative button. The isActive check
                    // stops a cancelled or already resumed continuation from being resumed again.
                    if (continuation.isActive) {
                        continuation.resume(BiometricResult.Failure(errString.toString()))
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    if (continuation.isActive) {
                        continuation.resume(BiometricResult.Success)
                    }
                }

                // A rejected attempt keeps the prompt open for another try, so the coroutine is
                // not resumed here.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                }
            }

            val biometricPrompt = BiometricPrompt(activity, executor, callback)
            
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText("Cancelar")
                .setAllowedAuthenticators(
                    AndroidX.Authenticators.BIOMETRIC_STRONG
                )
                .build()

            // This check runs after the prompt is built, so NotAvailable returns without any
            // dialog being shown.
            if (isBiometricAvailable()) {
                biometricPrompt.authenticate(promptInfo)
            } else {
                continuation.resume(BiometricResult.NotAvailable)
            }
        }
    }
}
