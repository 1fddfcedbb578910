package com.dalmedor.yaniongo.ui.screens.login

/**
 * The number of trailing IMEI characters that the login flow works with.
 */
const val IMEI_SUFFIX_LENGTH = 6
