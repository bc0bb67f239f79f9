package com.example.data

import android.content.Context
import com.example.BuildConfig
import com.example.util.PrefsHelper
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Session state and the Supabase APIs. Every request carries the anon key as "apikey" and, as
 * bearer, the user's access token, or the anon key while no one is signed in.
 */
object SupabaseClient {
    @Volatile
    var currentUserToken: String? = null
    var currentRefreshToken: String? = null
    // Stays true until a session exists; sign-out sets it back.
    var isGuest: Boolean = true
    var currentPlan: String = "free"
    var cachedPlans: List<PlanRemote> = emptyList()

    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    // The header interceptor runs first, so a 429 retry resends the same headers.
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("apikey", BuildConfig.SUPABASE_ANON_KEY)
                    .header("Authorization", "Bearer ${currentUserToken ?: BuildConfig.SUPABASE_ANON_KEY}")
                    .build()
            )
        }
        .addInterceptor(RateLimitInterceptor())
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.SUPABASE_URL)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    val auth: SupabaseAuthApi = retrofit.create(SupabaseAuthApi::class.java)
    val db: SupabaseDbApi = retrofit.create(SupabaseDbApi::class.java)

    // Buffered, so tryEmit never waits; an event emitted while nothing collects is dropped.
    private val _navigationEvent = MutableSharedFlow<String>(extraBufferCapacity = 8)

    /**
     * Named events (login_success, logout, ...) and routes such as "reset_password" from deep links.
     */
    val navigationEvent: Flow<String> = _navigationEvent.asSharedFlow()

    fun triggerNavigation(route: String) {
        _navigationEvent.tryEmit(route)
    }

    /**
     * Ends the session on the server when there is one, then clears it locally whatever the server
     * answered.
     */
    suspend fun signOut(context: Context) {
        try {
            if (!isGuest) {
                auth.logout()
            }
        } catch (e: Exception) {
            // Even if server-side logout fails, local state is cleared
        }
        currentUserToken = null
        currentRefreshToken = null
        isGuest = true
        PrefsHelper.saveTokens(context, null, null)
    }
}
