/*
 * Navigates to each route string a collected flow emits, clearing the back stack so that route
 * becomes the root.
 */
package com.example.ui.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

class NavigationCollector(private val navController: NavHostController) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        navController.navigate(value) {
            popUpTo(0) {
                inclusive = true
            }
        }
    }
}
