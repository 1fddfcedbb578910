/*
 * Fetches support contacts, then publishes them to state and the dataset cache; any thrown failure
 * leaves both untouched.
 */
package com.dalmedor.yaniongo.ui.app

import kotlinx.coroutines.flow.update

internal suspend fun AppViewModel.loadSupportContacts() {
    runCatching { repository.loadSupportContacts() }.getOrNull()?.let { contacts ->
        _state.update { it.copy(supportContacts = contacts) }
        datasetCache.saveSupportContacts(contacts)
    }
}
