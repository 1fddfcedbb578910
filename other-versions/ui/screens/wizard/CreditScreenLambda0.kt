/*
 * Bundles a fixed set of wizard-screen values into a function object that takes a Composer and an
 * Int, and forwards them all to creditScreenLambda0 on each call.
 */
package com.dalmedor.yaniongo.ui.screens.wizard

import androidx.compose.runtime.Composer

class CreditScreenLambda0(
    val items: List<String>,
    val selectedKey: String?,
    val onSelect: (String) -> Unit,
    val primaryColor: Long,
    val columns: Int,
    val selectedIndex: Int,
    val secondaryColor: Long,
    val enabled: Boolean,
    val onToggle: (Boolean) -> Unit,
    val checked: Boolean,
    val inputText: String?,
    val onInputChange: (String) -> Unit,
    val loading: Boolean,
    val errorMessage: String?,
    val showDialog: Boolean,
    val onConfirm: () -> Unit,
    val changedFlags: Int,
    val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Arguments are positional, so fields of the same type, such as the two Long colours or
        // the two Int flag fields, must keep this order or their values swap silently.
        creditScreenLambda0(
            items, selectedKey, onSelect, primaryColor, columns, selectedIndex, secondaryColor, enabled,
            onToggle, checked, inputText, onInputChange, loading, errorMessage, showDialog, onConfirm,
            changedFlags, defaultFlags, composer, changed,
        )
    }
}
