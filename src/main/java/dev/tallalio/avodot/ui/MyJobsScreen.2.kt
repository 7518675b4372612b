package dev.tallalio.avodot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Job
import dev.tallalio.avodot.api.JobStatus
import kotlinx.coroutines.CoroutineScope

// Scaffold content of the screen: a spinner while loading, otherwise the status
// filter chips followed by the filtered job list or an empty message.
// The item states are handed on unchanged to each job row.
@Composable
fun MyJobsScreenContent(
    isLoading: MutableState<Boolean>,
    scope: CoroutineScope,
    api: AvodotApi,
    selectedStatus: MutableState<JobStatus?>,
    jobs: MutableState<List<Job>>,
    itemState1: MutableState<*>,
    itemState2: MutableState<*>,
    itemState3: MutableState<*>,
    itemState4: MutableState<*>,
    itemState5: MutableState<*>,
    itemState6: MutableState<*>,
    itemState7: MutableState<*>,
    itemState8: MutableState<*>,
    itemState9: MutableState<*>,
    itemState10: MutableState<*>,
    itemState11: MutableState<*>,
    itemState12: MutableState<*>,
    itemState13: MutableState<*>,
    itemState14: MutableState<*>,
    itemState15: MutableState<*>,
    itemState16: MutableState<*>,
    itemState17: MutableState<*>,
    itemState18: MutableState<*>,
    itemState19: MutableState<*>,
    itemState20: MutableState<*>,
    itemState21: MutableState<*>,
    padding: PaddingValues,
) {
    // While loading, the chips are not shown, so the filter cannot be changed until loading ends.
    if (isLoading.value) {
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = Color(0xFF6200EE))
        }
    } else {
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(bottom = 16.dp)
            ) {
                // One chip is drawn per JobStatus entry, in declaration order. A new enum constant
                // adds a chip with no change here.
                JobStatus.entries.forEach { status ->
                    FilterChip(
                        selected = selectedStatus.value == status,
                        // Tapping the active chip clears the filter
                        onClick = { selectedStatus.value = if (selectedStatus.value == status) null else status },
                        label = { Text(status.name, fontSize = 12.sp) }
                    )
                }
            }

            // Filtering runs on every recomposition, so a change to either jobs or selectedStatus
            // updates the list. A null status means no filter, and every job is kept.
            val filteredJobs = jobs.value.filter { job ->
                selectedStatus.value == null || job.status == selectedStatus.value
            }

            // This branch covers both an empty job list and a filter that matches nothing, and the
            // same message is shown for each.
            if (filteredJobs.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxWidth().fillMaxHeight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // The message text is in Spanish, like the rest of the screen's user-facing
                    // strings.
                    Text("No tienes publicaciones que coincidan.", color = Color.Gray)
                }
            } else {
                // Weight 1f makes the list fill the height left below the chip row. Without it, a
                // long list would take its full height and not scroll.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Every row gets the same itemState objects, not a per-job copy. A write from
                    // one row is seen by all rows and by this screen.
                    items(filteredJobs) { job ->
                        JobItem(
                            job,
                            scope,
                            api,
                            itemState1,
                            itemState2,
                            itemState3,
                            itemState4,
                            itemState5,
                            itemState6,
                            itemState7,
                            itemState8,
                            itemState9,
                            itemState10,
                            itemState11,
                            itemState12,
                            itemState13,
                            itemState14,
                            itemState15,
                            itemState16,
                            itemState17,
                            itemState18,
                            itemState19,
                            itemState20,
                            itemState21,
                        )
                    }
                }
            }
        }
    }
}
