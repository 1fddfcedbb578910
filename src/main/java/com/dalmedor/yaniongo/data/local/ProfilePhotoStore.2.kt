package com.dalmedor.yaniongo.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Preferences DataStore holding the profile photo
internal val Context.photoDataStore: DataStore<Preferences> by preferencesDataStore(name = "tecno_profile_photo")
