/*
 * Opens the save dialog when the plan allows another generation and the plan-limit dialog
 * otherwise. It neither generates nor logs anything itself.
 */
package com.example.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.util.PlanLimits

class SaveLimitCheckAction(
    private val context: Context,
    private val showSaveDialogState: MutableState<Boolean>,
    private val showPlanLimitDialogState: MutableState<Boolean>
) {
    operator fun invoke() {
        if (PlanLimits.canGenerate(context)) {
            showSaveDialogState.value = true
        } else {
            showPlanLimitDialogState.value = true
        }
    }
}
