/*
 * Lists the auth screens; only VerifyOtp carries data, a userId.
 */
package dev.tallalio.avodot

sealed class AuthScreen {
    object Login : AuthScreen()
    object Register : AuthScreen()
    data class VerifyOtp(val userId: String) : AuthScreen()
}
