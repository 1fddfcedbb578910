/*
 * Creates the app's shared stores and client repository once per process and exposes them
 * read-only, and callers reach them with TecnoApp.from(context). The endpoint store is built and
 * preloaded before the repository, since the network API, the discovery object and the repository
 * all receive it.
 */
package com.dalmedor.yaniongo

import android.app.Application
import android.content.Context
import com.dalmedor.yaniongo.data.local.DatasetCache
import com.dalmedor.yaniongo.data.local.ProfilePhotoStore
import com.dalmedor.yaniongo.data.local.SecurityStore
import com.dalmedor.yaniongo.data.local.TokenStore
import com.dalmedor.yaniongo.data.remote.ApiDiscovery
import com.dalmedor.yaniongo.data.remote.ApiEndpointStore
import com.dalmedor.yaniongo.data.remote.NetworkModule
import com.dalmedor.yaniongo.data.repository.ClientRepository

/** Process-wide dependency container. */
class TecnoApp : Application() {
    /**
     * Each lateinit field throws if it is read before onCreate has run.
     */
    lateinit var tokenStore: TokenStore
        private set
    lateinit var endpointStore: ApiEndpointStore
        private set
    lateinit var repository: ClientRepository
        private set
    lateinit var datasetCache: DatasetCache
        private set
    lateinit var securityStore: SecurityStore
        private set
    lateinit var profilePhotoStore: ProfilePhotoStore
        private set

    override fun onCreate() {
        super.onCreate()
        tokenStore = TokenStore(this)
        endpointStore = ApiEndpointStore(this).also { it.preload() }
        repository = ClientRepository(this, NetworkModule.createApi(endpointStore), endpointStore, ApiDiscovery(endpointStore))
        datasetCache = DatasetCache(this)
        securityStore = SecurityStore(this)
        profilePhotoStore = ProfilePhotoStore(this)
    }

    companion object {
        /**
         * Throws ClassCastException if the application class is not TecnoApp.
         */
        fun from(context: Context): TecnoApp = context.applicationContext as TecnoApp
    }
}
