/*
 * Builds two Retrofit clients over one generic interface: callers pass a path, headers and a query
 * map or a body, and get back the raw response body to parse themselves. Both clients are created
 * eagerly when the handler is constructed, one per base URL.
 */
package com.cygnismedia.ievent_remastered.network

import android.os.Handler
import android.os.Looper
import com.ieventapp.vip_americas_2022.BuildConfig
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** The default client serves the api/v1/ paths, the alternate client those without. */
class NetworkHandler {
    private val mDefaultClient = client(BuildConfig.BASE_URL)
    private val mAlternateClient = client(BuildConfig.ALTERNATE_BASE_URL)

    fun defaultClient(): Client = mDefaultClient

    fun alternateClient(): Client = mAlternateClient

    /** The body is sent as JSON; callbacks run on the main thread, also where Retrofit sees no Android. */
    private fun client(baseUrl: String): Client = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(Handler(Looper.getMainLooper())::post)
        .build()
        .create(Client::class.java)

    interface Client {
        // With @Url the given path resolves against the client's base URL; a path starting with a
        // slash replaces any path the base URL has.
        @GET
        fun get(@Url url: String, @HeaderMap headers: Map<String, String>,
                @QueryMap params: Map<String, String>): Call<ResponseBody>

        @POST
        fun post(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: Any): Call<ResponseBody>

        // Fills null headers or params with empty maps, then enqueues, so the callback comes later
        // through the main-thread executor set in client().
        fun get(url: String, headers: Map<String, String>?, params: Map<String, String>?, callback: Callback<ResponseBody>) =
            get(url, headers ?: emptyMap(), params ?: emptyMap()).enqueue(callback)

        fun post(url: String, headers: Map<String, String>?, body: Any, callback: Callback<ResponseBody>) =
            post(url, headers ?: emptyMap(), body).enqueue(callback)
    }
}
