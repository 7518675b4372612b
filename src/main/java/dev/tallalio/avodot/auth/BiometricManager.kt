package dev.tallalio.avodot.auth

/**
 * Platform-neutral contract; each platform supplies its own implementation through
 * getBiometricManager.
 */
interface BiometricManager {
    /**
     * Verifica si la autenticación biométrica está disponible en el dispositivo.
     */
    fun isBiometricAvailable(): Boolean

    /**
     * Muestra el prompt de autenticación biométrica del sistema.
     *
     * @param title Título que se mostrará en el diálogo.
     * @param subtitle Subtítulo descriptivo.
     * @return BiometricResult detallando el éxito o el error.
     */
    suspend fun authenticate(title: String = "Autenticación Biométrica", subtitle: String = "Ingresa con tu huella o rostro"): BiometricResult
}
