package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.example.util.TranslationHelper

/**
 * DEPRECATION is suppressed for the non-mirrored Icons.Default.ArrowBack used below.
 */
@Suppress("unused", "DEPRECATION")
object `ComposableSingletons$LegalPoliciesScreenKt` {

  /**
   * Hardcoded white ignores the theme, so it needs a dark background to stay visible.
   */
  internal val `lambda$-1108299768`: @Composable () -> Unit = {
    Text(TranslationHelper.t("Legal & Policies"), color = Color.White,
        fontWeight = FontWeight.Bold)
  }

  internal val `lambda$-202947801`: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, "Back", tint = Color.White)
  }

  internal val `lambda$-1946818567`: @Composable () -> Unit = {
  }
}
