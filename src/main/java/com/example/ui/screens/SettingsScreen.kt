/*
 * Builds the settings screen from one LazyColumn of cards and selectable rows, plus a message
 * banner and a sign-out dialog. The account fields live in MutableState objects that are passed,
 * not delegated, to the text fields and to the update functions. runUpdate collects each
 * function's report text and translates it into settingsMessage, which a LaunchedEffect clears
 * after a delay. Language and theme rows apply their choice at once and then sync it to the
 * profile in a coroutine. Because the list is wrapped in key(currentLanguage), picking a language
 * rebuilds every text, while the states declared above the key survive the rebuild.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SupabaseClient
import com.example.ui.theme.CrimsonColorScheme
import com.example.ui.theme.CyanColorScheme
import com.example.ui.theme.CyberpunkColorScheme
import com.example.ui.theme.EmeraldColorScheme
import com.example.ui.theme.LuxuryGoldColorScheme
import com.example.ui.theme.MidnightColorScheme
import com.example.ui.theme.PurpleColorScheme
import com.example.ui.theme.SunsetColorScheme
import com.example.ui.theme.ThemeState
import com.example.util.PrefsHelper
import com.example.util.TranslationHelper
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Language codes that TranslationHelper.t has a table for, with the English name of each; "en"
 * reads no table.
 */
private val settingsLanguages = listOf(
    "en" to "English",
    "ar" to "Arabic",
    "fr" to "French",
    "de" to "German",
    "ko" to "Korean",
    "zh" to "Chinese",
    "tr" to "Turkish",
    "es" to "Spanish"
)

/**
 * The eight theme keys NovaQRTheme knows, in the order of Theme.kt, each with the scheme whose
 * primary and secondary colours its swatch row shows.
 */
private val settingsThemes = listOf(
    "cyan" to CyanColorScheme,
    "purple" to PurpleColorScheme,
    "emerald" to EmeraldColorScheme,
    "sunset" to SunsetColorScheme,
    "crimson" to CrimsonColorScheme,
    "gold" to LuxuryGoldColorScheme,
    "cyberpunk" to CyberpunkColorScheme,
    "midnight" to MidnightColorScheme
)

/**
 * Account updates, language, theme, plan, legal links and sign-out. A message from any action
 * shows under the top bar for 3 s. The whole list is keyed on the chosen language, because
 * TranslationHelper.t reads the default locale only when it is called: changing the language
 * recomposes every text.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onUpgrade: () -> Unit,
    onNavigateToLegal: (Int) -> Unit
) {
    // The context serves the preferences, the locale configuration, the theme action and sign-out.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // The field states are plain MutableState holders rather than by-delegates, because
    // SettingsTextField and the update functions must read and write the same objects.
    val accountName = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // Each flag is set to true at the button's click, before its update is launched, and
    // SettingsButton disables itself and shows a spinner while the flag is true.
    val isLoadingName = remember { mutableStateOf(false) }
    val isLoadingEmail = remember { mutableStateOf(false) }
    val isLoadingPassword = remember { mutableStateOf(false) }
    val settingsMessage = remember { mutableStateOf<String?>(null) }
    // A saved code wins. With none saved, the device language is used, for example "fr". A device
    // language that is not in settingsLanguages, such as "it", leaves every language row
    // unchecked.
    var currentLanguage by remember {
        mutableStateOf(PrefsHelper.getLanguage(context) ?: Locale.getDefault().language)
    }
    // Only the Sign Out button sets this flag. Both dialog buttons and dismissal clear it.
    var showSignOutDialog by remember { mutableStateOf(false) }

    // Restarts with each new message, so every message gets its full 3 s.
    LaunchedEffect(settingsMessage.value) {
        // A null value restarts the effect but it does nothing. Setting the same text again leaves
        // the key equal, so the running timer is not restarted and that message gets less than a
        // full 3 s.
        if (settingsMessage.value != null) clearMessageAfterDelay(settingsMessage)
    }

    // The Update* functions report into a String state; its text is then shown as the message.
    val runUpdate: (suspend (MutableState<String>) -> Unit) -> Unit = { update ->
        scope.launch {
            // Each call gets its own report state, so two updates running at once cannot overwrite
            // each other's text before it is shown.
            val message = mutableStateOf("")
            update(message)
            // This runs only after the suspend update returns, so the banner shows its final
            // report. The update functions therefore write untranslated English keys.
            settingsMessage.value = TranslationHelper.t(message.value)
        }
    }

    // Applied as MainActivity applies the saved language at start, then saved and synced.
    val selectLanguage: (String) -> Unit = { langCode ->
        PrefsHelper.saveLanguage(context, langCode)
        val locale = Locale(langCode)
        Locale.setDefault(locale)
        val config = context.resources.configuration
        config.setLocale(locale)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        currentLanguage = langCode
        scope.launch { updateProfileLanguage(langCode) }
    }

    // ApplyThemeAction saves the key and sets ThemeState, which MainActivity's NovaQRTheme reads.
    val selectTheme: (String, String) -> Unit = { themeKey, themeLabel ->
        ApplyThemeAction(context, themeKey).invoke()
        settingsMessage.value = TranslationHelper.t("Theme applied") + ": " + themeLabel
        scope.launch { updateProfileTheme(themeKey) }
    }

    // The dialog sits outside the key block, so a language change does not rebuild it.
    if (showSignOutDialog) {
        AlertDialog(
            onDismissRequest = { showSignOutDialog = false },
            title = { Text(text = TranslationHelper.t("Sign Out"), fontWeight = FontWeight.Bold) },
            text = { Text(text = TranslationHelper.t("Are you sure you want to sign out?")) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showSignOutDialog = false
                        scope.launch {
                            // AppNavigation answers "logout" by opening login on a cleared stack.
                            SupabaseClient.signOut(context)
                            // signOut is awaited before navigation is triggered, so the session is
                            // ended before the login screen opens.
                            SupabaseClient.triggerNavigation("logout")
                        }
                    }
                ) {
                    Text(text = TranslationHelper.t("Log Out"), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showSignOutDialog = false }) {
                    Text(text = TranslationHelper.t("Cancel"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            },
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            titleContentColor = Color.White,
            textContentColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // When currentLanguage changes, everything inside this key is discarded and composed anew, so
    // each TranslationHelper.t call runs again. listState and the field states are remembered
    // outside the key, so scroll position and typed text survive.
    key(currentLanguage) {
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = { Text(TranslationHelper.t("Settings"), color = Color.White, fontWeight = FontWeight.Bold) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = MaterialTheme.colorScheme.background
                    )
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { innerPadding ->
            Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                // The banner sits above the LazyColumn, not inside it, so it stays visible
                // whatever the scroll position.
                settingsMessage.value?.let { message ->
                    Text(
                        text = message,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        fontSize = 13.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 4.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(MaterialTheme.colorScheme.primaryContainer)
                            .padding(12.dp)
                    )
                }

                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    item { SettingsSectionTitle(TranslationHelper.t("Account Settings")) }
                    item {
                        SettingsCard(TranslationHelper.t("Account Name")) {
                            SettingsTextField(accountName, TranslationHelper.t("New Account Name"))
                            // isNotBlank keeps the button disabled for an empty field or one
                            // holding only spaces.
                            SettingsButton(TranslationHelper.t("Update Name"), isLoadingName.value, accountName.value.isNotBlank()) {
                                // The flag is set synchronously, before the coroutine starts, so
                                // the button disables on the next frame and a quick second tap
                                // cannot launch a second update.
                                isLoadingName.value = true
                                runUpdate { updateAccountName(accountName, it, isLoadingName) }
                            }
                        }
                    }
                    item {
                        SettingsCard(TranslationHelper.t("Change Email")) {
                            SettingsTextField(email, TranslationHelper.t("New Email Address"))
                            // Enabled under the same non-blank rule as the name. The address is
                            // sent without local format checks.
                            SettingsButton(TranslationHelper.t("Update Email"), isLoadingEmail.value, email.value.isNotBlank()) {
                                isLoadingEmail.value = true
                                runUpdate { updateEmail(email, it, isLoadingEmail) }
                            }
                        }
                    }

                    item { SettingsSectionTitle(TranslationHelper.t("Security")) }
                    item {
                        SettingsCard(TranslationHelper.t("Change Password")) {
                            SettingsTextField(password, TranslationHelper.t("Password"), isPassword = true)
                            SettingsTextField(confirmPassword, TranslationHelper.t("Confirm New Password"), isPassword = true)
                            // Unlike the name and email buttons, this one uses isNotEmpty, so a
                            // password made only of spaces enables it.
                            SettingsButton(TranslationHelper.t("Update Password"), isLoadingPassword.value, password.value.isNotEmpty()) {
                                // Refused here, before anything is sent.
                                if (password.value != confirmPassword.value) {
                                    // A mismatch never sets the loading flag, so the button stays
                                    // usable and the user can correct the fields right away.
                                    settingsMessage.value = TranslationHelper.t("Passwords do not match.")
                                } else {
                                    isLoadingPassword.value = true
                                    // Both fields are passed on, so updatePassword can read the
                                    // confirmation as well.
                                    runUpdate { updatePassword(password, it, confirmPassword, isLoadingPassword) }
                                }
                            }
                        }
                    }

                    item { SettingsSectionTitle(TranslationHelper.t("Preferences")) }
                    item { SettingsSubTitle(TranslationHelper.t("Language")) }
                    // The expanded form of items(list, key = …): an index-based key and content type.
                    items(
                        count = settingsLanguages.size,
                        key = SettingsItemsKeyLambda({ (it as Pair<*, *>).first }, settingsLanguages) as (Int) -> Any,
                        contentType = SettingsItemsContentTypeLambda(SettingsItemsNullLambda, settingsLanguages)
                    ) { index ->
                        val (langCode, langName) = settingsLanguages[index]
                        // The selection follows the screen's own currentLanguage state, which
                        // selectLanguage sets, rather than the live Locale.
                        val isSelected = currentLanguage == langCode
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainer)
                                .clickable { selectLanguage(langCode) }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // The English name serves as the lookup key, so in French the "German"
                            // row shows the French table's entry for "German".
                            Text(
                                text = TranslationHelper.t(langName),
                                color = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer else Color.White,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                            if (isSelected) {
                                Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.onPrimaryContainer, modifier = Modifier.size(18.dp))
                            }
                        }
                    }

                    item { SettingsSubTitle(TranslationHelper.t("Theme")) }
                    items(
                        count = settingsThemes.size,
                        key = SettingsItemsKeyLambda({ (it as Pair<*, *>).first }, settingsThemes) as (Int) -> Any,
                        contentType = SettingsItemsContentTypeLambda(SettingsItemsNullLambda, settingsThemes)
                    ) { index ->
                        val (themeKey, scheme) = settingsThemes[index]
                        // The match ignores case, so a stored "Cyan" still checks the "cyan" row.
                        // ThemeState is read during composition, so a change to it recomposes
                        // these rows.
                        val isSelected = ThemeState.currentTheme.value.equals(themeKey, ignoreCase = true)
                        // The label is the key with its first letter upper-cased, so "cyberpunk"
                        // becomes "Cyberpunk". It is not translated, so the banner reads, for
                        // example, "Theme applied: Cyberpunk" with only the prefix localised.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainer)
                                .clickable(onClick = ThemeSelectAction(selectTheme, themeKey, themeKey.replaceFirstChar { it.uppercase() }))
                        ) {
                            // The swatch shows the scheme's primary and secondary colours, not the
                            // colours of the theme currently in use.
                            ThemeSwatchRow(scheme.primary, scheme.secondary, themeKey, isSelected)
                        }
                    }

                    item { SettingsSectionTitle(TranslationHelper.t("Notifications")) }
                    item {
                        SettingsCard(null) {
                            Text(TranslationHelper.t("No active notifications"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                        }
                    }

                    item { SettingsSectionTitle(TranslationHelper.t("Current Plan")) }
                    item {
                        // Only "pro", in any case, counts as Pro. Any other plan value, including
                        // an empty one, shows the free label and the upgrade button.
                        val isPro = SupabaseClient.currentPlan.equals("pro", ignoreCase = true)
                        SettingsCard(null) {
                            Text(
                                text = if (isPro) TranslationHelper.t("Pro Plan (Full Access)") else TranslationHelper.t("Guest / Free"),
                                color = if (isPro) MaterialTheme.colorScheme.primary else Color.White,
                                fontWeight = FontWeight.Bold
                            )
                            if (!isPro) {
                                Button(
                                    onClick = onUpgrade,
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = MaterialTheme.colorScheme.primary,
                                        contentColor = MaterialTheme.colorScheme.onPrimary
                                    )
                                ) {
                                    Text(TranslationHelper.t("Upgrade to Pro"), fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }

                    item { SettingsSectionTitle(TranslationHelper.t("Legal & Policies")) }
                    item {
                        // The index is LegalPoliciesScreen's tab for that document.
                        SettingsCard(null) {
                            // The titles double as translation keys. Their positions 0 to 3 are
                            // passed as the tab index, so reordering this list changes which tab
                            // each row opens.
                            listOf("Terms of Service", "Use Policy", "Refund Policy", "License Terms").forEachIndexed { tabIndex, title ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { onNavigateToLegal(tabIndex) }
                                        .padding(vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(TranslationHelper.t(title), color = Color.White, fontSize = 14.sp)
                                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                        }
                    }

                    // This button only opens the confirmation dialog; signing out happens in the
                    // dialog's confirm action.
                    item {
                        Button(
                            onClick = { showSignOutDialog = true },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.errorContainer,
                                contentColor = MaterialTheme.colorScheme.onErrorContainer
                            )
                        ) {
                            Text(TranslationHelper.t("Sign Out"), fontWeight = FontWeight.Bold)
                        }
                        // The spacer is part of the last item, so the bottom of the list keeps a
                        // 32 dp gap below the button.
                        Spacer(Modifier.height(32.dp))
                    }
                }
            }
        }
    }
}

/**
 * Section headings add 8 dp above themselves, on top of the list's 12 dp item spacing, to set
 * groups apart.
 */
@Composable
private fun SettingsSectionTitle(title: String) {
    Text(
        text = title,
        color = MaterialTheme.colorScheme.primary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 8.dp)
    )
}

/**
 * A smaller, muted bold label that heads the language and theme row groups.
 */
@Composable
private fun SettingsSubTitle(title: String) {
    Text(text = title, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, fontWeight = FontWeight.Bold)
}

/**
 * A rounded surfaceContainer card; a null title leaves only the content.
 */
@Composable
private fun SettingsCard(title: String?, content: @Composable ColumnScope.() -> Unit) {
    // The 16 dp padding is applied after clip and background, so it falls inside the coloured
    // card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The 10 dp spacing applies between the title and the first content child as well.
        if (title != null) {
            Text(text = title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp)
        }
        content()
    }
}

/**
 * Every keystroke is written into the shared state, so the button's enabled check and the update
 * functions always see the current text.
 */
@Composable
private fun SettingsTextField(state: MutableState<String>, label: String, isPassword: Boolean = false) {
    // singleLine keeps Enter from adding a newline. For a password field, the transformation masks
    // only the display, and the state still holds plain text.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Shows a spinner instead of the label while its update runs, and is disabled meanwhile.
 */
@Composable
private fun SettingsButton(text: String, isLoading: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // A loading flag disables the button even when its field is valid, so repeated taps wait for
    // the update to finish.
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary
        )
    ) {
        // The 18 dp spinner roughly matches the label's height, so the button keeps its size while
        // loading.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
        } else {
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}
