/*
 * Defines the app's whole screen graph in one composable and sends every screen callback and
 * backend navigation event to one NavHostController. Navigation is driven from two places: string
 * events collected from SupabaseClient.navigationEvent, and lambdas passed into each screen.
 * Within this file, data passes between screens through route arguments: callers Uri-encode emails
 * and JSON payloads into the route, and each destination reads them back from its back stack
 * entry's arguments. Auth transitions reset the back stack with popUpTo, so Back does not return
 * to login or password screens.
 */
package com.example.ui.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.data.SavedQrRemote
import com.example.data.SupabaseClient
import com.example.ui.screens.AIChatScreen
import com.example.ui.screens.BusinessCardBuilderScreen
import com.example.ui.screens.DashboardScreen
import com.example.ui.screens.LegalPoliciesScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.PlansScreen
import com.example.ui.screens.QrStudioScreen
import com.example.ui.screens.RegisterScreen
import com.example.ui.screens.ResetPasswordScreen
import com.example.ui.screens.ScannerScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.VerifyEmailScreen
import com.example.util.TranslationHelper
import kotlinx.coroutines.launch

/**
 * Both parameters have defaults, so a caller may pass its own controller or start on another route
 * such as "dashboard". startDestination must match one of the route strings registered in the
 * NavHost below.
 */
@Composable
fun AppNavigation(
    navController: NavHostController = rememberNavController(),
    startDestination: String = "login"
) {
    // LocalContext is read here, during composition, because it cannot be read inside the
    // coroutine; its only use is the signOut call on dashboard logout.
    val context = LocalContext.current
    // This scope is tied to the composition, so a logout coroutine launched from it is cancelled
    // if AppNavigation leaves composition.
    val scope = rememberCoroutineScope()

    // Reacts to navigation requests emitted by the backend client.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this collector once and keeps it for the life of the
        // composition. Any other string is a route (a deep link that arrived while running) and
        // NavigationCollector makes it the sole destination.
        SupabaseClient.navigationEvent.collect { event ->
            when (event) {
                "login_success" -> {
                    navController.navigate("dashboard") {
                        // inclusive = true also removes login itself, so pressing Back on
                        // dashboard does not reopen the login screen.
                        popUpTo("login") { inclusive = true }
                    }
                }
                "auth_success", "reset_success" -> {
                    navController.navigate("dashboard") {
                        // Unlike login_success, these pop by destination id 0 instead of the login
                        // route, so the pop target does not depend on which screen the auth or
                        // reset flow started from.
                        popUpTo(0) { inclusive = true }
                    }
                }
                "logout" -> {
                    navController.navigate("login") {
                        popUpTo(0) { inclusive = true }
                    }
                }
                "payment_success" -> {
                    // plans is pushed on top of the current stack without popping, so Back returns
                    // to whatever screen was showing when the event arrived.
                    navController.navigate("plans")
                }
                else -> NavigationCollector(navController).emit(event)
            }
        }
    }

    // Every destination shares a 300 ms fade in and out. Routes whose arguments are only optional
    // query parameters, such as studio and card_builder, can also be reached by their bare name.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = { fadeIn(animationSpec = tween(300)) },
        exitTransition = { fadeOut(animationSpec = tween(300)) }
    ) {
        // onLoginSuccess makes the same stack change as the login_success event, so dashboard
        // replaces login whichever path reports the login.
        composable("login") {
            LoginScreen(
                onLoginSuccess = {
                    navController.navigate("dashboard") {
                        popUpTo("login") { inclusive = true }
                    }
                },
                onNavigateToRegister = {
                    navController.navigate("register")
                },
                onNavigateToPlans = {
                    navController.navigate("plans")
                },
                onNavigateToVerify = { targetEmail, flowType ->
                    val safeEmail = android.net.Uri.encode(targetEmail)
                    navController.navigate("verify_email/$safeEmail?type=$flowType")
                }
            )
        }

        // onNavigateToLogin pops rather than navigating. That lands on login because, in this
        // graph, register is only pushed from the login screen.
        composable("register") {
            RegisterScreen(
                onNavigateToVerify = { targetEmail ->
                    val safeEmail = android.net.Uri.encode(targetEmail)
                    navController.navigate("verify_email/$safeEmail?type=signup")
                },
                onNavigateToLogin = {
                    navController.popBackStack()
                },
                onNavigateToPlans = {
                    navController.navigate("plans")
                }
            )
        }

        composable(
            route = "verify_email/{email}?type={type}",
            arguments = listOf(
                navArgument("email") { type = NavType.StringType },
                navArgument("type") { type = NavType.StringType; defaultValue = "signup" }
            )
        ) { backStackEntry ->
            val targetEmailEncoded = backStackEntry.arguments?.getString("email") ?: ""
            // Decoding mirrors the Uri.encode done by the callers; a missing argument yields an
            // empty string.
            val targetEmail = android.net.Uri.decode(targetEmailEncoded)
            // The "signup" fallback matches the navArgument default declared above.
            val typeArg = backStackEntry.arguments?.getString("type") ?: "signup"
            VerifyEmailScreen(
                email = targetEmail,
                type = typeArg,
                onBackToLogin = {
                    navController.navigate("dashboard") {
                        popUpTo("login") { inclusive = true }
                    }
                },
                onVerifiedReset = {
                    navController.navigate("reset_password") {
                        // Popping up to login inclusive removes login and the verify screen, so
                        // Back from reset_password does not return to verification.
                        popUpTo("login") { inclusive = true }
                    }
                }
            )
        }

        composable("reset_password") {
            ResetPasswordScreen(
                onResetSuccess = {
                    navController.navigate("dashboard") {
                        // Removing reset_password itself means Back on dashboard cannot return to
                        // the password form.
                        popUpTo("reset_password") { inclusive = true }
                    }
                },
                onCancel = {
                    navController.navigate("login") {
                        // Cancel clears every entry with id 0 and lands on a fresh login.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }

        composable("settings") {
            SettingsScreen(
                onBack = { navController.popBackStack() },
                onUpgrade = { navController.navigate("plans") },
                onNavigateToLegal = { tabIndex ->
                    navController.navigate("legal/$tabIndex")
                }
            )
        }

        // Settings opens legal/<index> with an integer tab. IntType parses the path segment, so
        // "legal/2" gives tabIndex 2, and a missing argument falls back to 0.
        composable(
            route = "legal/{tab}",
            arguments = listOf(
                navArgument("tab") { type = NavType.IntType; defaultValue = 0 }
            )
        ) { backStackEntry ->
            val tabIndex = backStackEntry.arguments?.getInt("tab") ?: 0
            LegalPoliciesScreen(
                onNavigateBack = { navController.popBackStack() },
                initialTab = tabIndex
            )
        }

        // The bare "legal" route, used by plans, is a separate destination that always opens the
        // first tab.
        composable("legal") {
            LegalPoliciesScreen(
                onNavigateBack = { navController.popBackStack() },
                initialTab = 0
            )
        }

        composable("plans") {
            PlansScreen(
                onNavigateToDashboard = {
                    navController.navigate("dashboard") {
                        // This is the same pop as after login, so entering dashboard from plans
                        // also drops login from the stack.
                        popUpTo("login") { inclusive = true }
                    }
                },
                onNavigateToLogin = {
                    navController.navigate("login") {
                        popUpTo(0) { inclusive = true }
                    }
                },
                onNavigateToLegal = {
                    navController.navigate("legal")
                }
            )
        }

        // Opening a saved project serialises it into the studio route. The JSON string is
        // Uri-encoded so its braces, quotes and slashes survive as a query value. A new project
        // uses bare "studio" and reaches the screen with a null project.
        composable("dashboard") {
            DashboardScreen(
                onOpenProject = { projectJson ->
                    val encoded = android.net.Uri.encode(projectJson)
                    navController.navigate("studio?project=$encoded")
                },
                onSettingsClick = {
                    navController.navigate("settings")
                },
                onNewProject = {
                    navController.navigate("studio")
                },
                onScanClick = {
                    navController.navigate("scanner")
                },
                onLogout = {
                    scope.launch {
                        // signOut is awaited inside the coroutine, so the stack is cleared and
                        // login shown only after it returns. If it throws, the navigation does not
                        // happen.
                        SupabaseClient.signOut(context)
                        navController.navigate("login") {
                            popUpTo(0) { inclusive = true }
                        }
                    }
                },
                onNavigateToPlans = {
                    navController.navigate("plans")
                },
                onNavigateToAIChat = {
                    navController.navigate("ai_chat")
                },
                onNavigateToCardBuilder = {
                    navController.navigate("card_builder")
                }
            )
        }

        // card is nullable with a null default. No navigate call in this file supplies it, so the
        // builder opened from here always gets initialCardJson null.
        composable(
            route = "card_builder?card={card}",
            arguments = listOf(
                navArgument("card") { type = NavType.StringType; nullable = true; defaultValue = null }
            )
        ) { backStackEntry ->
            val cardJson = backStackEntry.arguments?.getString("card")
            BusinessCardBuilderScreen(
                initialCardJson = cardJson,
                onBack = { navController.popBackStack() },
                onGoToQrStudio = {
                    navController.navigate("studio")
                }
            )
        }

        // project is null when studio is opened as "studio". It holds the JSON when studio is
        // opened from dashboard or the scanner.
        composable(
            route = "studio?project={project}",
            arguments = listOf(
                navArgument("project") { type = NavType.StringType; nullable = true; defaultValue = null }
            )
        ) { backStackEntry ->
            val projectJson = backStackEntry.arguments?.getString("project")
            QrStudioScreen(
                initialProjectJson = projectJson,
                onBack = {
                    navController.popBackStack()
                },
                onLogout = {
                        navController.navigate("login") {
                        popUpTo(0) { inclusive = true }
                    }
                },
                onNavigateToCardBuilder = {
                    navController.navigate("card_builder")
                }
            )
        }

        // A scan result is wrapped as a new SavedQrRemote titled with the translated "Scanned QR",
        // typed "url", stamped with the current time and given an empty style object. It is then
        // serialised with the Moshi adapter from SupabaseClient and passed to studio the same way
        // dashboard passes a saved project.
        composable("scanner") {
            ScannerScreen(
                onBack = {
                    navController.popBackStack()
                },
                onScanFinished = { result ->
                    val adapter = SupabaseClient.moshi.adapter(SavedQrRemote::class.java)
                    val scannedProject = SavedQrRemote(
                        title = TranslationHelper.t("Scanned QR"),
                        content = result,
                        typeName = "url",
                        timestamp = System.currentTimeMillis(),
                        isFavorite = false,
                        styleJson = "{}"
                    )
                    val json = adapter.toJson(scannedProject)
                    val encoded = android.net.Uri.encode(json)
                    navController.navigate("studio?project=$encoded") {
                        // popUpTo("dashboard") without inclusive pops the scanner but keeps
                        // dashboard, so Back from studio returns to dashboard rather than
                        // reopening the scanner.
                        popUpTo("dashboard")
                    }
                },
                onLogout = {
                        navController.navigate("login") {
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }

        composable("ai_chat") {
            AIChatScreen(
                onBack = { navController.popBackStack() },
                onLogout = {
                        navController.navigate("login") {
                        // As with the other logout callbacks, clearing every entry means Back
                        // cannot leave the login screen.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }
    }
}
