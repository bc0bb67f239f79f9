/*
 * Shared Compose color constants for the dark, light and sleek palettes, written as ARGB values
 * whose top byte is alpha.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Sleek Dark Premium Tokens
val NeonCyan = Color(0xFF00E5FF)
val NeonPurple = Color(0xFF7C4DFF)
val NeonPink = Color(0xFFFF4081)
val AmoledBackground = Color(0xFF050505)
val DarkSurface = Color(0xFF121212)
val DarkSurfaceVariant = Color(0xFF1E1E1E)

/**
 * Alpha 0x26 is 38 of 255, about 15 percent opaque white, so what lies underneath shows through.
 */
val GlassLight = Color(0x26FFFFFF)
val GlassDark = Color(0x1A000000)
val GlassBorderLight = Color(0x4DFFFFFF)

val TextPrimary = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFFA0A0A0)

// Light Theme Tokens
val LightBackground = Color(0xFFF5F5F5)
val LightSurface = Color(0xFFFFFFFF)
val LightTextPrimary = Color(0xFF121212)

// Sleek Design Tokens
val SleekBackground = Color(0xFF0A0C10)
/**
 * Alpha 0xCC is about 80 percent opacity, so content behind the nav bar stays faintly visible.
 */
val SleekNavBackground = Color(0xCC0F1115)
val SleekBlue = Color(0xFF60A5FA)
val SleekViolet = Color(0xFFA78BFA)
val SleekBlueGradient = Color(0xFF3B82F6)
val SleekVioletGradient = Color(0xFF7C3AED)
val SleekEmerald = Color(0xFF34D399)
/**
 * Alpha 0x0D gives about 5 percent white, and the border's 0x1A gives about 10 percent.
 */
val SleekGlass = Color(0x0DFFFFFF)
val SleekGlassBorder = Color(0x1AFFFFFF)
val SleekTextLight = Color(0xFFF1F5F9)
val SleekTextMuted = Color(0xFF94A3B8)
