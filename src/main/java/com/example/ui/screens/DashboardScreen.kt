/*
 * Hosts the signed-in dashboard as one stateful composable and three stateless pieces it draws
 * with: tool tiles, saved-project rows and a guest prompt. DashboardScreen owns all state (tab
 * index, plan, profile map, project list, pending delete, sign-out flag), and a local refresh
 * fills the server-backed parts whenever the lifecycle observer sees ON_RESUME. Rows report taps
 * upward as plain callbacks. A favourite toggle runs the tab's own toggle function and then
 * refresh. A delete is parked as a suspend lambda until the confirmation dialog runs it and
 * refreshes. Every move to another screen leaves through the navigation callbacks passed in.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.SavedQrRemote
import com.example.data.SupabaseClient
import com.example.ui.components.QrPreviewRenderer
import com.example.util.TranslationHelper
import com.example.utils.QrStyleConverter
import kotlinx.coroutines.launch

/**
 * The signed-in home, in three tabs chosen from the bottom bar: Home (create, tools and the most
 * recent projects), History (every saved project) and Profile (account, plan, sign out). The
 * profile and the saved projects come from the server and are fetched again each time the screen
 * resumes, so a project saved in the studio is listed on return. A guest has no cloud rows: the
 * lists show the guest-mode prompt instead, and its button goes to login through onLogout.
 */
@Composable
fun DashboardScreen(
    onOpenProject: (String) -> Unit,
    onSettingsClick: () -> Unit,
    onNewProject: () -> Unit,
    onScanClick: () -> Unit,
    onLogout: () -> Unit,
    onNavigateToPlans: () -> Unit,
    onNavigateToAIChat: () -> Unit,
    onNavigateToCardBuilder: () -> Unit
) {
    // Passed to loadUserProfile so it can reach resources or storage outside composition.
    val context = LocalContext.current
    // Tied to this composition: leaving the screen cancels any refresh, toggle or delete still
    // running in it.
    val scope = rememberCoroutineScope()
    // Read once per composition for the layout. refresh checks SupabaseClient.isGuest again
    // itself, because it runs later from the observer, when this captured value may be stale.
    val isGuest = SupabaseClient.isGuest
    // Index 0 is Home, 1 History, 2 Profile. Kept with remember, not rememberSaveable, so the
    // choice is lost on a configuration change or when this screen leaves composition, and it
    // starts again at Home.
    var selectedTab by remember { mutableIntStateOf(0) }
    // loadUserProfile fills these two; the plan starts from the one MainActivity restored.
    val userPlan = remember { mutableStateOf(SupabaseClient.currentPlan) }
    // Read only by the Profile tab through the keys full_name and email; while it is null both
    // lines show as empty text.
    val userProfile = remember { mutableStateOf<Map<String, Any?>?>(null) }
    // Empty until the first refresh finishes, so both lists start with no rows, not a loading
    // state.
    var savedQrs by remember { mutableStateOf<List<SavedQrRemote>>(emptyList()) }
    // The delete waiting for its confirmation, already bound to the tab's own delete function.
    var pendingDelete by remember { mutableStateOf<(suspend () -> Unit)?>(null) }
    // Only the Profile tab's sign-out button sets this; onLogout runs only from the dialog's Yes.
    var showSignOutDialog by remember { mutableStateOf(false) }

    // The server orders the rows newest first. A failed fetch keeps the list already shown.
    suspend fun refresh() {
        // A guest has no server rows, so this skips both the profile call and the list fetch, and
        // the state keeps its initial values.
        if (SupabaseClient.isGuest) return
        // Runs before the list fetch and completes first, so profile and plan can change before
        // the rows do.
        loadUserProfile(context, userPlan, userProfile)
        try {
            // Writing this state makes both list tabs recompose; each row's style is parsed again
            // only if its styleJson changed.
            savedQrs = SupabaseClient.db.getSavedQrs()
        } catch (e: Exception) {
        }
    }

    // Adding the observer to a resumed lifecycle replays ON_RESUME, so this also does the first
    // load. Returning from another route resumes this entry again and reloads.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner: if a different owner is supplied, the old effect is disposed and a fresh
    // observer is added to the new one.
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME is acted on; pause, stop and the other events are ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Each resume starts its own coroutine. Earlier ones are not cancelled, so two
                // refreshes can overlap and the one that finishes last sets the list.
                scope.launch { refresh() }
            }
        }
        // Must come before the disposal result below, which the effect returns as its last
        // expression.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Whatever this result does on disposal runs when the owner key changes or the screen
        // leaves composition.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // The studio route takes the project in the same JSON form the scanner route builds.
    val openProject: (SavedQrRemote) -> Unit = { project ->
        onOpenProject(SupabaseClient.moshi.adapter(SavedQrRemote::class.java).toJson(project))
    }

    // The dialog exists only while a delete is pending; dismissing or answering it sets
    // pendingDelete back to null.
    pendingDelete?.let { deleteAction ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text(text = TranslationHelper.t("Delete"), fontWeight = FontWeight.Bold) },
            text = { Text(text = TranslationHelper.t("Are you sure you want to delete this QR code?")) },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete = null
                    scope.launch {
                        // The lambda was captured in deleteAction before pendingDelete was
                        // cleared, so clearing the state first stops a second tap from queueing
                        // the same delete twice.
                        deleteAction()
                        // Reloads so the deleted row disappears. If deleteAction throws, this line
                        // is skipped and the row stays until the next resume.
                        refresh()
                    }
                }) {
                    // Shown in the error colour because this answer removes data; the sign-out
                    // dialog uses primary for its Yes.
                    Text(text = TranslationHelper.t("Yes"), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) {
                    // Both No and tapping outside only clear the pending delete, so nothing is
                    // sent to the server.
                    Text(text = TranslationHelper.t("No"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            },
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            titleContentColor = Color.White,
            textContentColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // Drawn above the Scaffold's content whenever the flag is true, whichever tab is selected.
    if (showSignOutDialog) {
        // Closing the dialog before onLogout keeps it from showing again if this screen is
        // recomposed during navigation.
        AlertDialog(
            onDismissRequest = { showSignOutDialog = false },
            title = { Text(text = TranslationHelper.t("Sign Out"), fontWeight = FontWeight.Bold) },
            text = { Text(text = TranslationHelper.t("Are you sure you want to sign out?")) },
            confirmButton = {
                TextButton(onClick = {
                    showSignOutDialog = false
                    onLogout()
                }) {
                    // Primary, not error, colour: signing out loses no data here.
                    Text(text = TranslationHelper.t("Yes"), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showSignOutDialog = false }) {
                    // Declining only hides the dialog; the session is untouched.
                    Text(text = TranslationHelper.t("No"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            },
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            titleContentColor = Color.White,
            textContentColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // Each position must match a branch of the when below.
    val tabs = listOf(
        TranslationHelper.t("Home") to Icons.Filled.Home,
        TranslationHelper.t("History") to Icons.Filled.History,
        TranslationHelper.t("Profile") to Icons.Filled.Person
    )

    // innerPadding reserves room for the bottom bar so the last list rows are not hidden under it.
    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = MaterialTheme.colorScheme.surfaceContainer) {
                // Destructures each label-to-icon pair. The index is both the selected test and
                // the value stored on click, so order alone links a tab to its branch.
                tabs.forEachIndexed { index, (label, icon) ->
                    NavigationBarItem(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(text = label, fontSize = 12.sp) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = MaterialTheme.colorScheme.primary,
                            selectedTextColor = MaterialTheme.colorScheme.primary,
                            indicatorColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f),
                            unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.5f),
                            MaterialTheme.colorScheme.background
                        )
                    )
                )
        ) {
            // Only 0, 1 and 2 have branches; any other index would leave the area blank.
            when (selectedTab) {
                // Home: the five newest projects, with the home pair of toggle and delete.
                0 -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Header row; the weighted title takes all width left over after the settings
                    // icon.
                    item {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = TranslationHelper.t("NovaQR"),
                                color = Color.White,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(1f)
                            )
                            // Same settings callback as the Profile tab's Account Settings button.
                            IconButton(onClick = onSettingsClick) {
                                Icon(Icons.Filled.Settings, TranslationHelper.t("Settings"), tint = MaterialTheme.colorScheme.primary)
                            }
                        }
                    }
                    // The main action at a fixed 56dp height, full width.
                    item {
                        // Starts a blank project through onNewProject; opening an existing one
                        // goes through openProject instead.
                        Button(
                            onClick = onNewProject,
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                        ) {
                            // Decorative icon, so contentDescription is null and screen readers
                            // read only the text.
                            Icon(Icons.Filled.Add, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimary)
                            // 8dp between icon and label, the same gap the other icon buttons here
                            // use.
                            Spacer(Modifier.width(8.dp))
                            // The label is passed through TranslationHelper like every visible
                            // string on this screen.
                            Text(TranslationHelper.t("Create New QR"), color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
                        }
                    }
                    // The three tiles get equal weight, so each takes a third of the row whatever
                    // its label length.
                    item {
                        // 12dp matches the list's own spacing between items.
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Each tile only forwards its callback; the tile has no state of its
                            // own.
                            DashboardToolCard(TranslationHelper.t("Scanner"), Icons.Filled.CameraAlt, onScanClick, Modifier.weight(1f))
                            // Goes to the assistant through onNavigateToAIChat.
                            DashboardToolCard(TranslationHelper.t("AI Chat"), Icons.Filled.SmartToy, onNavigateToAIChat, Modifier.weight(1f))
                            // Goes to the card builder through onNavigateToCardBuilder.
                            DashboardToolCard(TranslationHelper.t("Card Builder"), Icons.Filled.Badge, onNavigateToCardBuilder, Modifier.weight(1f))
                        }
                    }
                    // Reads userPlan.value, so this label changes as soon as loadUserProfile
                    // updates the plan.
                    item {
                        // Pro members reach the same plans screen to manage what they have.
                        val planLabel = if (userPlan.value == "pro") "Manage Subscription" else "Upgrade to Pro"
                        // Both labels lead to the same plans route; only the wording differs.
                        OutlinedButton(
                            onClick = onNavigateToPlans,
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.5f))
                        ) {
                            // Decorative star; the text carries the meaning.
                            Icon(Icons.Filled.Star, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                            // Same 8dp icon gap as the create button.
                            Spacer(Modifier.width(8.dp))
                            // Translated at draw time from the key chosen above.
                            Text(TranslationHelper.t(planLabel), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                        }
                    }
                    // Section heading; the rows below are the newest saved projects, or the guest
                    // prompt.
                    item {
                        // Plain heading with no action attached.
                        Text(TranslationHelper.t("Recent Scans & Creations"), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                    // Uses the composition-time guest flag, so a guest sees the prompt and never
                    // an empty list.
                    if (isGuest) {
                        // The prompt's login button calls onLogout, leaving the guest session
                        // without a confirmation dialog.
                        item { GuestModeCard(onLogout) }
                    } else {
                        // take(5) shows the first five rows of the server's newest-first order; a
                        // shorter list shows all it has. Tapping delete only stores the lambda,
                        // and the dialog runs it.
                        items(savedQrs.take(5)) { project ->
                            SavedQrItem(
                                project = project,
                                onOpen = { openProject(project) },
                                onToggleFavorite = { scope.launch { toggleFavoriteFromHome(project); refresh() } },
                                onDelete = { pendingDelete = { deleteQrFromHome(project) } }
                            )
                        }
                    }
                }
                // History: every project, with the history pair of toggle and delete.
                1 -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Heading only; this tab has no create button or tools.
                    item {
                        // Same 24sp bold style as the Home title.
                        Text(TranslationHelper.t("History"), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    }
                    // Same guest gate as Home, so a guest sees one prompt and no rows.
                    if (isGuest) {
                        // Same onLogout callback as the Home prompt.
                        item { GuestModeCard(onLogout) }
                    } else {
                        // The whole list, not capped like Home, and drawn lazily, so long
                        // histories compose only the visible rows.
                        items(savedQrs) { project ->
                            SavedQrItem(
                                project = project,
                                onOpen = { openProject(project) },
                                onToggleFavorite = { scope.launch { toggleFavoriteFromHistory(project); refresh() } },
                                onDelete = { pendingDelete = { deleteQrFromHistory(project) } }
                            )
                        }
                    }
                }
                // Profile: who is signed in and on which plan, or the guest state.
                2 -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Read once here so both text lines below use the same snapshot of the map.
                    val profile = userProfile.value
                    // Fixed 88dp avatar circle; no profile photo is read, so every user gets the
                    // same icon.
                    Box(
                        modifier = Modifier.size(88.dp).background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // Decorative; the name line below identifies the user.
                        Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.primary)
                    }
                    // Space between the avatar and the name.
                    Spacer(Modifier.height(16.dp))
                    // The as? String cast turns a missing or non-text value into an empty line
                    // instead of throwing.
                    Text(
                        text = if (isGuest) TranslationHelper.t("Guest User") else (profile?.get("full_name") as? String).orEmpty(),
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Same rule for the email: a missing or non-text value shows nothing.
                    Text(
                        text = if (isGuest) TranslationHelper.t("Unregistered") else (profile?.get("email") as? String).orEmpty(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp
                    )
                    // Space between the identity lines and the plan badge.
                    Spacer(Modifier.height(12.dp))
                    // The guest case is tested first, so a guest always reads Guest / Free
                    // whatever userPlan holds; any plan other than "pro" counts as free.
                    val badge = when {
                        isGuest -> "Guest / Free"
                        userPlan.value == "pro" -> "PRO MEMBER"
                        else -> "FREE MEMBER"
                    }
                    // The badge text is the translation key, so the three literals above must
                    // exist as keys.
                    Text(
                        text = TranslationHelper.t(badge),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier
                            .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp))
                            .padding(horizontal = 12.dp, vertical = 4.dp)
                    )
                    // Space before the action buttons.
                    Spacer(Modifier.height(32.dp))
                    // A guest gets only the login button; settings and sign-out are not offered.
                    if (isGuest) {
                        // Calls onLogout directly, without the sign-out dialog.
                        Button(onClick = onLogout, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                            // Same wording as the guest prompt card.
                            Text(TranslationHelper.t("Register / Log In"), fontWeight = FontWeight.Bold)
                        }
                    } else {
                        // Hidden for "pro"; every other plan value shows the upgrade button.
                        if (userPlan.value != "pro") {
                            // Same plans callback the Home tab's outlined button uses.
                            Button(onClick = onNavigateToPlans, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                                // Bold label, like the other primary buttons.
                                Text(TranslationHelper.t("Upgrade to Pro"), fontWeight = FontWeight.Bold)
                            }
                            // Lives inside the plan check, so the gap goes away with the button.
                            Spacer(Modifier.height(12.dp))
                        }
                        // Same settings callback as the Home header icon.
                        OutlinedButton(onClick = onSettingsClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                            // Decorative; the text names the action.
                            Icon(Icons.Filled.Settings, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                            // Same 8dp icon gap as the other buttons.
                            Spacer(Modifier.width(8.dp))
                            // Labelled as account settings here, though it calls the same
                            // onSettingsClick.
                            Text(TranslationHelper.t("Account Settings"), color = MaterialTheme.colorScheme.primary)
                        }
                        // Space before the sign-out button.
                        Spacer(Modifier.height(12.dp))
                        // Only sets the flag; onLogout runs from the dialog's Yes.
                        OutlinedButton(
                            onClick = { showSignOutDialog = true },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.6f))
                        ) {
                            // Auto-mirrored icon, so it flips in right-to-left layouts.
                            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null, tint = MaterialTheme.colorScheme.error)
                            // Same 8dp gap before the label.
                            Spacer(Modifier.width(8.dp))
                            // Error colour marks sign-out as leaving the session.
                            Text(TranslationHelper.t("Sign Out"), color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One square entry of the tools row: a tinted icon over its label.
 */
@Composable
private fun DashboardToolCard(label: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Passing onClick to Card makes the whole tile one touch target with Material ripple.
    Card(
        onClick = onClick,
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        // The horizontal padding leaves room at the edges when tiles are narrow.
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp, horizontal = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Decorative icon; the label gives the meaning.
            Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = MaterialTheme.colorScheme.primary)
            // Gap between icon and label.
            Spacer(Modifier.height(8.dp))
            // One line only: a long translated label is cut at the tile's width, not wrapped.
            Text(label, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1)
        }
    }
}

/**
 * One saved project: its code drawn in its own style, the title and content, a favourite toggle
 * and a delete button. Tapping the row opens the project.
 */
@Composable
private fun SavedQrItem(
    project: SavedQrRemote,
    onOpen: () -> Unit,
    onToggleFavorite: () -> Unit,
    onDelete: () -> Unit
) {
    // Keyed on styleJson, so the JSON is parsed again only when that string changes, not on every
    // recomposition or favourite flip.
    val style = remember(project.styleJson) { QrStyleConverter.fromJson(project.styleJson) }
    // The card's onClick opens the project; the two icon buttons take their own taps, so they do
    // not also open it.
    Card(
        onClick = onOpen,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        // Padding is set on the Row, so the card edge and content are spaced evenly.
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Drawn live from the content and parsed style at 56dp, not read from a stored image.
            QrPreviewRenderer(text = project.content, style = style, modifier = Modifier.size(56.dp))
            Spacer(Modifier.width(12.dp))
            // The weight lets the text column shrink so both buttons always keep their room.
            Column(modifier = Modifier.weight(1f)) {
                // Cut to one line with an ellipsis so every row has the same height.
                Text(project.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The raw content, also held to one line.
                Text(project.content, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The new checked value is dropped. The icon follows only project.isFavorite, so it
            // changes once the parent's refresh brings back the updated row.
            IconToggleButton(checked = project.isFavorite, onCheckedChange = { onToggleFavorite() }) {
                // Filled heart when marked, outline when not.
                Icon(
                    if (project.isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = TranslationHelper.t("Favorite"),
                    tint = if (project.isFavorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Only reports the tap; the parent decides whether to delete, here after a dialog.
            IconButton(onClick = onDelete) {
                // Error tint marks the destructive action.
                Icon(Icons.Filled.Delete, contentDescription = TranslationHelper.t("Delete"), tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/**
 * Shown to a guest where a cloud feature would be; the button leaves the guest session for login.
 */
@Composable
private fun GuestModeCard(onLogin: () -> Unit) {
    // Used in place of the lists on both list tabs, so it fills their width.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
    ) {
        // Centred column of lock icon, title, explanation and button.
        Column(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Decorative lock; the title states the mode.
            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(32.dp), tint = MaterialTheme.colorScheme.primary)
            // Gap under the icon.
            Spacer(Modifier.height(8.dp))
            // Title line.
            Text(TranslationHelper.t("Guest Mode"), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Small gap before the explanation.
            Spacer(Modifier.height(4.dp))
            // Centred text, so wrapped lines stay balanced.
            Text(
                TranslationHelper.t("To use this feature, please register for an account or log in."),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
            // Space before the button.
            Spacer(Modifier.height(12.dp))
            // onLogin is whatever the caller passes; this screen passes onLogout.
            Button(onClick = onLogin, shape = RoundedCornerShape(12.dp)) {
                // Same wording as the Profile tab's guest button.
                Text(TranslationHelper.t("Register / Log In"), fontWeight = FontWeight.Bold)
            }
        }
    }
}
