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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.tallalio.avodot.api.AvodotApi
import kotlinx.coroutines.launch

/**
 * Plans and their PayPal order. Premium is granted only once the order is paid, never by this
 * screen: it just opens the approve URL.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PremiumScreen(api: AvodotApi, onBack: () -> Unit) {
    var loadingPlan by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()

    fun buy(plan: String) {
        scope.launch {
            loadingPlan = plan
            message = null
            try {
                val order = api.createPayPalOrder(plan)
                uriHandler.openUri(order.approveUrl)
                message = "Completa el pago en PayPal para activar Premium."
            } catch (e: Exception) {
                println("PAYPAL_ERROR: ${e.message}")
                message = "No se pudo iniciar el pago. Inténtalo de nuevo."
            } finally {
                loadingPlan = null
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Avodot Premium", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "Desbloquea los análisis con IA y elimina los límites de likes y vacantes.",
                fontSize = 13.sp,
                color = Color.Gray
            )
            PlanCard("Plan Mensual", "Facturación cada mes", "Elegir Mensual", loadingPlan == null) { buy("MONTHLY") }
            PlanCard("Plan Anual", "Facturación cada año", "Elegir Anual", loadingPlan == null) { buy("YEARLY") }
            message?.let { Text(it, fontSize = 13.sp, color = Color(0xFF6200EE)) }
        }
    }
}

@Composable
fun PlanCard(title: String, subtitle: String, buttonText: String, enabled: Boolean, onClick: () -> Unit) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.elevatedCardColors(containerColor = Color(0xFFF3E5F5))
    ) {
        Column(Modifier.padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.WorkspacePremium, null, modifier = Modifier.size(24.dp), tint = Color(0xFF6200EE))
                Spacer(Modifier.width(12.dp))
                Text(title, fontWeight = FontWeight.Black, fontSize = 16.sp, color = Color(0xFF6200EE))
            }
            Text(subtitle, fontSize = 13.sp, color = Color.Gray, modifier = Modifier.padding(top = 8.dp))
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6200EE))
            ) {
                Text(buttonText, fontWeight = FontWeight.Bold)
            }
        }
    }
}
