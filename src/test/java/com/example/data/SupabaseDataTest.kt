/*
 * Checks that users see the server's own error text for a refused password update, and a fixed
 * message for a refused connection. The update needs a stored session and the client's token
 * before updatePassword is called.
 */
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupabaseDataTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = TestBackend.reset()

    @Test
    fun errorsShowTheServersMessage() = runBlocking {
        // Settings throws the error body of a refused update as the exception's message.
        TestBackend.signUpAndStore(context)
        // Without this, the update would not be sent as the signed-up user.
        SupabaseClient.currentUserToken = PrefsHelper.getToken(context)
        val message = mutableStateOf("")
        // The three-character password gets refused, and its message lands in the second state,
        // which the assert reads.
        updatePassword(mutableStateOf("abc"), message, mutableStateOf("abc"), mutableStateOf(true))
        assertEquals("Password should be at least 6 characters", message.value)

        // A ConnectException is mapped to a fixed text, whatever its own message says.
        assertEquals("Network error. Please check your connection.",
            ErrorSanitizer.sanitize(java.net.ConnectException("Connection refused")))
    }
}
