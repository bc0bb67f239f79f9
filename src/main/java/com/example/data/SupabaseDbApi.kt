package com.example.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * PostgREST table calls. Filters take the operator with the value, such as "eq.<id>"; a null
 * filter is left out of the URL, and row-level security then limits reads to the signed-in user.
 */
@JvmSuppressWildcards
interface SupabaseDbApi {
    @GET("rest/v1/profiles?select=*")
    suspend fun getProfile(
        @Query("id") userId: String? = null
    ): List<Map<String, Any?>>

    @POST("rest/v1/profiles")
    suspend fun insertProfile(
        @Body profile: Map<String, Any?>
    ): Response<Unit>

    @PATCH("rest/v1/profiles")
    suspend fun updateProfile(
        @Query("id") idFilter: String,
        @Body updates: Map<String, Any?>
    ): Response<Unit>

    @GET("rest/v1/plans?select=*&order=id.asc")
    suspend fun getPlans(): List<PlanRemote>

    /**
     * Newest first.
     */
    @GET("rest/v1/saved_qrs?select=*&order=timestamp.desc")
    suspend fun getSavedQrs(): List<SavedQrRemote>

    /**
     * A null id is left out of the body, so the server assigns one; the reply holds the new row.
     */
    @Headers("Prefer: return=representation")
    @POST("rest/v1/saved_qrs")
    suspend fun insertQr(
        @Body project: SavedQrRemote
    ): Response<List<SavedQrRemote>>

    @PATCH("rest/v1/saved_qrs")
    suspend fun updateQr(
        @Query("id") idFilter: String,
        @Body project: SavedQrRemote
    ): Response<Unit>

    @DELETE("rest/v1/saved_qrs")
    suspend fun deleteQr(
        @Query("id") idFilter: String
    ): Response<Unit>

    @GET("rest/v1/agent_config?select=*")
    suspend fun getAgentConfig(): List<AgentConfig>
}
