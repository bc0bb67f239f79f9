package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.ContactPage
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material.icons.filled.ViewCarousel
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
 * Shared, state-free composable lambdas used by the business card builder screen
 * (titles, icons and button contents).
 */
internal object `ComposableSingletons$BusinessCardBuilderScreenKt` {

    // Top bar title: screen name and subtitle
    internal val `lambda$_527271957`: @Composable () -> Unit = {
        Column {
            Text(
                TranslationHelper.t("Business Card Builder"),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The subtitle uses the primary color and 12sp against the 18sp bold title, which
            // keeps the two lines visually ranked.
            Text(
                TranslationHelper.t("Digital vCard Studio"),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 12.sp
            )
        }
    }

    /**
     * The colors are read from MaterialTheme inside each lambda body, not when this object is set
     * up. Because of that, these shared values follow the theme that is current at each
     * composition, including dark or dynamic color changes.
     */
    internal val `lambda$_199076726`: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, "Back", tint = MaterialTheme.colorScheme.onBackground)
    }

    internal val `lambda$175897369`: @Composable () -> Unit = {
        Icon(Icons.Default.Add, "New Card", tint = MaterialTheme.colorScheme.primary)
    }

    internal val `lambda$445231810`: @Composable () -> Unit = {
        Icon(Icons.Default.Bookmark, "Save Card", tint = MaterialTheme.colorScheme.primary)
    }

    /**
     * A null content description marks the icon as decorative, so screen readers skip it and read
     * the text beside it. With no tint or text color set, both take LocalContentColor from the
     * enclosing container, so they follow its enabled and disabled colors.
     */
    internal val `lambda$1410826186`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.PhotoLibrary, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(TranslationHelper.t("Pick Photo"), fontSize = 12.sp)
    }

    /**
     * The fractional 11.5sp sits between the 11sp logo buttons and the 12sp photo button.
     */
    internal val `lambda$396460052`: @Composable () -> Unit = {
        Text(TranslationHelper.t("Upload Logo Image"), fontSize = 11.5.sp)
    }

    internal val `lambda$_1399715561`: @Composable () -> Unit = {
        Icon(Icons.Default.Image, null, Modifier.size(14.dp))
    }

    internal val `lambda$2084823499`: @Composable () -> Unit = {
        Text(TranslationHelper.t("Write Name Instead"), fontSize = 11.5.sp)
    }

    internal val `lambda$_1758054898`: @Composable () -> Unit = {
        Icon(Icons.Default.TextFields, null, Modifier.size(14.dp))
    }

    /**
     * These two use 14dp icons, 4dp gaps and 11sp text, smaller than the 16dp/6dp/12sp of the
     * photo and background buttons, which keeps them compact.
     */
    internal val `lambda$489756370`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.UploadFile, null, Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        Text(TranslationHelper.t("Change Logo"), fontSize = 11.sp)
    }

    internal val `lambda$17433545`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Delete, null, Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        Text(TranslationHelper.t("Remove Logo"), fontSize = 11.sp)
    }

    /**
     * The icon and the label are both given onPrimaryContainer explicitly, so they match each
     * other instead of inheriting the container's content color.
     */
    internal val `lambda$870708506`: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.CloudUpload,
            null,
            Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onPrimaryContainer
        )
        Spacer(Modifier.width(6.dp))
        Text(
            TranslationHelper.t("Upload Background"),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The error color on both icon and label marks this as a destructive action. The Delete icon
     * below uses the same color.
     */
    internal val `lambda$_915944099`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Delete, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
        Spacer(Modifier.width(4.dp))
        Text(TranslationHelper.t("Remove"), color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
    }

    /**
     * The primary actions use 18dp icons and bold 14sp text, the largest in this file, so they
     * stand out from the secondary 16dp/13sp buttons.
     */
    internal val `lambda$737845758`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Save, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(TranslationHelper.t("Save Card"), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_297519321`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Download, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(TranslationHelper.t("Export PNG"), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_508247259`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Share, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(TranslationHelper.t("Share vCard"), fontSize = 13.sp)
    }

    internal val `lambda$_1452418418`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.QrCodeScanner, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(TranslationHelper.t("Save QR"), fontSize = 13.sp)
    }

    /**
     * Icon-only actions have no visible label, so each one carries its own content description for
     * screen readers.
     */
    internal val `lambda$_1041705325`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Download,
            "Export PNG",
            Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    internal val `lambda$817105738`: @Composable () -> Unit = {
        Icon(
            Icons.Default.ContentCopy,
            "Duplicate",
            Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    internal val `lambda$2002003659`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Share,
            "Share",
            Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    internal val `lambda$_1108065716`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            "Delete",
            Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }

    // Intentionally empty content slot
    internal val `lambda$_1120690030`: @Composable () -> Unit = {
    }

    /**
     * This has a RowScope receiver, so it fits a row-content slot even though it holds only text.
     */
    internal val `lambda$_637245935`: @Composable RowScope.() -> Unit = {
        Text(TranslationHelper.t("Cancel"))
    }

    internal val `lambda$_1621698410`: @Composable () -> Unit = {
        Text(TranslationHelper.t("Choose Card View to Export"), fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_2047154049`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Badge, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(TranslationHelper.t("Front Card View"), fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$_1652904074`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.QrCode, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(TranslationHelper.t("Back Card (QR Code View)"), fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$162583415`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ContactPage, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(TranslationHelper.t("Digital Contact View"), fontWeight = FontWeight.SemiBold)
    }

    /**
     * Bold, unlike the three SemiBold options above it, sets the combined view apart from the
     * single views.
     */
    internal val `lambda$1549738621`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ViewCarousel, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(TranslationHelper.t("Combined Full Card View"), fontWeight = FontWeight.Bold)
    }
}
