package dev.tallalio.avodot.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.ContractType
import dev.tallalio.avodot.api.JobRequirement
import dev.tallalio.avodot.api.JobStatus
import dev.tallalio.avodot.api.JobType
import dev.tallalio.avodot.api.Language
import dev.tallalio.avodot.api.LanguageLevel
import dev.tallalio.avodot.api.SalaryType
import kotlinx.coroutines.CoroutineScope

@Composable
private fun MyJobsScreenContent(
    z: Boolean,
    launcher: FilePickerLauncher,
    function: () -> Unit,
    scope: CoroutineScope,
    api: AvodotApi,
    state: MutableState<Any?>,
    state1: MutableState<Boolean>,
    state2: MutableState<String>,
    state3: MutableState<String>,
    state4: MutableState<String>,
    state5: MutableState<Boolean>,
    state6: MutableState<String>,
    state7: MutableState<JobStatus?>,
    state8: MutableState<JobType?>,
    state9: MutableState<ContractType?>,
    state10: MutableState<SalaryType?>,
    state11: MutableState<String>,
    state12: MutableState<String>,
    state13: MutableState<String>,
    state14: MutableState<List<JobRequirement>>,
    state15: MutableState<String>,
    state16: MutableState<String>,
    state17: MutableState<String>,
    state18: MutableState<List<Language>>
) {
    // imePadding together with the vertical scroll keeps focused fields reachable above the
    // keyboard in this long form.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).imePadding(),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // The upload button and its divider show only while no document has been uploaded. After
        // an upload the form starts directly at the title.
        if (uploadedDoc(state) == null) {
            // When z is true the file picker launcher opens; otherwise function runs. This keeps
            // both outcomes on one button.
            Button(
                onClick = { if (z) launcher.launch() else function() },
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                enabled = !isGenerating(state1),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6200EE))
            ) {
                // Inside the button the spinner replaces the icon and text, so the button keeps
                // the same place while it waits.
                if (isGenerating(state1)) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White
                    )
                } else {
                    Icon(Icons.Default.AutoAwesome, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text("Poblar con IA (Subir Doc)")
                }
            }
            HorizontalDivider(modifier = Modifier.padding(bottom = 16.dp))
        }

        OutlinedTextField(
            value = getTitle(state2),
            onValueChange = { setTitle(state2, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Título") },
            shape = RoundedCornerShape(12.dp)
        )

        OutlinedTextField(
            value = getDescription(state3),
            onValueChange = { setDescription(state3, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Descripción") },
            shape = RoundedCornerShape(12.dp)
        )

        OutlinedTextField(
            value = getLocation(state4),
            onValueChange = { setLocation(state4, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Ubicación") },
            shape = RoundedCornerShape(12.dp),
            trailingIcon = {
                IconButton(onClick = { setFlag(state5, true) }) { Icon(Icons.Default.AutoAwesome, contentDescription = null) }
            }
        )

        Spacer(modifier = Modifier.height(8.dp))

        OutlinedTextField(
            value = getCompany(state6),
            onValueChange = { setCompany(state6, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Empresa") },
            placeholder = { Text("Nombre de la empresa") },
            leadingIcon = { Icon(Icons.Default.Business, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )

        Spacer(modifier = Modifier.height(8.dp))
        Text("Estado:", fontSize = 12.sp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The Estado and Remuneración rows do not scroll horizontally, unlike Modalidad and
            // Contrato. If more enum entries are added, those chips may be clipped.
            JobStatus.entries.forEach { status ->
                FilterChip(
                    selected = getSelectedStatus(state7) == status,
                    onClick = { selectStatus(status, state7) },
                    label = { Text(status.name, fontSize = 10.sp) }
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        Text("Modalidad de Trabajo:", fontSize = 12.sp)
        // Horizontal scroll lets every JobType chip fit on a narrow screen without wrapping.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            JobType.entries.forEach { type ->
                FilterChip(
                    selected = getSelectedJobType(state8) == type,
                    onClick = { selectJobType(type, state8) },
                    label = { Text(type.name, fontSize = 10.sp) }
                )
            }
        }

        Text("Tipo de Contrato:", fontSize = 12.sp)
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            ContractType.entries.forEach { type ->
                FilterChip(
                    selected = getSelectedContractType(state9) == type,
                    onClick = { selectContractType(type, state9) },
                    label = { Text(type.name, fontSize = 10.sp) }
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Remuneración:", fontSize = 12.sp)
            Spacer(modifier = Modifier.width(4.dp))
            Icon(Icons.Default.PriorityHigh, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color.Red)
            Text("Requerido", color = Color.Red, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // "Requerido" is only a visual marker. Nothing here blocks an unselected salary type.
            SalaryType.entries.forEach { type ->
                FilterChip(
                    selected = getSelectedSalaryType(state10) == type,
                    onClick = { selectSalaryType(type, state10) },
                    label = { Text(type.name, fontSize = 10.sp) }
                )
            }
        }

        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // A salary is an error when it is blank or not a positive number
            val minInvalid = getMinSalary(state11).isBlank() || (getMinSalary(state11).toIntOrNull() ?: 0) <= 0
            OutlinedTextField(
                value = getMinSalary(state11),
                onValueChange = { if (it.all { char -> char.isDigit() }) setMinSalary(state11, it) },
                modifier = Modifier.weight(1f),
                label = { Text("Salario mínimo") },
                isError = minInvalid, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Same rule as the minimum. A value too large for an Int parses as null, falls back to
            // 0, and is flagged as an error even though it is all digits. No check compares the
            // minimum against the maximum.
            val maxInvalid = getMaxSalary(state12).isBlank() || (getMaxSalary(state12).toIntOrNull() ?: 0) <= 0
            OutlinedTextField(
                value = getMaxSalary(state12),
                onValueChange = { if (it.all { char -> char.isDigit() }) setMaxSalary(state12, it) },
                modifier = Modifier.weight(1f),
                label = { Text("Salario máximo") },
                isError = maxInvalid, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }

        // The deadline is free multi-line text with no date parsing. Whatever is typed is passed
        // through as is.
        OutlinedTextField(
            value = getDeadline(state13),
            onValueChange = { setDeadline(state13, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Fecha límite") },
            maxLines = 8, minLines = 3
        )

        Spacer(modifier = Modifier.height(8.dp))

        Button(
            onClick = { generateJob(z, scope, function, api, state2, state3, state14, state13) },
            modifier = Modifier.fillMaxWidth(),
            enabled = getTitle(state2).isNotBlank() && getRequirements(state14).isNotEmpty(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = if (z) Color(0xFF6200EE) else Color.Gray)
        ) {
            Icon(if(z) Icons.Default.AutoAwesome else Icons.Default.Lock, null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(if (z) "Generar con IA" else "Generar con IA (Premium)")
        }

        Spacer(modifier = Modifier.height(16.dp))
        Divider()
        Spacer(modifier = Modifier.height(8.dp))

        Text("Métricas de Ingeniería", color = Color(0xFF1565C0), fontWeight = FontWeight.Bold)
        OutlinedTextField(value = getEngMetric1(state15), onValueChange = { setEngMetric1(state15, it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Métrica 1") })
        // Métrica 2 takes digits only, like the salaries. Métrica 1 and 3 accept any text.
        OutlinedTextField(
            value = getEngMetric2(state16), 
            onValueChange = { if (it.all { char -> char.isDigit() }) setEngMetric2(state16, it) }, 
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Métrica 2") }
        )
        OutlinedTextField(value = getEngMetric3(state17), onValueChange = { setEngMetric3(state17, it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Métrica 3") })

        Spacer(modifier = Modifier.height(16.dp))
        Divider()
        Spacer(modifier = Modifier.height(8.dp))

        Text("Habilidades Requeridas", fontWeight = FontWeight.Bold)
        FlowRow(
            modifier = Modifier.padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Tapping a chip removes that requirement. Mandatory ones get a purple tint and
            // optional ones a light blue tint, so the two kinds can be told apart.
            getRequirements(state14).forEach { req ->
                InputChip(
                    selected = true,
                    onClick = { removeRequirement(req, state14) },
                    label = { Text("${req.skill} (${req.years} años)", fontSize = 10.sp) },
                    trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
                    colors = InputChipDefaults.inputChipColors(
                        containerColor = if(req.mandatory) Color(0xFFF3E5F5) else Color(0xFFE1F5FE)
                    )
                )
            }
        }

        Card(colors = CardDefaults.cardColors(containerColor = Color.Gray.copy(alpha = 0.05f))) {
            Column(modifier = Modifier.padding(12.dp)) {
                // These fields are remembered only within this Card's slot. They are local draft
                // input and never reach state14 until the button below is pressed.
                var newSkill by remember { mutableStateOf("") }
                var newYears by remember { mutableStateOf("") }
                var newMandatory by remember { mutableStateOf(true) }
                OutlinedTextField(value = newSkill, onValueChange = { newSkill = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Habilidad") })
                Row (
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    OutlinedTextField(
                        value = newYears, 
                        onValueChange = { if (it.all { char -> char.isDigit() }) newYears = it }, 
                        modifier = Modifier.weight(1f),
                        label = { Text("Años") }
                    )
                    // The whole half-row toggles the flag, not just the checkbox, so the label is
                    // also a tap target. The checkbox keeps its own handler, which sets rather
                    // than flips the value.
                    Row(modifier = Modifier.weight(1f).clickable { newMandatory = !newMandatory }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Checkbox(checked = newMandatory, onCheckedChange = { newMandatory = it })
                        Text("Obligatorio", fontSize = 11.sp)
                    }
                }
                Button(onClick = {
                    if (newSkill.isNotBlank() && newYears.isNotBlank()) {
                        // Years were filtered to digits, but toIntOrNull still yields null for a
                        // digit string too long for an Int, so such entries are stored with 0
                        // years instead of failing. Duplicate skills are not rejected; the list
                        // just grows.
                        setRequirements(state14, getRequirements(state14) + JobRequirement(newSkill, newYears.toIntOrNull() ?: 0, newMandatory))
                        // The mandatory flag is not reset here, so the next requirement starts
                        // with the same choice as the last one.
                        newSkill = ""; newYears = ""
                    }
                }, modifier = Modifier.align(Alignment.End)) { Text("Agregar") }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        Divider()
        Spacer(modifier = Modifier.height(8.dp))

        Text("Idiomas Requeridos", fontWeight = FontWeight.Bold)
        FlowRow(modifier = Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tapping a language chip removes it, in the same way as requirements.
            getLanguages(state18).forEach { lang ->
                InputChip(selected = true, onClick = { removeLanguage(lang, state18) }, label = { Text("${lang.name} (${lang.level})", fontSize = 10.sp) }, trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) })
            }
        }
        Card(colors = CardDefaults.cardColors(containerColor = Color.Gray.copy(alpha = 0.05f))) {
            Column(modifier = Modifier.padding(12.dp)) {
                var newLanguage by remember { mutableStateOf("") }
                // INTERMEDIATE is the preselected level, so a language can be added without
                // touching the chips.
                var newLevel by remember { mutableStateOf(LanguageLevel.INTERMEDIATE) }
                OutlinedTextField(value = newLanguage, onValueChange = { newLanguage = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Idioma") })
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    LanguageLevel.entries.forEach { level ->
                        FilterChip(
                            selected = newLevel == level,
                            onClick = { newLevel = level },
                            label = { Text(level.name, fontSize = 9.sp) }
                        )
                    }
                }
                Button(onClick = {
                    if (newLanguage.isNotBlank()) {
                        setLanguages(state18, getLanguages(state18) + Language(newLanguage, newLevel))
                        // The chosen level is kept after adding, so consecutive languages reuse it
                        // until another chip is picked.
                        newLanguage = ""
                    }
                }, modifier = Modifier.align(Alignment.End)) { Text("Agregar") }
            }
        }
    }
}
