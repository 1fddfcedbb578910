/*
 * Shows a dialog for changing the backend address the repository uses, or for clearing it back to
 * the default. The text field starts with the stored override, or with the address currently in
 * use if there is no override. Saving first checks the text with ApiEndpointStore.normalize and
 * stores it only when that returns non-null; resetting stores null instead. Both writes run in a
 * coroutine and close the dialog afterwards.
 */
package com.dalmedor.yaniongo.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dalmedor.yaniongo.TecnoApp
import com.dalmedor.yaniongo.data.remote.ApiEndpointStore
import kotlinx.coroutines.launch

/**
 * Lets the user point the app at a different backend without rebuilding,
 * or reset it to the default address.
 */
@Composable
fun ServerUrlDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Keyed on context, so the repository is looked up again only if the context changes.
    val repo = remember(context) { TecnoApp.from(context).repository }
    val scope = rememberCoroutineScope()
    // Unkeyed remember keeps the user's edits across recompositions, and each new dialog instance
    // starts again from the stored value.
    var url by remember { mutableStateOf(repo.apiUrlOverride() ?: repo.apiUrl()) }
    var invalid by remember { mutableStateOf(false) }

    fun save() {
        // normalize serves only as a check here; the text stored below is url exactly as typed.
        if (ApiEndpointStore.normalize(url) == null) { invalid = true; return }
        // onDismiss runs only after setApiUrlOverride returns, so the dialog stays open until the
        // write completes and does not close if the write throws.
        scope.launch { repo.setApiUrlOverride(url); onDismiss() }
    }

    fun reset() {
        // Null clears the override, which the dialog's second line of text presents as restoring
        // apiUrlDefault.
        scope.launch { repo.setApiUrlOverride(null); onDismiss() }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { DialogTitle() },
        text = {
            Column {
                // Read from the repository at composition, so it shows the address in effect, not
                // the unsaved text in the field.
                Text("Adresse utilisée : ${repo.apiUrl()}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("Réinitialiser rétablit : ${repo.apiUrlDefault()}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(12.dp))
                // Editing clears the error flag, so the error styling disappears as soon as the
                // user types again.
                OutlinedTextField(
                    value = url, onValueChange = { url = it; invalid = false },
                    label = { UrlFieldLabel() }, singleLine = true,
                    isError = invalid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Set only by a failed save.
                if (invalid) {
                    Spacer(Modifier.height(6.dp))
                    Text("Entrez une URL commençant par http:// ou https://",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = { TextButton(onClick = { save() }) { ConfirmButtonLabel() } },
        dismissButton = {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                // Reset and Cancel share the dismiss slot, so the Row lays them out side by side.
                TextButton(onClick = { reset() }) { ResetButtonLabel() }
                TextButton(onClick = onDismiss) { CancelButtonLabel() }
            }
        },
    )
}

/**
 * Each label composable wraps a single fixed Text.
 */
@Composable
internal fun DialogTitle() = Text("Adresse du serveur")

@Composable
internal fun UrlFieldLabel() = Text("URL de l'API")

@Composable
internal fun ConfirmButtonLabel() = Text("Enregistrer")

@Composable
internal fun ResetButtonLabel() = Text("Réinitialiser")

@Composable
internal fun CancelButtonLabel() = Text("Annuler")
