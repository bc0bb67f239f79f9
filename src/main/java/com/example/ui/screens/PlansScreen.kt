/*
 * Renders the subscription plans screen: a plan-title normaliser, the PlansScreen composable, and
 * the reusable PlanCard it draws. PlansScreen starts from SupabaseClient.cachedPlans. A one-shot
 * effect then reveals the animated content after a short delay and fetches fresh plans. It
 * replaces both local state and the shared cache only when that fetch returns a non-empty list.
 * The Pro plan found in the list supplies the card title through cleanPlanTitle and the price that
 * picks which dialog variant is composed. PlanCard turns either rich feature details or plain
 * strings into one feature list with icons, optional badges and descriptions, and hands its button
 * click back to the caller.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SupabaseClient
import com.example.util.TranslationHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Strips promotional "limited offer" wording from a remote plan title and renames "Pro Plan" to
 * "Full Access", so the card header never carries promo text. Every replacement ignores case and
 * runs in the order written. For example, "Pro Plan (Limited Offer)" first loses " (Limited
 * Offer)" and becomes "Pro Plan". It then becomes "Full Access", which the check below swaps for
 * the translated label.
 */
fun cleanPlanTitle(rawTitle: String?): String {
    // Null and empty titles skip the replacement chain and go straight to the translated default
    // label.
    if (rawTitle.isNullOrEmpty()) return TranslationHelper.t("Full Access")
    // Longer patterns come first. Removing " (Limited Offer)" takes the leading space and both
    // parentheses with it, whereas removing only the bare phrase would leave "()" behind. The
    // misspelled variant is matched exactly as written, and trim drops spaces left at either end.
    var clean = rawTitle
        .replace(" (Limited Offer)", "", ignoreCase = true)
        .replace("(Limited Offer)", "", ignoreCase = true)
        .replace("Limited Offer", "", ignoreCase = true)
        .replace("limte offer", "", ignoreCase = true)
        .replace("limited offer", "", ignoreCase = true)
        .replace("Pro Plan", "Full Access", ignoreCase = true)
        .trim()
    // An empty remainder, such as a title that was only "Limited Offer", and the untranslated
    // English "Full Access" are both replaced by the translated label. Any other remaining text is
    // returned as cleaned, without translation.
    if (clean.isEmpty() || clean.equals("Pro Plan", ignoreCase = true) || clean.equals("Full Access", ignoreCase = true)) {
        clean = TranslationHelper.t("Full Access")
    }
    return clean
}

/**
 * Screen entry point driven by navigation callbacks. The Pro card's button calls
 * onNavigateToDashboard, and the legal link is composed only when onNavigateToLegal is non-null.
 */
@Composable
fun PlansScreen(
    onNavigateToDashboard: () -> Unit,
    onNavigateToLogin: () -> Unit = {},
    onNavigateToLegal: (() -> Unit)? = null
) {
    // Starts false so the AnimatedVisibility blocks have a hidden-to-visible change to animate;
    // the launched effect below flips it.
    var isVisible by remember { mutableStateOf(false) }
    val context = LocalContext.current
    
    // Fetch plans from Supabase dynamically
    var plansList by remember { mutableStateOf(SupabaseClient.cachedPlans) }
    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition. The delay lets the first frame draw in the hidden state before the enter
    // animations start. The flag is set before the fetch, so the animation never waits on the
    // network.
    LaunchedEffect(Unit) {
        delay(100)
        isVisible = true
        
        try {
            val fetchedPlans = SupabaseClient.db.getPlans()
            // An empty result keeps the cached list both here and in SupabaseClient.cachedPlans,
            // so a blank response never wipes plans shown earlier. A non-empty result updates the
            // screen and the shared cache for the next visit.
            if (fetchedPlans.isNotEmpty()) {
                plansList = fetchedPlans
                SupabaseClient.cachedPlans = fetchedPlans
            }
        } catch (e: Exception) {
            // Any failure leaves plansList at its cached value; the error is only printed, and the
            // screen still renders using the fallbacks below.
            e.printStackTrace()
        }
    }

    // Decides whether one of the two AlertDialogs below is composed; each dialog action sets it
    // back to false before doing anything else.
    var showPaymentDialog by remember { mutableStateOf(false) }

    // Look up the Pro and Free plans by name or id
    val proPlan = plansList.find { it.name.equals("Pro", ignoreCase = true) || it.id == 2 }
    val freePlan = plansList.find { it.name.equals("Free", ignoreCase = true) || it.id == 1 }

    // Remote price takes priority, falling back to $300
    val proPriceFormatted = proPlan?.getFormattedPrice() ?: "$300"
    // Only these four exact strings count as free, so "$0.00" matches while any other spelling of
    // zero does not. A missing Pro plan yields "$300", which is never treated as free.
    val isProFree = proPriceFormatted == "FREE" || proPriceFormatted == "$0" || proPriceFormatted == "$0.0" || proPriceFormatted == "$0.00"

    // Fixed feature rows for the Pro card. Titles and descriptions are translated at composition
    // time while the badge strings stay as written, and the list is rebuilt on every recomposition
    // because it is not remembered.
    val defaultPlanFeatureDetails = listOf(
        PlanFeatureDetail(
            title = TranslationHelper.t("All Advanced QR Types & Premium Exports"),
            description = TranslationHelper.t("Create WiFi, Contact vCards, Social Media, Crypto & HD vector/PDF exports."),
            icon = Icons.Default.CheckCircle,
            badge = "UNLOCKED"
        ),
        PlanFeatureDetail(
            title = TranslationHelper.t("Custom Colors, Gradients & Embedded Logos"),
            description = TranslationHelper.t("Personalize metallic colors, eye frame gradients, and custom brand logos."),
            icon = Icons.Default.CheckCircle,
            badge = "PRO STYLING"
        ),
        PlanFeatureDetail(
            title = TranslationHelper.t("Unlimited Generations & Cloud Sync"),
            description = TranslationHelper.t("Unlimited QR generation with instant multi-device cloud backup."),
            icon = Icons.Default.CheckCircle,
            badge = "UNLIMITED"
        ),
        PlanFeatureDetail(
            title = TranslationHelper.t("Luxury Gold & 8 Custom App Themes"),
            description = TranslationHelper.t("Unlock Luxury Gold, Cyberpunk Neon, Emerald, and profile themes."),
            icon = Icons.Default.CheckCircle,
            badge = "LUXURY GOLD"
        ),
        PlanFeatureDetail(
            title = TranslationHelper.t("Direct Access & Chat with Nova AI Agent"),
            description = TranslationHelper.t("Interactive AI assistant for automated design suggestions & code generation."),
            icon = Icons.Default.CheckCircle,
            badge = "AI POWERED"
        ),
        PlanFeatureDetail(
            title = TranslationHelper.t("High-Speed Scanner & Image Reader"),
            description = TranslationHelper.t("Instant camera scanner with flashlight support & photo gallery reader."),
            icon = Icons.Default.CheckCircle,
            badge = "FAST SCAN"
        ),
        PlanFeatureDetail(
            title = TranslationHelper.t("Cloud History Vault & Analytics"),
            description = TranslationHelper.t("Search, favorite, and organize your complete QR history vault."),
            icon = Icons.Default.CheckCircle,
            badge = "CLOUD VAULT"
        )
    )

    val defaultFreeFeatureDetails = listOf(
        PlanFeatureDetail(
            title = TranslationHelper.t("Basic QR Codes"),
            description = TranslationHelper.t("Generate plain text and standard website URL barcodes instantly."),
            icon = Icons.Default.QrCode
        ),
        PlanFeatureDetail(
            title = TranslationHelper.t("Camera Scanner"),
            description = TranslationHelper.t("Scan codes quickly using your device camera."),
            icon = Icons.Default.CameraAlt
        ),
        PlanFeatureDetail(
            title = TranslationHelper.t("Luxury Gold Theme Preview"),
            description = TranslationHelper.t("Preview signature styling and gold theme options."),
            icon = Icons.Default.Star
        ),
        PlanFeatureDetail(
            title = TranslationHelper.t("Local Device History"),
            description = TranslationHelper.t("Keep your recent scans saved on your local device."),
            icon = Icons.Default.History
        )
    )

    // Scope tied to this composable's place in composition; coroutines launched from the dialog
    // buttons are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    if (showPaymentDialog) {
        // A zero or "FREE" Pro price gets a confirmation dialog that leads to the dashboard; any
        // other price gets the payment dialog whose buttons open external links.
        if (isProFree) {
            AlertDialog(
                onDismissRequest = { showPaymentDialog = false },
                title = {
                    Text(text = TranslationHelper.t("Get Started"), fontWeight = FontWeight.Bold)
                },
                text = {
                    Text(text = TranslationHelper.t("Your Full Access is active and included. Start creating unlimited QR codes now!"))
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showPaymentDialog = false
                            scope.launch {
                                // Navigation runs in a coroutine launched on the remembered scope
                                // rather than directly inside the click handler, after the dialog
                                // flag has already been cleared.
                                onNavigateToDashboard()
                            }
                        }
                    ) {
                        Text(text = TranslationHelper.t("Go to Dashboard"), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showPaymentDialog = false }) {
                        Text(text = TranslationHelper.t("Cancel"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                },
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                titleContentColor = Color.White,
                textContentColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // Both buttons close the dialog first and then hand a link to the system as an
            // ACTION_VIEW intent started from the LocalContext captured above. The confirm button
            // opens the payment site, and the dismiss button opens a mail draft to support.
            AlertDialog(
                onDismissRequest = { showPaymentDialog = false },
                title = {
                    Text(text = TranslationHelper.t("Complete Offline Payment"), fontWeight = FontWeight.Bold)
                },
                text = {
                    Text(text = TranslationHelper.t("Please complete your offline payment directly via PayPal. A Pro subscription system request will be submitted automatically, and your full premium access will be unlocked immediately after verification."))
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showPaymentDialog = false
                            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://paypal.com/"))
                            context.startActivity(intent)
                        }
                    ) {
                        Text(text = TranslationHelper.t("Open PayPal"), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            showPaymentDialog = false
                            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("mailto:help@vendor.example"))
                            context.startActivity(intent)
                        }
                    ) {
                        Text(text = TranslationHelper.t("Support Team"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                },
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                titleContentColor = Color.White,
                textContentColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    // The gradient background is applied before verticalScroll, so it covers the viewport rather
    // than the scrolled content. The padding comes after the scroll, so it pads the content inside
    // the scrollable area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.5f),
                        MaterialTheme.colorScheme.background
                    )
                )
            )
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(32.dp))

        // Header
        AnimatedVisibility(
            visible = isVisible,
            enter = fadeIn(animationSpec = tween(500)) +
                    androidx.compose.animation.slideInVertically(
                        initialOffsetY = { -40 },
                        animationSpec = tween(500)
                    )
        ) {
        }

        // Exclusive Pro Plan Card - Centered
        AnimatedVisibility(
            visible = isVisible,
            enter = fadeIn(animationSpec = tween(600, 200)) +
                    androidx.compose.animation.slideInVertically(
                        initialOffsetY = { 40 },
                        animationSpec = tween(600, 200)
                    )
        ) {
            // The card fades in and slides up from 40 px over 600 ms after a 200 ms delay. Its
            // title is the remote Pro plan's description passed through cleanPlanTitle, so a null
            // plan or description shows the translated default. Price and duration are fixed
            // translated labels rather than proPriceFormatted, and the button navigates straight
            // to the dashboard.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Pro Plan Card
                PlanCard(
                    title = cleanPlanTitle(proPlan?.description),
                    price = TranslationHelper.t("Included"),
                    duration = TranslationHelper.t("Lifetime Access"),
                    featureDetails = defaultPlanFeatureDetails,
                    buttonText = TranslationHelper.t("Full Access Active"),
                    buttonColor = MaterialTheme.colorScheme.primary,
                    textColor = MaterialTheme.colorScheme.onPrimary,
                    isHighlighted = true,
                    onClick = {
                        onNavigateToDashboard()
                    }
                )
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = TranslationHelper.t("Licensed & Developed by Team Example"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
            // When no callback is given, the legal link is left out entirely instead of showing a
            // button that does nothing.
            if (onNavigateToLegal != null) {
                TextButton(onClick = { onNavigateToLegal() }) {
                    Text(
                        text = TranslationHelper.t("View Legal Policies"),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(32.dp))
    }
}

/**
 * Draws one plan card. Callers pass either featureDetails or plain features, and isHighlighted
 * switches the frame style, the INCLUDED pill and the feature icon tint together.
 */
@Composable
fun PlanCard(
    title: String,
    price: String,
    duration: String,
    features: List<String>? = null,
    featureDetails: List<PlanFeatureDetail>? = null,
    buttonText: String,
    buttonColor: Color,
    textColor: Color,
    isHighlighted: Boolean = false,
    onClick: () -> Unit
) {
    // featureDetails wins whenever it is non-empty. Plain strings become details with an empty
    // description and a check icon. When both are null or empty, the card has no feature rows.
    val details = when {
        !featureDetails.isNullOrEmpty() -> featureDetails
        !features.isNullOrEmpty() -> features.map { PlanFeatureDetail(it, "", Icons.Default.CheckCircle) }
        else -> emptyList()
    }

    // Highlighted cards get a 2 dp border drawn with a primary-to-secondary gradient, and plain
    // cards get a 1 dp outline at 30% alpha. Both clip before painting the background, so the
    // gradient fill takes the 24 dp rounded shape.
    val modifier = if (isHighlighted) {
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        MaterialTheme.colorScheme.surfaceVariant,
                        MaterialTheme.colorScheme.surfaceContainerHigh
                    )
                )
            )
            .border(
                width = 2.dp,
                brush = Brush.linearGradient(
                    listOf(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
                        MaterialTheme.colorScheme.secondary.copy(alpha = 0.85f)
                    )
                ),
                shape = RoundedCornerShape(24.dp)
            )
    } else {
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        MaterialTheme.colorScheme.surfaceContainer,
                        MaterialTheme.colorScheme.surfaceContainerHigh
                    )
                )
            )
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
                shape = RoundedCornerShape(24.dp)
            )
    }

    // Padding is appended after the chosen modifier, so it sits inside the border and background
    // rather than outside them.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pushes the INCLUDED pill to the right edge, opposite the title.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            if (isHighlighted) {
                Box(
                    modifier = Modifier
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    MaterialTheme.colorScheme.primary,
                                    MaterialTheme.colorScheme.secondary
                                )
                            ),
                            RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = TranslationHelper.t("INCLUDED"),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
        }
        Row(
            modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start
        ) {
            // Price and the " / duration" suffix share a bottom-aligned row; the suffix's 6 dp
            // bottom padding raises it toward the larger 36 sp price text.
            Text(
                text = price,
                color = Color.White,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = " / $duration",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                modifier = Modifier.padding(start = 4.dp, bottom = 6.dp)
            )
        }

        HorizontalDivider(
            modifier = Modifier.padding(bottom = 18.dp),
            color = MaterialTheme.colorScheme.outlineVariant
        )

        // Feature list iteration
        details.forEach { detail ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon is decorative, so contentDescription is null and screen readers skip
                // it. Highlighted cards tint it primary, and other cards tint it onSurfaceVariant.
                Icon(
                    imageVector = detail.icon,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .size(20.dp),
                    tint = if (isHighlighted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(modifier = Modifier.width(12.dp))
                // weight(1f) gives the text column all the width left after the 20 dp icon and 12
                // dp spacer, so long titles wrap instead of widening the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // weight(1f, fill = false) caps the title at the space left beside the
                        // badge without stretching it, so the badge stays visible at the right and
                        // long titles wrap.
                        Text(
                            text = detail.title,
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f, fill = false)
                        )
                        // The badge and its leading 6 dp spacer are composed only for a non-null
                        // badge, so rows without one have no gap after the title.
                        if (detail.badge != null) {
                            Spacer(modifier = Modifier.width(6.dp))
                            Box(
                                modifier = Modifier
                                    .background(
                                        MaterialTheme.colorScheme.primary.copy(alpha = 0.22f),
                                        RoundedCornerShape(6.dp)
                                    )
                                    .border(
                                        0.5.dp,
                                        MaterialTheme.colorScheme.primary.copy(alpha = 0.4f),
                                        RoundedCornerShape(6.dp)
                                    )
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    text = detail.badge,
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            }
                        }
                    }
                    // An empty description is skipped along with its spacer, which applies to
                    // every row built from plain strings, so those rows show only a title.
                    if (detail.description.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = detail.description,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                            lineHeight = 15.sp
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Only the container colour is overridden; the label colour is set on the Text from
        // textColor, and the click goes to the caller's onClick unchanged.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = buttonColor
            )
        ) {
            Text(
                text = buttonText,
                color = textColor,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
