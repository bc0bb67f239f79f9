/*
 * Shows a back-navigable screen of four legal documents, one at a time, chosen from a horizontal
 * tab row. LegalPoliciesScreen keeps the selected tab index in remembered state. It draws the tab
 * titles and maps that index to one of four content composables inside a vertically scrolling
 * column. Each content composable emits one header card from LegalCardHeader and then numbered
 * LegalSectionBlock cards. Every title and body passes through TranslationHelper.t before display.
 * The order of the tab list and the order of the when branches must stay aligned, because the
 * integer index is the only link between a tab and its content.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.util.TranslationHelper

/**
 * Hosts the tab row and the content area. initialTab seeds the selection only on first
 * composition, so a caller that later passes a different value does not move the selection.
 * Callers are expected to pass 0 to 3, the indices that the when below handles.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalPoliciesScreen(
    onNavigateBack: () -> Unit,
    initialTab: Int = 0
) {
    // The state is kept with remember, not rememberSaveable, so it survives recomposition but not
    // a configuration change. Assigning it in a tab's onClick recomposes both the tab row and the
    // content switch.
    var selectedTab by remember { mutableIntStateOf(initialTab) }
    // This list is rebuilt and retranslated on every recomposition, and each position must match a
    // when branch below. For example, tapping the third title sets selectedTab to 2, which selects
    // RefundPolicyContent.
    val tabs = listOf(
        TranslationHelper.t("Terms of Service"),
        TranslationHelper.t("Use Policy"),
        TranslationHelper.t("Refund Policy"),
        TranslationHelper.t("License Terms")
    )

    // The top bar has a white bold title and a white back icon that calls onNavigateBack directly.
    // Its container uses the same background color as the scaffold, so the two blend.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(TranslationHelper.t("Legal & Policies"), color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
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
            // The scrollable variant lets the four titles scroll sideways when they do not fit the
            // width. edgePadding insets the first tab by 16dp, and the empty divider lambda
            // removes the default line under the row.
            ScrollableTabRow(
                selectedTabIndex = selectedTab,
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                contentColor = MaterialTheme.colorScheme.primary,
                edgePadding = 16.dp,
                divider = { }
            ) {
                // Each tab compares its own index with selectedTab twice. The selected title is
                // drawn bold in the primary color, and the others are drawn normal weight in
                // onSurfaceVariant.
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = { Text(text = title, color = if (selectedTab == index) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal) }
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // The scroll state is remembered at a call site that does not depend on selectedTab,
            // so one scroll state is kept across tab switches instead of a fresh one per tab.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // There is no else branch, so any index outside 0 to 3 renders no content and
                // leaves only the trailing spacer.
                when (selectedTab) {
                    0 -> TermsOfServiceContent()
                    1 -> UsePolicyContent()
                    2 -> RefundPolicyContent()
                    3 -> LicenseTermsContent()
                }
                // This spacer adds 40dp of space after the last card, so the end of the content
                // does not sit flush with the bottom edge when scrolled fully.
                Spacer(Modifier.height(40.dp))
            }
        }
    }
}

/**
 * Like the other three content functions, this has no layout container of its own. It emits its
 * cards straight into the caller's scrolling Column, which stacks them vertically.
 */
@Composable
fun TermsOfServiceContent() {
    LegalCardHeader(TranslationHelper.t("Terms of Service"), TranslationHelper.t("Official Service Agreement - Orchard Labs"), Icons.Filled.Description)
    
    // Section numbers are fixed strings that are never translated, so adding or reordering a
    // section means renumbering these literals by hand.
    LegalSectionBlock("1", TranslationHelper.t("Acceptance of Agreement"), TranslationHelper.t("By downloading, installing, registering, or using NovaQR, you agree to be bound by these Terms of Service. If you disagree with any portion of these terms, you must immediately cease using the application and services."))
    LegalSectionBlock("2", TranslationHelper.t("Product Ownership & Intellectual Property"), TranslationHelper.t("NovaQR is designed, developed, and owned exclusively by Orchard Labs. All visual UI components, underlying source code, database architectures, graphics, and brand marks belong exclusively to Orchard Labs."))
    LegalSectionBlock("3", TranslationHelper.t("Account Responsibilities & Security"), TranslationHelper.t("Users are solely responsible for maintaining the confidentiality of their authentication credentials. Any activities or QR generations conducted under your registered user profile remain your full responsibility."))
    LegalSectionBlock("4", TranslationHelper.t("Service Availability & Updates"), TranslationHelper.t("Orchard Labs strives to maintain maximum uptime and continuous service delivery. However, we reserve the right to perform system maintenance, update feature sets, or adjust API endpoints with or without prior notice."))
    LegalSectionBlock("5", TranslationHelper.t("Limitation of Liability"), TranslationHelper.t("To the maximum extent permitted by applicable law, Orchard Labs shall not be held liable for indirect, incidental, or consequential damages resulting from data loss, server interruption, or misuse of generated QR codes."))
}

/**
 * Emits the acceptable-use header card followed by four numbered sections, in the same pattern as
 * the terms content.
 */
@Composable
fun UsePolicyContent() {
    LegalCardHeader(TranslationHelper.t("Acceptable Use Policy"), TranslationHelper.t("Security & User Conduct Guidelines"), Icons.Filled.Security)
    
    LegalSectionBlock("1", TranslationHelper.t("Permitted Use"), TranslationHelper.t("NovaQR is provided for legitimate personal, educational, commercial, and marketing purposes. You are authorized to generate, design, customize, and export QR codes in full compliance with local and international laws."))
    LegalSectionBlock("2", TranslationHelper.t("Prohibited Activities & Malicious Content"), TranslationHelper.t("You are strictly forbidden from generating QR codes that link to malware, ransomware, phishing portals, deceptive financial schemes, or illegal content. Using NovaQR to bypass security systems or distribute harmful scripts is forbidden."))
    LegalSectionBlock("3", TranslationHelper.t("Infrastructure & API Integrity"), TranslationHelper.t("Attempting to reverse engineer the application, perform automated bot requests against Supabase servers, circumvent daily usage quotas, or cause denial-of-service against NovaQR infrastructure is strictly prohibited."))
    LegalSectionBlock("4", TranslationHelper.t("Account Suspension & Enforcement"), TranslationHelper.t("Orchard Labs reserves the right to monitor suspicious activity, restrict quota access, or permanently terminate accounts found violating this Acceptable Use Policy without prior notification."))
}

/**
 * Emits the refund header card followed by three numbered sections.
 */
@Composable
fun RefundPolicyContent() {
    LegalCardHeader(TranslationHelper.t("Refund Policy"), TranslationHelper.t("3-Day Money-Back Guarantee"), Icons.Filled.Info)
    
    LegalSectionBlock("1", TranslationHelper.t("Eligible Refund Period"), TranslationHelper.t("We offer a 3-day money-back guarantee for Pro plan purchases. If you experience critical technical defects or billing errors, you may request a full refund within 3 calendar days of transaction completion."))
    LegalSectionBlock("2", TranslationHelper.t("Non-Refundable Circumstances"), TranslationHelper.t("Refund requests submitted after 3 calendar days, purchases made with intent to copy or redistribute software, or accounts terminated due to policy violations or unauthorized code reselling are strictly non-refundable."))
    LegalSectionBlock("3", TranslationHelper.t("How to Request a Refund"), TranslationHelper.t("To initiate a refund request, please contact Orchard Labs support through our in-app support chat (Tawk.to) or the official Snapbase support portal with your transaction receipt and account email."))
}

/**
 * Emits the license header card followed by three short numbered sections.
 */
@Composable
fun LicenseTermsContent() {
    LegalCardHeader(TranslationHelper.t("License Terms"), TranslationHelper.t("Software Marketplace License"), Icons.Filled.Lock)
    
    LegalSectionBlock("1", TranslationHelper.t("Distribution License"), TranslationHelper.t("This application is distributed under the licensing terms of the software marketplace from which it was purchased."))
    LegalSectionBlock("2", TranslationHelper.t("Usage Rights"), TranslationHelper.t("Please refer to your purchased marketplace license for complete information about your usage rights."))
    LegalSectionBlock("3", TranslationHelper.t("Third-Party Components"), TranslationHelper.t("Third-party libraries remain subject to their respective licenses."))
}

/**
 * Draws the summary card at the top of each document: a 48dp rounded tile with a 26dp tinted icon,
 * then the title and subtitle stacked to its right.
 */
@Composable
fun LegalCardHeader(title: String, subtitle: String, icon: ImageVector) {
    // A 16dp bottom padding separates this header from the first section card, and the border uses
    // the primary color at 30% alpha.
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
    ) {
        Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The tile background is primaryContainer and the icon is tinted primary. The icon has
            // no content description, so it is treated as decoration.
            Box(modifier = Modifier.size(48.dp).background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(26.dp), tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.width(16.dp))
            Column(horizontalAlignment = Alignment.Start) {
                // The title is always drawn in Color.White, whatever the theme, while the icon
                // tint and the subtitle follow the color scheme.
                Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/**
 * Draws one numbered clause as a card: a row holding the number badge and the bold title, then the
 * body text below. The number is shown exactly as passed, with no formatting.
 */
@Composable
fun LegalSectionBlock(number: String, title: String, body: String) {
    // Cards use a 12dp bottom padding as the gap between sections, a surfaceContainerHigh fill and
    // an outlineVariant border. This sets them apart from the header card's lower surfaceContainer
    // fill and primary-tinted border.
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The badge is a fixed 24dp square, so any number text has to fit inside that box
                // at 12sp.
                Box(
                    modifier = Modifier.size(24.dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(6.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(number, color = MaterialTheme.colorScheme.onPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(10.dp))
                // As in the header, the section title is always drawn in Color.White, while the
                // badge and body take colors from the theme.
                Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            // The 19sp line height gives the 13sp body text extra spacing between wrapped lines
            // for longer paragraphs.
            Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 19.sp)
        }
    }
}
