/*
 * Deletes the QR record remotely by id, returning quietly for guests, id-less records or any
 * exception from the request.
 */
package com.example.ui.screens

import com.example.data.SavedQrRemote
import com.example.data.SupabaseClient

suspend fun deleteQrFromHome(project: SavedQrRemote) {
    if (SupabaseClient.isGuest) return
    project.id?.let { id ->
        try {
            SupabaseClient.db.deleteQr(idFilter = "eq.$id")
        } catch (e: Exception) {
        }
    }
}
