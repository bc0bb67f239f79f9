package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.data.SavedQrRemote
import com.example.data.SupabaseClient
import com.example.model.QrConfiguration
import com.example.util.TranslationHelper
import com.example.utils.QrStyleConverter

class SaveProjectAction(
    private val context: Context,
    private val projectIdState: MutableState<Int?>,
    private val projectTitleState: MutableState<String>,
    private val qrConfigState: MutableState<QrConfiguration>,
    private val showSaveDialogState: MutableState<Boolean>
) {
    /**
     * Guests skip the cloud write; everyone else gets an update when a project id exists,
     * otherwise an insert.
     */
    suspend operator fun invoke() {
        val newQr = SavedQrRemote(
            id = projectIdState.value,
            title = projectTitleState.value,
            content = qrConfigState.value.content,
            typeName = qrConfigState.value.qrType.name,
            timestamp = System.currentTimeMillis(),
            isFavorite = false,
            styleJson = QrStyleConverter.toJson(qrConfigState.value.style)
        )

        if (!SupabaseClient.isGuest) {
            try {
                val response = if (projectIdState.value != null) {
                    // Equality filter on the existing project id
                    SupabaseClient.db.updateQr("eq.${projectIdState.value}", newQr)
                } else {
                    // The new row's id makes the next save of this project an update.
                    SupabaseClient.db.insertQr(newQr).also { projectIdState.value = it.body()?.firstOrNull()?.id }
                }
                if (!response.isSuccessful) throw Exception("code ${response.code()}")
            } catch (e: Exception) {
                // A failed write shows this toast and leaves the dialog open.
                Toast.makeText(context, TranslationHelper.t("Cloud sync failed. Please contact our dedicated technical support team."), Toast.LENGTH_LONG).show()
                return
            }
        }

        // Runs when the cloud write succeeded or was skipped.
        showSaveDialogState.value = false
        Toast.makeText(context, TranslationHelper.t("Project Saved"), Toast.LENGTH_SHORT).show()
    }
}
