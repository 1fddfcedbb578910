package com.dalmedor.yaniongo.ui.wizard

import androidx.navigation.NavHostController

/** Back from a wizard page: to the previous page, or to the credit page when none is left. */
fun wizardScaffoldBack(navController: NavHostController) {
    if (!navController.popBackStack()) navController.navigate("credit")
}
