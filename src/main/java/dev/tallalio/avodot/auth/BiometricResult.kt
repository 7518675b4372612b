package dev.tallalio.avodot.auth

/**
 * Resultado del proceso de autenticación biométrica.
 */
sealed class BiometricResult {
    object Success : BiometricResult()
    /**
     * Carries the system error text, including user cancellation.
     */
    data class Failure(val message: String) : BiometricResult()
    /**
     * Returned without showing any prompt.
     */
    object NotAvailable : BiometricResult()
}
