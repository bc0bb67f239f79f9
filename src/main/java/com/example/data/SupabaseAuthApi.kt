/*
 * Retrofit endpoints for Supabase authentication: sign-up, sign-in by password, ID token or
 * refresh token, logout, recovery, user update and OTP verification. Calls that decode
 * AuthResponse throw on HTTP errors, while those returning Response<Unit> let the caller read the
 * status.
 */
package com.example.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface SupabaseAuthApi {

    @POST("auth/v1/signup")
    suspend fun signUp(
        @Body request: AuthRequest
    ): AuthResponse

    /**
     * The three token calls share one path and differ only in grant_type; because the default
     * comes before the body, callers pass the body by name.
     */
    @POST("auth/v1/token")
    suspend fun signIn(
        @Query("grant_type") grantType: String = "password",
        @Body request: AuthRequest
    ): AuthResponse

    @POST("auth/v1/token")
    suspend fun signInWithIdToken(
        @Query("grant_type") grantType: String = "id_token",
        @Body request: IdTokenRequest
    ): AuthResponse

    @POST("auth/v1/token")
    suspend fun refreshToken(
        @Query("grant_type") grantType: String = "refresh_token",
        @Body request: RefreshRequest
    ): AuthResponse

    @POST("auth/v1/logout")
    suspend fun logout(): Response<Unit>

    @POST("auth/v1/recover")
    suspend fun recoverPassword(
        @Query("redirect_to") redirectTo: String? = null,
        @Body request: Map<String, String>
    ): Response<Unit>

    @POST("auth/v1/user")
    suspend fun updateUser(
        @Body request: UpdateUserRequest
    ): Response<Unit>

    @POST("auth/v1/verify")
    suspend fun verifyOTP(
        @Body request: VerifyRequest
    ): AuthResponse
}
