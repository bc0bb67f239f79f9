/*
 * Holds one Moshi, one OkHttp client and a lazily built Retrofit GeminiApi shared across the app,
 * with 60-second timeouts and full body logging.
 */
package com.example.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object GeminiClient {
    /**
     * KotlinJsonAdapterFactory lets Moshi map Kotlin classes, defaults and nullability by
     * reflection.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    // The API key travels as the "key" query parameter, so it is masked before logging
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            HttpLoggingInterceptor.Logger.DEFAULT.log(message.replace(Regex("([?&]key=)[^&\\s]+"), "\$1***"))
        }).apply { level = HttpLoggingInterceptor.Level.BODY })
        .build()

    /**
     * Retrofit is built on first access to api, takes its base URL from BuildConfig, and is reused
     * after that.
     */
    val api: GeminiApi by lazy {
        Retrofit.Builder()
            .baseUrl(com.example.BuildConfig.GEMINI_BASE_URL)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(GeminiApi::class.java)
    }
}
