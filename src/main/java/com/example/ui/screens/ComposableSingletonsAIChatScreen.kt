package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.util.TranslationHelper

/**
 * None of these lambdas capture state, so each val is one shared instance reused by every caller.
 */
@Suppress("unused")
object `ComposableSingletons$AIChatScreenKt` {

  internal val `lambda$-8133264`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back",
        tint = MaterialTheme.colorScheme.onSurface)
  }

  /**
   * LazyItemScope receiver: only usable as the content of a lazy list item.
   */
  internal val `lambda$1302592636`: @Composable LazyItemScope.() -> Unit = {
    TypingIndicator()
  }

  internal val `lambda$-815975236`: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, "Remove", Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  /**
   * RowScope receiver fits a Row-based slot such as a button; onPrimary text expects a primary
   * background.
   */
  internal val `lambda$1010677796`: @Composable RowScope.() -> Unit = {
    Text(TranslationHelper.t("Log in or sign up"), color = MaterialTheme.colorScheme.onPrimary,
        fontWeight = FontWeight.Bold)
  }

  internal val `lambda$-1976208874`: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, "Add attachment", tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  /**
   * onSurfaceVariant dimmed to 70% alpha, so this hint reads fainter than full-opacity text.
   */
  internal val `lambda$1328744178`: @Composable () -> Unit = {
    Text(TranslationHelper.t("Ask NOVA anything..."),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f), fontSize = 15.sp)
  }

  internal val `lambda$-1264242639`: @Composable () -> Unit = {
    Icon(Icons.Filled.Mic, "Voice input", tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  /**
   * onPrimary tint assumes a primary-colored background behind the icon.
   */
  internal val `lambda$-295132742`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.Send, "Send", Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onPrimary)
  }
}
