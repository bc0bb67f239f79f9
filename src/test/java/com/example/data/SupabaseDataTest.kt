package com.example.data

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.TestBackend
import com.example.ui.screens.updatePassword
import com.example.util.ErrorSanitizer
import com.example.util.PrefsHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class SupabaseDataTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = TestBackend.reset()

    /** Signs a fresh user up and restores the stored session as MainActivity's start does. */
    private suspend fun restoreSession(): AuthResponse {
        TestBackend.signUpAndStore(context)
        val res = SupabaseClient.auth.refreshToken(request = RefreshRequest(PrefsHelper.getRefreshToken(context)!!))
        SupabaseClient.currentUserToken = res.access_token
        SupabaseClient.currentRefreshToken = res.refresh_token
        PrefsHelper.saveTokens(context, res.access_token, res.refresh_token)
        SupabaseClient.isGuest = false
        return res
    }

    @Test
    fun sessionIsStoredRestoredAndSignedOut() = runBlocking {
        val res = restoreSession()
        assertEquals(res.access_token, PrefsHelper.getToken(context))
        assertEquals(res.refresh_token, PrefsHelper.getRefreshToken(context))
        // The bearer is now the user's token: row-level security shows their own profile.
        assertEquals(res.user!!.email, SupabaseClient.db.getProfile().single()["email"])

        SupabaseClient.signOut(context)
        assertTrue(SupabaseClient.isGuest)
        assertNull(PrefsHelper.getToken(context))
        assertNull(PrefsHelper.getRefreshToken(context))
        // The server ended the session, so its refresh token is refused with the server's text.
        val e = try {
            SupabaseClient.auth.refreshToken(request = RefreshRequest(res.refresh_token!!)); null
        } catch (e: HttpException) { e }
        assertEquals("Invalid Refresh Token: Refresh Token Not Found", ErrorSanitizer.sanitize(e!!))
    }

    @Test
    fun tableApiReadsAndWritesTheUsersRows() = runBlocking {
        val userId = restoreSession().user!!.id
        val db = SupabaseClient.db
        assertTrue(db.updateProfile("eq.$userId", mapOf("full_name" to "New Name")).isSuccessful)
        assertEquals("New Name", db.getProfile("eq.$userId").single()["full_name"])

        for ((title, time) in listOf("Old" to 1000L, "New" to 2000L)) {
            val res = db.insertQr(SavedQrRemote(title = title, content = "c-$title", typeName = "TEXT",
                timestamp = time, isFavorite = false, styleJson = "{\"t\":\"$title\"}"))
            assertTrue(res.errorBody()?.string(), res.isSuccessful)
        }
        val (newest, oldest) = db.getSavedQrs()
        assertEquals(listOf("New", "Old"), listOf(newest.title, oldest.title))
        assertEquals("{\"t\":\"New\"}", newest.styleJson)

        assertTrue(db.updateQr("eq.${newest.id}", newest.copy(isFavorite = true)).isSuccessful)
        assertTrue(db.deleteQr("eq.${oldest.id}").isSuccessful)
        assertEquals(listOf(newest.copy(isFavorite = true)), db.getSavedQrs())
    }

    @Test
    fun errorsShowTheServersMessage() = runBlocking {
        val email = TestBackend.signUpAndStore(context)
        val e = try {
            SupabaseClient.auth.signIn(request = AuthRequest(email, "wrong-password")); null
        } catch (e: HttpException) { e }
        assertEquals("Invalid login credentials", ErrorSanitizer.sanitize(e!!))

        // Settings throws the error body of a refused update as the exception's message.
        restoreSession()
        val message = mutableStateOf("")
        updatePassword(mutableStateOf("abc"), message, mutableStateOf("abc"), mutableStateOf(true))
        assertEquals("Password should be at least 6 characters", message.value)

        assertEquals("Network error. Please check your connection.",
            ErrorSanitizer.sanitize(java.net.ConnectException("Connection refused")))
    }
}
