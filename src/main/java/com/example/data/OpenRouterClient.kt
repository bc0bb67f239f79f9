/*
 * Holds one shared Retrofit setup for OpenRouter. Moshi with Kotlin reflection support converts
 * the request and response bodies. The OkHttp client logs full bodies with the Authorization
 * header masked. api is built on first access and reused after that.
 */
package com.example.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object OpenRouterClient {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val client = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
            // Keep the API key out of the logs
            redactHeader("Authorization")
        })
        .build()

    /**
     * Retrofit requires the base URL to end in a slash, and the relative path in OpenRouterApi
     * resolves against it.
     */
    val api: OpenRouterApi by lazy {
        Retrofit.Builder()
            .baseUrl(com.example.BuildConfig.OPENROUTER_BASE_URL)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(OpenRouterApi::class.java)
    }
}
