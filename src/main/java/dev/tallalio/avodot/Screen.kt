/*
 * Defines the app's navigation destinations as a sealed set of singleton screens. Each screen has
 * a route string, a visible label and a composable that draws its icon. Because the class is
 * sealed, a when over Screen can cover every destination without an else branch.
 */
package dev.tallalio.avodot

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Work
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * icon is a composable lambda rather than an image value, so callers must invoke it inside
 * composition. Every Icon here passes null as its content description.
 */
sealed class Screen(val route: String, val label: String, val icon: @Composable () -> Unit) {
    object Feed : Screen("feed", "Explorar", { Icon(Icons.Default.Bolt, null) })
    object Applied : Screen("applied", "Enviados", { Icon(Icons.Default.AccountCircle, null) })
    object MyJobs : Screen("myjobs", "Mis Jobs", { Icon(Icons.Default.Work, null) })
    object Messages : Screen("messages", "Chats", { Icon(Icons.Default.ChatBubbleOutline, null) })
    object Matches : Screen("matches", "Matches", { Icon(Icons.Default.Group, null) })
    object About : Screen("about", "Acerca de", { Icon(Icons.Default.Info, null) })
    object Premium : Screen("premium", "Premium", { Icon(Icons.Default.WorkspacePremium, null) })
    object Profile : Screen("profile", "Perfil", { Icon(Icons.Default.Person, null) })
    object Stats : Screen("stats", "Stats", { Icon(Icons.Default.BarChart, null) })
}
