package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/* --- Composable lambda holders for ResetPasswordScreen.kt --- */

object `ComposableSingletons$ResetPasswordScreenKt` {
    // lambda$561348971: content of the expired/invalid link warning card
    internal val `lambda$561348971`: @Composable (ColumnScope.() -> Unit) = { 
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription makes this icon decorative, so screen readers skip it and
            // announce only the two texts below. All three children share the onErrorContainer
            // color.
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onErrorContainer
            )
            // Arrangement.Top adds no gap between children, so this spacer sets the 8.dp gap
            // between the icon and the title.
            Spacer(Modifier.height(8.dp))
            // The bold 16.sp title sits above the 14.sp body text to set the two apart.
            Text(
                text = "Password Reset Link Expired or Invalid",
                color = MaterialTheme.colorScheme.onErrorContainer,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // horizontalAlignment centers only the composable's box. TextAlign.Center is still
            // needed so each wrapped line of this long message is centered. The 4.dp top padding
            // spaces it from the title without a second Spacer.
            Text(
                text = "Your password recovery session has expired or is invalid. Please request a new reset link from the login screen.",
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    // lambda$_1725826839: text for Return to Login button
    internal val `lambda$_1725826839`: @Composable (RowScope.() -> Unit) = { 
        Text(
            text = "Return to Login",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // lambda$_1490347141: label for new password field
    internal val `lambda$_1490347141`: @Composable (() -> Unit) = { 
        Text(
            text = "New Password (min 6 chars)",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // lambda$1767503578: lock icon for new password field
    internal val `lambda$1767503578`: @Composable (() -> Unit) = { 
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // lambda$_894115534: label for confirm password field
    internal val `lambda$_894115534`: @Composable (() -> Unit) = { 
        Text(
            text = "Confirm New Password",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // lambda$_1130733359: lock icon for confirm password field
    internal val `lambda$_1130733359`: @Composable (() -> Unit) = { 
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
