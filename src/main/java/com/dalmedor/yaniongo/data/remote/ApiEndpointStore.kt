package com.dalmedor.yaniongo.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Preferences store holding the client endpoint selection. */
private val Context.endpointDataStore: DataStore<Preferences> by preferencesDataStore(name = "client_endpoint")
