/*
 * Draws one saved business card as a header row inside a Box: a round profile photo, the name and
 * a job line on the left, and four icon buttons on the right. The card, the accent colour and four
 * callbacks are fixed when the class is built, and Content reads them on every recomposition.
 * Content is an extension on BoxScope, so it can only be called from inside a Box's content
 * lambda. Each button passes the same captured card to its own callback; the class holds no state
 * and changes nothing by itself.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.model.BusinessCard

/**
 * Every callback receives the card given here, never a copy or an edited version, so a caller that
 * shows a new card must build a new instance of this class.
 */
internal class SavedCardBoxContent(
    private val primaryColor: Color,
    private val card: BusinessCard,
    private val onExportPngCard: (BusinessCard) -> Unit,
    private val onDuplicateCard: (BusinessCard) -> Unit,
    private val onShareCard: (BusinessCard) -> Unit,
    private val onDeleteCard: (BusinessCard) -> Unit
) {
    /**
     * The padding of 16 dp sits inside the Box, so the caller's Box sets the outer size and any
     * background.
     */
    @Composable
    fun BoxScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween keeps the text block at the start and the button row at the end, with
            // any spare width between them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives this block only the width that is left once the buttons are
                // measured, so a long name is squeezed rather than pushing the buttons off the
                // row.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The 20% tint of primaryColor stays visible behind the photo while it loads,
                    // or if it never loads.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(primaryColor.copy(alpha = 0.2f))
                    ) {
                        // The photo is decorative, so it has no content description; Crop fills
                        // the 44 dp circle and trims any overflow.
                        AsyncImage(
                            model = card.profilePhotoUrl,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // A name that is empty or only whitespace shows as "Unnamed Card".
                        Text(
                            text = if (card.fullName.isBlank()) "Unnamed Card" else card.fullName,
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The two fields are joined as they are, so "Designer" and "Acme" give
                        // "Designer • Acme", and an empty title gives " • Acme".
                        Text(
                            text = card.jobTitle + " • " + card.companyName,
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 12.sp
                        )
                    }
                }
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Keying remember on both the callback and the card rebuilds the click lambda
                    // only when either one changes, so a new card is never clicked through a stale
                    // lambda.
                    IconButton(
                        onClick = remember(onExportPngCard, card) { { onExportPngCard(card) } }
                    ) {
                        // The string is the accessibility label, since the icon has no visible
                        // text.
                        Icon(
                            Icons.Default.Download,
                            "Export PNG",
                            Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                    // The tap hands the card to onDuplicateCard; this row makes no copy itself.
                    IconButton(
                        onClick = remember(onDuplicateCard, card) { { onDuplicateCard(card) } }
                    ) {
                        Icon(
                            Icons.Default.ContentCopy,
                            "Duplicate",
                            Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // onShareCard gets the same card instance that the other buttons use.
                    IconButton(
                        onClick = remember(onShareCard, card) { { onShareCard(card) } }
                    ) {
                        Icon(
                            Icons.Default.Share,
                            "Share",
                            Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The delete button calls onDeleteCard straight away; this row shows no
                    // confirmation step, and the error tint marks the button apart from the
                    // others.
                    IconButton(
                        onClick = remember(onDeleteCard, card) { { onDeleteCard(card) } }
                    ) {
                        Icon(
                            Icons.Default.Delete,
                            "Delete",
                            Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
    }
}
