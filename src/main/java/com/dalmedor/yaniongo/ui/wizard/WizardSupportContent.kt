/*
 * Shows the support screen as a wizard destination. It passes the dataset and the support contact
 * read from the shared app state, and sends back navigation to wizardScaffoldBack on the given
 * controller.
 */
package com.dalmedor.yaniongo.ui.wizard

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalmedor.yaniongo.data.repository.ClientDataset
import com.dalmedor.yaniongo.ui.app.AppUiState
import com.dalmedor.yaniongo.ui.screens.sub.SupportScreen

class WizardSupportContent(
    private val dataset: ClientDataset,
    private val state: AppUiState,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Keyed on the controller, so the same back callback survives recompositions and is
        // rebuilt only for a different controller.
        val back = remember(navController) { { wizardScaffoldBack(navController) } }
        SupportScreen(data = dataset, supportContacts = state.supportContact, onBack = back)
    }
}
