/*
 * Holds one QR project in a single QrConfiguration state, with its content, type and style, and
 * edits it by replacing that state with modified copies. QrPreviewRenderer redraws from that state
 * on every change. The Generate, Share, Save and Batch buttons hand the state holders and dialog
 * flags to action objects that are built and invoked inside each click. Five boolean states decide
 * which dialog is drawn after the Scaffold. An opened project is decoded from JSON once and seeds
 * the configuration, the project id and the title.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SavedQrRemote
import com.example.data.SupabaseClient
import com.example.model.EyeStyle
import com.example.model.PatternStyle
import com.example.model.PresetLogo
import com.example.model.QrConfiguration
import com.example.model.QrStyle
import com.example.model.QrType
import com.example.ui.components.QrPreviewRenderer
import com.example.util.TranslationHelper
import com.example.utils.QRCodeGenerator
import com.example.utils.QrStyleConverter
import kotlinx.coroutines.launch

/**
 * Colours offered for the foreground and the gradient; the background row puts Transparent (the
 * QrStyle default) first.
 */
private val studioPalette = listOf(
    Color.Black, Color.White, Color(0xFF0284C7), Color(0xFF7C3AED),
    Color(0xFF059669), Color(0xFFDC2626), Color(0xFFF59E0B), Color(0xFFDB2777)
)

/**
 * The QR studio. initialProjectJson is a SavedQrRemote as JSON (from the dashboard or the
 * scanner); null starts a new project from the QrConfiguration defaults. An opened project keeps
 * its id, so saving it updates the server row instead of inserting a new one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QrStudioScreen(
    initialProjectJson: String?,
    onBack: () -> Unit,
    onLogout: () -> Unit,
    onNavigateToCardBuilder: () -> Unit
) {
    // The context is used for the toast, the gallery save and the SVG share, and is passed into
    // every action object.
    val context = LocalContext.current
    // Save and batch work is launched in this scope, which is tied to the composition, so a
    // coroutine still running is cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()

    // Unreadable JSON opens a new project. An unknown typeName falls back to TEXT, and
    // QrStyleConverter already falls back to the default style.
    val initialProject = remember(initialProjectJson) {
        // This block is keyed on initialProjectJson, so the JSON is decoded again only when that
        // string changes. fromJson can also return null without throwing, and that too leads to a
        // new project.
        initialProjectJson?.let { json ->
            runCatching { SupabaseClient.moshi.adapter(SavedQrRemote::class.java).fromJson(json) }.getOrNull()
        }
    }
    // All edits go through this single state holder, and each edit writes a copy. For example, a
    // typeName of "wifi" is uppercased to "WIFI" and gives QrType.WIFI, while "foo" makes valueOf
    // throw and gives TEXT.
    val qrConfigState = remember {
        mutableStateOf(
            initialProject?.let {
                QrConfiguration(
                    content = it.content,
                    qrType = runCatching { QrType.valueOf(it.typeName.uppercase()) }.getOrDefault(QrType.TEXT),
                    style = QrStyleConverter.fromJson(it.styleJson)
                )
            } ?: QrConfiguration()
        )
    }
    // Null for a new project. It is passed as a holder to SaveProjectAction together with the
    // title and config.
    val projectIdState = remember { mutableStateOf(initialProject?.id) }
    // Prefilled from an opened project and empty otherwise. The Save dialog's confirm button stays
    // disabled while this is blank.
    val projectTitleState = remember { mutableStateOf(initialProject?.title ?: "") }
    // Stays null until something writes it. The export dialog reads it, and a null value gives the
    // failure title with only Cancel.
    val qrBitmapState = remember { mutableStateOf<Bitmap?>(null) }
    // These dialog flags are kept as MutableState objects rather than delegated vars so they can
    // be handed to the action objects, which take the holders themselves.
    val showSaveDialogState = remember { mutableStateOf(false) }
    val showExportDialogState = remember { mutableStateOf(false) }
    val showPlanLimitDialogState = remember { mutableStateOf(false) }
    val showBatchDialogState = remember { mutableStateOf(false) }
    // Unlike the flags above, this one is only read and written inside this function, so a
    // delegated var is enough.
    var showGuestDialog by remember { mutableStateOf(false) }
    // The text is split into lines only when Generate is pressed in the batch dialog.
    var batchText by remember { mutableStateOf("") }
    // QrContentInput's WIFI, CALENDAR and VCARD forms start empty and emit their empty form as soon
    // as they are shown. For an opened project that first emission is dropped, so the restored
    // content stays until the user edits the form or picks another type.
    var skipFormReset by remember {
        // For example, an opened WIFI project gives true and an opened TEXT project gives false. A
        // new project always gives false.
        mutableStateOf(initialProject != null && qrConfigState.value.qrType in listOf(QrType.WIFI, QrType.CALENDAR, QrType.VCARD))
    }

    // These values are snapshots for the current composition. Callbacks that run later read
    // qrConfigState.value instead, so two quick edits do not overwrite each other.
    val config = qrConfigState.value
    val style = config.style
    // Applies change to the latest style and writes back the whole configuration with the new
    // style.
    fun updateStyle(change: (QrStyle) -> QrStyle) {
        qrConfigState.value = qrConfigState.value.copy(style = change(qrConfigState.value.style))
    }

    // GetContent passes null when the picker is cancelled, and then the style stays as it was. A
    // picked URI is stored as a string in the style.
    val logoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) updateStyle { it.copy(customLogoUri = uri.toString()) }
    }
    // Works the same way as the logo picker but fills customBackgroundUri.
    val backgroundPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) updateStyle { it.copy(customBackgroundUri = uri.toString()) }
    }

    // The top bar holds Back on the left and the business-card builder on the right. The body
    // scrolls vertically, with 20.dp side padding on top of the Scaffold's inner padding.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(TranslationHelper.t("QR Studio"), color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
                    }
                },
                actions = {
                    IconButton(onClick = onNavigateToCardBuilder) {
                        Icon(Icons.Default.Badge, TranslationHelper.t("Business Card Builder"), tint = MaterialTheme.colorScheme.primary)
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // Live preview: redrawn from the current content and style on every change.
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                // The size is fixed at 220.dp whatever the screen width.
                QrPreviewRenderer(text = config.content, style = style, modifier = Modifier.size(220.dp))
            }

            StudioSectionTitle(TranslationHelper.t("Select a QR Type"))
            // The chip for config.qrType is shown as selected. Labels pass each type's label
            // through TranslationHelper.t.
            ChipRow(QrType.entries, config.qrType, { TranslationHelper.t(it.label) }) { type ->
                // A new type starts with empty content, since each type frames its content
                // differently.
                skipFormReset = false
                // Tapping the chip of the current type changes nothing, so its content is kept.
                // skipFormReset is cleared first so that the new form's first emission is applied.
                if (type != qrConfigState.value.qrType) qrConfigState.value = qrConfigState.value.copy(qrType = type, content = "")
            }
            Spacer(Modifier.height(12.dp))
            // For an opened WIFI project, the form's first empty emission only resets
            // skipFormReset and is dropped. Every later emission replaces the content.
            QrContentInput(qrType = config.qrType, content = config.content) { newContent ->
                if (skipFormReset) skipFormReset = false
                else qrConfigState.value = qrConfigState.value.copy(content = newContent)
            }

            StudioSectionTitle(TranslationHelper.t("Style"))
            StudioLabel(TranslationHelper.t("Color"))
            // The tag prefixes fg, bg, g1 and g2 keep swatch tags unique across the four rows,
            // which share the same colours.
            ColorSwatchRow(studioPalette, style.foregroundColor, "fg") { c -> updateStyle { it.copy(foregroundColor = c) } }
            StudioLabel(TranslationHelper.t("Background"))
            // Nine swatches: Transparent followed by the eight palette colours. Transparent's ARGB
            // is 0, so its tag is "bg-0".
            ColorSwatchRow(listOf(Color.Transparent) + studioPalette, style.backgroundColor, "bg") { c -> updateStyle { it.copy(backgroundColor = c) } }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                StudioLabel(TranslationHelper.t("Gradient"), Modifier.weight(1f))
                // Turning the gradient off only flips the flag. gradientColor1 and gradientColor2
                // stay in the style and come back when it is turned on again.
                Switch(checked = style.useGradient, onCheckedChange = { on -> updateStyle { it.copy(useGradient = on) } })
            }
            // The two gradient rows are shown only while the gradient is on.
            if (style.useGradient) {
                ColorSwatchRow(studioPalette, style.gradientColor1, "g1") { c -> updateStyle { it.copy(gradientColor1 = c) } }
                Spacer(Modifier.height(8.dp))
                ColorSwatchRow(studioPalette, style.gradientColor2, "g2") { c -> updateStyle { it.copy(gradientColor2 = c) } }
            }
            StudioLabel(TranslationHelper.t("Pattern"))
            ChipRow(PatternStyle.entries, style.patternStyle, { TranslationHelper.t(it.label) }) { p -> updateStyle { it.copy(patternStyle = p) } }
            StudioLabel(TranslationHelper.t("Eye Style"))
            ChipRow(EyeStyle.entries, style.eyeStyle, { TranslationHelper.t(it.label) }) { e -> updateStyle { it.copy(eyeStyle = e) } }

            // While a custom logo is set, no preset chip shows as selected, because the custom
            // logo is the one drawn.
            StudioSectionTitle(TranslationHelper.t("Logo"))
            // Picking a preset drops a custom logo, which would otherwise take precedence.
            ChipRow(PresetLogo.entries, if (style.customLogoUri != null) null else style.presetLogo, { TranslationHelper.t(it.label) }) { l ->
                updateStyle { it.copy(presetLogo = l, customLogoUri = null) }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { logoPicker.launch("image/*") }, modifier = Modifier.weight(1f)) {
                    Text(TranslationHelper.t("Upload Logo"), fontSize = 13.sp)
                }
                OutlinedButton(onClick = { backgroundPicker.launch("image/*") }, modifier = Modifier.weight(1f)) {
                    Text(TranslationHelper.t("Upload Background"), fontSize = 13.sp)
                }
            }
            // The button appears once either image is set, and it clears both at once.
            if (style.customLogoUri != null || style.customBackgroundUri != null) {
                TextButton(onClick = { updateStyle { it.copy(customLogoUri = null, customBackgroundUri = null) } }) {
                    Text(TranslationHelper.t("Remove Custom Images"), color = MaterialTheme.colorScheme.error)
                }
            }

            Spacer(Modifier.height(20.dp))
            // A new ExportQrAction is built and invoked on each click with the configuration,
            // bitmap and dialog holders. The export dialog below shows whatever qrBitmapState
            // holds.
            Button(
                onClick = { ExportQrAction(context, qrConfigState, qrBitmapState, showExportDialogState, showPlanLimitDialogState)() },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp)
            ) {
                Text(TranslationHelper.t("Generate QR Code"), fontWeight = FontWeight.Bold)
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 32.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Gets the same configuration and bitmap holders plus the plan-limit flag, but no
                // dialog flag of its own.
                OutlinedButton(onClick = { ShareQrAction(context, qrConfigState, qrBitmapState, showPlanLimitDialogState)() }, modifier = Modifier.weight(1f)) {
                    Text(TranslationHelper.t("Share"))
                }
                // A guest only gets the guest dialog. Anyone else goes through the plan check with
                // the save-dialog flag.
                OutlinedButton(
                    onClick = {
                        // Saving writes to the cloud, which needs an account.
                        if (SupabaseClient.isGuest) showGuestDialog = true
                        else SaveLimitCheckAction(context, showSaveDialogState, showPlanLimitDialogState)()
                    },
                    modifier = Modifier.weight(1f)
                ) {
                    Text(TranslationHelper.t("Save"))
                }
                // The batch dialog opens under the same plan check as saving.
                OutlinedButton(onClick = { SaveLimitCheckAction(context, showBatchDialogState, showPlanLimitDialogState)() }, modifier = Modifier.weight(1f)) {
                    Text(TranslationHelper.t("Batch"))
                }
            }
        }
    }

    // Confirm launches SaveProjectAction in the screen's scope with the id, title, configuration
    // and this dialog's flag. Dismissing only hides the dialog, and the typed title is kept.
    if (showSaveDialogState.value) {
        AlertDialog(
            onDismissRequest = { showSaveDialogState.value = false },
            title = { Text(TranslationHelper.t("Save")) },
            text = {
                OutlinedTextField(
                    value = projectTitleState.value,
                    onValueChange = { projectTitleState.value = it },
                    label = { Text(TranslationHelper.t("Title")) },
                    singleLine = true
                )
            },
            confirmButton = {
                Button(
                    onClick = { scope.launch { SaveProjectAction(context, projectIdState, projectTitleState, qrConfigState, showSaveDialogState)() } },
                    enabled = projectTitleState.value.isNotBlank()
                ) {
                    Text(TranslationHelper.t("Save"))
                }
            },
            dismissButton = {
                TextButton(onClick = { showSaveDialogState.value = false }) { Text(TranslationHelper.t("Cancel")) }
            }
        )
    }

    // The bitmap is read once per composition. When it is null, the Download and SVG buttons are
    // left out, so only Cancel is offered.
    if (showExportDialogState.value) {
        val bitmap = qrBitmapState.value
        AlertDialog(
            onDismissRequest = { showExportDialogState.value = false },
            title = { Text(TranslationHelper.t(if (bitmap != null) "QR Code generated successfully!" else "Failed to generate QR Code")) },
            text = {
                if (bitmap != null) {
                    Image(bitmap = bitmap.asImageBitmap(), contentDescription = null, modifier = Modifier.size(200.dp))
                }
            },
            confirmButton = {
                if (bitmap != null) {
                    // The dialog closes whether or not the gallery write succeeds. The toast
                    // appears only when it returns true.
                    Button(onClick = {
                        if (saveBitmapToGallery(context, bitmap)) {
                            Toast.makeText(context, TranslationHelper.t("QR Code image saved to Photo Gallery!"), Toast.LENGTH_SHORT).show()
                        }
                        showExportDialogState.value = false
                    }) {
                        Text(TranslationHelper.t("Download"))
                    }
                }
            },
            dismissButton = {
                Row {
                    // generateSvgQRCode can return null, and then nothing is shared and the dialog
                    // stays open.
                    if (bitmap != null) {
                        // The SVG is built from the same content and style, and shared as a file.
                        TextButton(onClick = {
                            QRCodeGenerator.generateSvgQRCode(text = config.content, style = style)?.let { shareQrSvg(context, it) }
                        }) {
                            Text(TranslationHelper.t("SVG"))
                        }
                    }
                    TextButton(onClick = { showExportDialogState.value = false }) { Text(TranslationHelper.t("Cancel")) }
                }
            }
        )
    }

    // On confirm, lines are trimmed and blank ones dropped: "a\n  \n b " gives ["a", "b"]. The
    // list is passed as is, even when empty.
    if (showBatchDialogState.value) {
        AlertDialog(
            onDismissRequest = { showBatchDialogState.value = false },
            title = { Text(TranslationHelper.t("Batch")) },
            text = {
                OutlinedTextField(
                    value = batchText,
                    onValueChange = { batchText = it },
                    label = { Text(TranslationHelper.t("One QR code per line")) },
                    minLines = 4
                )
            },
            confirmButton = {
                Button(onClick = {
                    val lines = batchText.lines().map { it.trim() }.filter { it.isNotEmpty() }
                    scope.launch { BatchSaveAction(lines, context, qrConfigState, showBatchDialogState)() }
                }) {
                    Text(TranslationHelper.t("Generate QR Code"))
                }
            },
            dismissButton = {
                TextButton(onClick = { showBatchDialogState.value = false }) { Text(TranslationHelper.t("Cancel")) }
            }
        )
    }

    // Upgrade closes the dialog before calling onBack, so the flag is already false when the
    // screen leaves.
    if (showPlanLimitDialogState.value) {
        AlertDialog(
            onDismissRequest = { showPlanLimitDialogState.value = false },
            title = { Text(TranslationHelper.t("Daily Limit Reached")) },
            text = { Text(TranslationHelper.t("You have reached your daily limit of 5 generations on the Free plan. Upgrade to Pro for unlimited generations.")) },
            confirmButton = {
                // The studio has no plans route of its own: Back returns to the dashboard, whose
                // plans entry opens the plans.
                Button(onClick = {
                    showPlanLimitDialogState.value = false
                    onBack()
                }) {
                    Text(TranslationHelper.t("Upgrade Plan"))
                }
            },
            dismissButton = {
                TextButton(onClick = { showPlanLimitDialogState.value = false }) { Text(TranslationHelper.t("Cancel")) }
            }
        )
    }

    // Register / Log In goes through onLogout, which leaves the guest session for the login flow.
    if (showGuestDialog) {
        AlertDialog(
            onDismissRequest = { showGuestDialog = false },
            title = { Text(TranslationHelper.t("Guest Mode")) },
            text = { Text(TranslationHelper.t("To use this feature, please register for an account or log in.")) },
            confirmButton = {
                Button(onClick = {
                    showGuestDialog = false
                    onLogout()
                }) {
                    Text(TranslationHelper.t("Register / Log In"))
                }
            },
            dismissButton = {
                TextButton(onClick = { showGuestDialog = false }) { Text(TranslationHelper.t("Cancel")) }
            }
        )
    }
}

/**
 * Section headings are fixed white rather than taken from the theme, with 16.dp above and 10.dp
 * below.
 */
@Composable
private fun StudioSectionTitle(text: String) {
    Text(text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 16.dp, bottom = 10.dp))
}

/**
 * The caller's modifier comes first and the padding is added after it, so a weight passed in, as
 * in the gradient row, still applies.
 */
@Composable
private fun StudioLabel(text: String, modifier: Modifier = Modifier) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, modifier = modifier.padding(top = 10.dp, bottom = 6.dp))
}

/**
 * One FilterChip per item in a sideways-scrolling row; selected may be null (no chip selected).
 */
@Composable
private fun <T> ChipRow(items: List<T>, selected: T?, label: (T) -> String, onSelect: (T) -> Unit) {
    // Scrolls sideways so long lists such as QrType.entries fit. Chips are spaced 8.dp apart.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection uses equality with selected. A null selected marks no chip.
        items.forEach { item ->
            FilterChip(selected = item == selected, onClick = { onSelect(item) }, label = { Text(label(item)) })
        }
    }
}

/**
 * Round colour swatches; the selected one gets a thick primary ring. Each swatch is tagged
 * "<prefix>-<argb hex>" (e.g. "fg-ffdc2626").
 */
@Composable
private fun ColorSwatchRow(colors: List<Color>, selected: Color, tagPrefix: String, onSelect: (Color) -> Unit) {
    // Each row keeps its own horizontal scroll state.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Selection compares Color values, so a colour matches only when its components are
        // exactly equal.
        colors.forEach { color ->
            val isSelected = color == selected
            // The clip comes before background and border so that both stay inside the circle.
            // selectable makes the swatch clickable and reports its selected state to
            // accessibility services.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(color, CircleShape)
                    .border(
                        if (isSelected) 3.dp else 1.dp,
                        if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                        CircleShape
                    )
                    .selectable(selected = isSelected, onClick = { onSelect(color) })
                    .testTag("$tagPrefix-${Integer.toHexString(color.toArgb())}")
            )
        }
    }
}
