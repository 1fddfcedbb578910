/*
 * Carries app-version data decoded by kotlinx.serialization; each field has a default, so absent
 * keys become zero, empty or false.
 */
package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionDto(
    val latestVersionCode:       Int     = 0,
    val latestVersionName:       String  = "",
    val apkUrl:                  String  = "",
    val minSupportedVersionCode: Int     = 0,
    val mandatory:               Boolean = false,
    val changelog:               String  = "",
)
