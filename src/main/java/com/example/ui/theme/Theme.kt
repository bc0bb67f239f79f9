/*
 * Defines eight fixed dark Material 3 color schemes and picks one by name to wrap composable
 * content in a MaterialTheme. Each scheme is built once as a top-level value through
 * darkColorScheme, so any color role a scheme leaves out takes that builder's default. The
 * selector lowercases the given name, maps it to a scheme, and falls back to the gold scheme. It
 * then hands that scheme, together with the package's Typography, to MaterialTheme, which supplies
 * both to everything composed inside content.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Selected by "cyan". It is the only scheme here that sets error, onError, errorContainer and
 * onErrorContainer. The other seven leave those roles to darkColorScheme defaults, so error
 * styling looks different under this theme. Like every scheme in the file, it gives background and
 * surface one shared value and onBackground and onSurface another shared value. Changing one of a
 * pair without the other makes plain screens and surfaces drift apart.
 */
val CyanColorScheme = darkColorScheme(
    primary = Color(0xFF0284C7),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFF0369A1),
    onPrimaryContainer = Color(0xFFE0F2FE),
    secondary = Color(0xFF7C3AED),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFF5B21B6),
    onSecondaryContainer = Color(0xFFEDE9FE),
    tertiary = Color(0xFFE11D48),
    onTertiary = Color(0xFFFFFFFF),
    background = Color(0xFF050711),
    onBackground = Color(0xFFF8FAFC),
    surface = Color(0xFF050711),
    surfaceVariant = Color(0xFF0D1224),
    onSurface = Color(0xFFF8FAFC),
    onSurfaceVariant = Color(0xFFA5B4FC),
    error = Color(0xFFFF5252),
    onError = Color(0xFF000000),
    errorContainer = Color(0xFF8C0009),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF1E293B),
    outlineVariant = Color(0xFF131B2E),
    surfaceContainer = Color(0xFF0A0E1A),
    surfaceContainerHigh = Color(0xFF131A2E)
)

/**
 * Selected by "purple". Its primary and secondary roles pair with black on-colors, while tertiary
 * pairs with white. Any role not listed here, including all error roles, uses the darkColorScheme
 * default.
 */
val PurpleColorScheme = darkColorScheme(
    primary = Color(0xFFD08BFF),
    onPrimary = Color(0xFF000000),
    primaryContainer = Color(0xFF4C1D95),
    onPrimaryContainer = Color(0xFFEDE9FE),
    secondary = Color(0xFF00F0FF),
    onSecondary = Color(0xFF000000),
    secondaryContainer = Color(0xFF083344),
    onSecondaryContainer = Color(0xFFCFFAFE),
    tertiary = Color(0xFFFF2A7A),
    onTertiary = Color(0xFFFFFFFF),
    background = Color(0xFF0A0514),
    onBackground = Color(0xFFF8F4FF),
    surface = Color(0xFF0A0514),
    surfaceVariant = Color(0xFF160D24),
    onSurface = Color(0xFFF8F4FF),
    onSurfaceVariant = Color(0xFFABA1C0),
    outline = Color(0xFF332940),
    outlineVariant = Color(0xFF231B2E),
    surfaceContainer = Color(0xFF11081F),
    surfaceContainerHigh = Color(0xFF1B0E33)
)

/**
 * Selected by "emerald". It fills the same twenty roles as most schemes here, including
 * surfaceContainer and surfaceContainerHigh, so containers get their own tones instead of builder
 * defaults.
 */
val EmeraldColorScheme = darkColorScheme(
    primary = Color(0xFF10B981),
    onPrimary = Color(0xFF000000),
    primaryContainer = Color(0xFF064E3B),
    onPrimaryContainer = Color(0xFFA7F3D0),
    secondary = Color(0xFF0EA5E9),
    onSecondary = Color(0xFF000000),
    secondaryContainer = Color(0xFF0C4A6E),
    onSecondaryContainer = Color(0xFFBAE6FD),
    tertiary = Color(0xFFF59E0B),
    onTertiary = Color(0xFF000000),
    background = Color(0xFF020906),
    onBackground = Color(0xFFF0FDF4),
    surface = Color(0xFF020906),
    surfaceVariant = Color(0xFF07140E),
    onSurface = Color(0xFFF0FDF4),
    onSurfaceVariant = Color(0xFF94A3B8),
    outline = Color(0xFF142E20),
    outlineVariant = Color(0xFF0B1F13),
    surfaceContainer = Color(0xFF04120A),
    surfaceContainerHigh = Color(0xFF091C11)
)

/**
 * Selected by "sunset". Its tertiary value is the same as the cyan scheme's, while its other roles
 * are its own.
 */
val SunsetColorScheme = darkColorScheme(
    primary = Color(0xFFFF5A36),
    onPrimary = Color(0xFF000000),
    primaryContainer = Color(0xFF8A1A00),
    onPrimaryContainer = Color(0xFFFFD4C7),
    secondary = Color(0xFFFFB300),
    onSecondary = Color(0xFF000000),
    secondaryContainer = Color(0xFF8A5A00),
    onSecondaryContainer = Color(0xFFFFEAB3),
    tertiary = Color(0xFFE11D48),
    onTertiary = Color(0xFFFFFFFF),
    background = Color(0xFF140707),
    onBackground = Color(0xFFFFF1F1),
    surface = Color(0xFF140707),
    surfaceVariant = Color(0xFF241010),
    onSurface = Color(0xFFFFF1F1),
    onSurfaceVariant = Color(0xFFC4A8A8),
    outline = Color(0xFF452222),
    outlineVariant = Color(0xFF2E1313),
    surfaceContainer = Color(0xFF1C0A0A),
    surfaceContainerHigh = Color(0xFF2E1212)
)

/**
 * Selected by "crimson". Primary and secondary here are close reds, so components that tell the
 * two roles apart by color show little contrast under this theme.
 */
val CrimsonColorScheme = darkColorScheme(
    primary = Color(0xFFFF1A40),
    onPrimary = Color(0xFF000000),
    primaryContainer = Color(0xFF800015),
    onPrimaryContainer = Color(0xFFFFCCD2),
    secondary = Color(0xFFFF4D6D),
    onSecondary = Color(0xFF000000),
    secondaryContainer = Color(0xFF8A0025),
    onSecondaryContainer = Color(0xFFFFB3C6),
    tertiary = Color(0xFFFFB703),
    onTertiary = Color(0xFF000000),
    background = Color(0xFF0F0406),
    onBackground = Color(0xFFFFF0F2),
    surface = Color(0xFF0F0406),
    surfaceVariant = Color(0xFF1C090C),
    onSurface = Color(0xFFFFF0F2),
    onSurfaceVariant = Color(0xFFBBA4A7),
    outline = Color(0xFF3B1B20),
    outlineVariant = Color(0xFF240E12),
    surfaceContainer = Color(0xFF170609),
    surfaceContainerHigh = Color(0xFF290B10)
)

/**
 * Selected by "gold". This scheme is also the else fallback and the default for themeName, so a
 * missing, empty or misspelled name always ends up here. Editing it therefore changes the look
 * users get in every one of those cases as well.
 */
val LuxuryGoldColorScheme = darkColorScheme(
    primary = Color(0xFFFFD700),
    onPrimary = Color(0xFF000000),
    primaryContainer = Color(0xFF8B7300),
    onPrimaryContainer = Color(0xFFFFF6CC),
    secondary = Color(0xFFB8860B),
    onSecondary = Color(0xFF000000),
    secondaryContainer = Color(0xFF5C4300),
    onSecondaryContainer = Color(0xFFFFEBBB),
    tertiary = Color(0xFFE5E4E2),
    onTertiary = Color(0xFF000000),
    background = Color(0xFF0A0A0A),
    onBackground = Color(0xFFFDFBF7),
    surface = Color(0xFF0A0A0A),
    surfaceVariant = Color(0xFF171717),
    onSurface = Color(0xFFFDFBF7),
    onSurfaceVariant = Color(0xFFAAA69D),
    outline = Color(0xFF33302A),
    outlineVariant = Color(0xFF1F1D1A),
    surfaceContainer = Color(0xFF121212),
    surfaceContainerHigh = Color(0xFF1F1F1F)
)

/**
 * Selected by "cyberpunk". Unlike most schemes here, it pairs white on-colors with its primary,
 * secondary and tertiary roles.
 */
val CyberpunkColorScheme = darkColorScheme(
    primary = Color(0xFFD97706),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFF92400E),
    onPrimaryContainer = Color(0xFFFEF3C7),
    secondary = Color(0xFFDC2626),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFF991B1B),
    onSecondaryContainer = Color(0xFFFEE2E2),
    tertiary = Color(0xFF0891B2),
    onTertiary = Color(0xFFFFFFFF),
    background = Color(0xFF050510),
    onBackground = Color(0xFFF2F2F5),
    surface = Color(0xFF050510),
    surfaceVariant = Color(0xFF121226),
    onSurface = Color(0xFFF2F2F5),
    onSurfaceVariant = Color(0xFFA1A1B5),
    outline = Color(0xFF2C2C4D),
    outlineVariant = Color(0xFF1B1B33),
    surfaceContainer = Color(0xFF0A0A17),
    surfaceContainerHigh = Color(0xFF18182E)
)

/**
 * Selected by "midnight". Its tertiary and secondary roles both pair with black on-colors, while
 * primary pairs with white.
 */
val MidnightColorScheme = darkColorScheme(
    primary = Color(0xFF4A90E2),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFF1B3B66),
    onPrimaryContainer = Color(0xFFD6E8FF),
    secondary = Color(0xFF63B3ED),
    onSecondary = Color(0xFF000000),
    secondaryContainer = Color(0xFF1E4C7A),
    onSecondaryContainer = Color(0xFFCBE3FA),
    tertiary = Color(0xFF81E6D9),
    onTertiary = Color(0xFF000000),
    background = Color(0xFF030A14),
    onBackground = Color(0xFFF0F5FA),
    surface = Color(0xFF030A14),
    surfaceVariant = Color(0xFF0B1726),
    onSurface = Color(0xFFF0F5FA),
    onSurfaceVariant = Color(0xFF8CA1B8),
    outline = Color(0xFF193252),
    outlineVariant = Color(0xFF0D1C2E),
    surfaceContainer = Color(0xFF07111C),
    surfaceContainerHigh = Color(0xFF102033)
)

/**
 * The name is matched after lowercase(), so "Midnight" and "MIDNIGHT" both resolve to
 * MidnightColorScheme. Unmatched names such as "" or "blue" fall to the else branch and get
 * LuxuryGoldColorScheme. To add a theme, you need a new scheme value and a branch here; otherwise
 * the new name silently shows gold. The eight names listed beside ThemeState.currentTheme match
 * these branches.
 */
@Composable
fun NovaQRTheme(
    themeName: String = "gold",
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Determine color scheme dynamically based on the selected theme name
    val colorScheme = when (themeName.lowercase()) {
        "midnight" -> MidnightColorScheme
        "emerald" -> EmeraldColorScheme
        "purple" -> PurpleColorScheme
        "sunset" -> SunsetColorScheme
        "cyan" -> CyanColorScheme
        "gold" -> LuxuryGoldColorScheme
        "crimson" -> CrimsonColorScheme
        "cyberpunk" -> CyberpunkColorScheme
        else -> LuxuryGoldColorScheme
    }

    // Only the color scheme varies with themeName, and every theme shares the same Typography.
    // Because the scheme is picked during composition, recomposing with a different name hands
    // MaterialTheme the new scheme, and content restyles itself.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
