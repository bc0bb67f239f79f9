/*
 * Flips a QR record's favourite flag remotely by sending a copy with the value inverted, leaving
 * the passed object as it is; guests, id-less records and errors are ignored.
 */
package com.example.ui.screens

import com.example.data.SavedQrRemote
import com.example.data.SupabaseClient

suspend fun toggleFavoriteFromHistory(project: SavedQrRemote) {
    if (SupabaseClient.isGuest) return
    project.id?.let { id ->
        try {
            SupabaseClient.db.updateQr(
                idFilter = "eq.$id",
                project = project.copy(isFavorite = !project.isFavorite)
            )
        } catch (e: Exception) {
        }
    }
}
