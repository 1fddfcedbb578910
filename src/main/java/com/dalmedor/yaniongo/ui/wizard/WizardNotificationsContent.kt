/*
 * Shows the notifications screen as a step of the wizard. It passes the dataset and the current
 * marking flags from the shared app state. Mark-read and mark-all actions go to the app view
 * model, and back goes to wizardScaffoldBack on the nav controller.
 */
package com.dalmedor.yaniongo.ui.wizard

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalmedor.yaniongo.data.repository.ClientDataset
import com.dalmedor.yaniongo.ui.app.AppUiState
import com.dalmedor.yaniongo.ui.app.AppViewModel
import com.dalmedor.yaniongo.ui.screens.sub.NotificationsScreen

class WizardNotificationsContent(
    private val dataset: ClientDataset,
    private val state: AppUiState,
    private val appViewModel: AppViewModel,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Remembering the method references, keyed on the view model, hands the screen the same
        // callback objects on every recomposition. They are rebuilt only when the view model
        // instance changes.
        val markNotificationRead = remember(appViewModel) { appViewModel::markNotificationRead }
        val markAllRead = remember(appViewModel) { appViewModel::markAllNotificationsRead }
        val back = remember(navController) { { wizardScaffoldBack(navController) } }
        NotificationsScreen(
            data = dataset,
            markingId = state.pendingNotificationId,
            markingAll = state.bulkMarkingRead,
            onMarkRead = markNotificationRead,
            onMarkAllRead = markAllRead,
            onBack = back,
        )
    }
}
