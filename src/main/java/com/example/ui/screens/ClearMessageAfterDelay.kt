/*
 * Waits three seconds, then clears the shared settings message state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun clearMessageAfterDelay(settingsMessage: MutableState<String?>) {
    delay(3000)
    settingsMessage.value = null
}
