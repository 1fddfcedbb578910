package com.dalmedor.yaniongo.ui.common

import androidx.compose.runtime.MutableState
import com.dalmedor.yaniongo.data.repository.ClientRepository
import kotlinx.coroutines.CoroutineScope

// Stores the entered server URL as the API override, then closes the dialog.
internal class ServerUrlSaveAction(
    private val repository: ClientRepository,
    private val onDismiss: () -> Unit,
    private val url: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.setApiUrlOverride(url.value)
        onDismiss()
    }
}
