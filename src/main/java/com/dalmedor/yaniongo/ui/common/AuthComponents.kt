/*
 * The pieces shared by the brand-blue screens (login, blocked, update, loading): the logo header,
 * the Inter font, the top gap, the white primary button and the phone text field.
 */
package com.dalmedor.yaniongo.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalmedor.yaniongo.R
import com.dalmedor.yaniongo.ui.theme.brandBlue

/**
 * The Inter font, loaded from the font resources and used by the brand text on the blue screens.
 */
val interFamily = FontFamily(Font(R.font.inter))

/** Space above the logo on the brand-blue screens. */
val authTopGap = 48.dp

/**
 * The logo above the app name, centred in white; the caller places it on the brand-blue
 * background.
 */
@Composable
fun BrandLogoHeader() {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(R.drawable.brand_logo), contentDescription = "Logo", modifier = Modifier.size(72.dp))
        Spacer(Modifier.height(10.dp))
        Text("TECNO YA NIONGO", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black, fontFamily = interFamily)
    }
}

/**
 * A white rounded button for the brand-blue screens. When disabled, it turns translucent and
 * ignores taps. While isLoading, it keeps its colour but ignores taps, and a spinner replaces the
 * trailing icon. For example, enabled true and isLoading true shows a fully white button with a
 * spinner before the text, and tapping it does nothing.
 */
@Composable
fun AuthPrimaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    trailingIcon: ImageVector? = null,
) {
    // clip comes before background and clickable, so the fill and the touch ripple keep the 16 dp
    // corners. The background fades to 45% white only when disabled; loading alone keeps it
    // opaque.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (enabled) Color.White else Color.White.copy(alpha = 0.45f))
            .clickable(enabled = enabled && !isLoading, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner uses the brand blue so it shows on the white fill.
        if (isLoading) {
            CircularProgressIndicator(Modifier.size(18.dp), color = brandBlue, strokeWidth = 2.dp)
            Spacer(Modifier.size(10.dp))
        }
        Text(text, color = brandBlue, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = interFamily)
        // The trailing icon is hidden while loading, so the spinner is the only decoration.
        if (trailingIcon != null && !isLoading) {
            Spacer(Modifier.size(8.dp))
            Icon(trailingIcon, null, tint = brandBlue, modifier = Modifier.size(18.dp))
        }
    }
}

/**
 * An outlined single-line field in white for the blue screens. The hint is the floating label, the
 * placeholder appears only while the field is empty, and any IME action key calls onAction.
 */
@Composable
fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    hint: String,
    leadingIcon: ImageVector,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    onAction: () -> Unit,
    isError: Boolean,
) {
    // All text, border, label, icon and cursor colours are white or translucent white, so the
    // field reads on brand blue. The error state gets its own border colour and keeps white text.
    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
        focusedBorderColor = Color.White, unfocusedBorderColor = Color.White.copy(alpha = 0.6f),
        focusedLabelColor = Color.White, unfocusedLabelColor = Color.White.copy(alpha = 0.8f),
        focusedLeadingIconColor = Color.White, unfocusedLeadingIconColor = Color.White,
        focusedPlaceholderColor = Color.White.copy(alpha = 0.6f), unfocusedPlaceholderColor = Color.White.copy(alpha = 0.6f),
        cursorColor = Color.White, errorBorderColor = Color(0xFFFFD7D4), errorTextColor = Color.White,
    )
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        label = { Text(hint) },
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(leadingIcon, null) },
        singleLine = true,
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onAny = { onAction() }),
        shape = RoundedCornerShape(16.dp),
        colors = colors,
    )
}
