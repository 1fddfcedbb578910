/*
 * Private enum with two constants, Phone and Imei, visible only in this file.
 */
package com.dalmedor.yaniongo.ui.screens.login

private enum class LoginStep { Phone, Imei }
