/*
 * Builds the input form for a QR code's encoded string and sends every edit back as one whole
 * string through onContentChanged, while the caller keeps the string. Plain types show that string
 * directly. The email, phone, SMS and messaging-link types show it without its scheme prefix and
 * put the prefix back on each edit. The Wi-Fi, location, calendar and vCard types keep their own
 * remembered field state, and a LaunchedEffect keyed on those fields rebuilds the whole payload
 * when any field changes. Every field is a QrTextField: a single-line outlined field whose Done
 * key clears focus.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.model.QrType
import com.example.util.TranslationHelper

/**
 * This composable never stores content, so each branch either shows it as it is or derives a
 * display value from it.
 */
@Composable
fun QrContentInput(
    qrType: QrType,
    content: String,
    onContentChanged: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each branch's remember calls belong to that branch, so switching qrType to another
        // branch and back starts its fields empty again.
        when (qrType) {
            QrType.WEBSITE -> {
                QrTextField(
                    value = content,
                    onValueChange = onContentChanged,
                    placeholder = "https://example.com",
                    keyboardType = KeyboardType.Uri
                )
            }
            QrType.TEXT -> {
                QrTextField(
                    value = content,
                    onValueChange = onContentChanged,
                    placeholder = "Enter text..."
                )
            }
            QrType.EMAIL -> {
                val email = content.removePrefix("mailto:")
                QrTextField(
                    value = email,
                    onValueChange = { onContentChanged("mailto:$it") },
                    placeholder = "contact@example.com",
                    keyboardType = KeyboardType.Email
                )
            }
            QrType.PHONE -> {
                // Same round trip with "tel:": "tel:+1555" shows "+1555", and each keystroke
                // reports the prefix plus the typed number.
                val phone = content.removePrefix("tel:")
                QrTextField(
                    value = phone,
                    onValueChange = { onContentChanged("tel:$it") },
                    placeholder = "+1234567890",
                    keyboardType = KeyboardType.Phone
                )
            }
            QrType.SMS -> {
                // Only the number goes after "smsto:". This form has no message-body field.
                val phone = content.removePrefix("smsto:")
                QrTextField(
                    value = phone,
                    onValueChange = { onContentChanged("smsto:$it") },
                    placeholder = "+1234567890",
                    keyboardType = KeyboardType.Phone
                )
            }
            QrType.WHATSAPP -> {
                // Only the part after the link prefix is edited, so typing "15551234" reports the
                // prefix with "15551234" appended.
                val phone = content.removePrefix("https://wa.me/")
                QrTextField(
                    value = phone,
                    onValueChange = { onContentChanged("https://wa.me/$it") },
                    placeholder = "Phone number with country code",
                    keyboardType = KeyboardType.Phone
                )
            }
            QrType.WIFI -> {
                // These states start empty and are not read from content. When this branch
                // appears, the effect replaces any existing content with the rebuilt string. No
                // field here sets type, so the token is "WPA" whenever a password is present.
                var ssid by remember { mutableStateOf("") }
                var password by remember { mutableStateOf("") }
                var type by remember { mutableStateOf("WPA") }
                
                // The effect also runs on first composition, so the built string replaces content
                // as soon as this type is shown. For example, ssid "Home" and password "pw" give
                // "WIFI:T:WPA;S:Home;P:pw;;". A backslash goes before \ ; , : and " in the name and
                // password, and an empty password marks an open network ("nopass").
                LaunchedEffect(ssid, password, type) {
                    // The regex captures one special character. In the replacement, the doubled
                    // backslash is one literal backslash and $1 is the captured character, so
                    // "Cafe:5G" becomes "Cafe\:5G".
                    val escape = { value: String -> value.replace(Regex("""([\\;,:"])"""), """\\$1""") }
                    onContentChanged("WIFI:T:${if (password.isEmpty()) "nopass" else type};S:${escape(ssid)};P:${escape(password)};;")
                }

                // Passing a modifier replaces QrTextField's default, so fillMaxWidth is repeated
                // here along with the spacing below.
                QrTextField(value = ssid, onValueChange = { ssid = it }, placeholder = TranslationHelper.t("Network Name (SSID)"), modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp))
                QrTextField(value = password, onValueChange = { password = it }, placeholder = "Password", keyboardType = KeyboardType.Password)
            }
            QrType.LOCATION -> {
                // Latitude and longitude stay as raw text and are never parsed.
                // KeyboardType.Number only picks the soft keyboard layout and does not filter
                // pasted input.
                var lat by remember { mutableStateOf("") }
                var lng by remember { mutableStateOf("") }
                
                LaunchedEffect(lat, lng) {
                    // Nothing is reported until both fields hold text, for example "40.7" and
                    // "-74.0" give "geo:40.7,-74.0". Clearing a field afterwards reports nothing,
                    // so content keeps the last geo string.
                    if (lat.isNotEmpty() && lng.isNotEmpty()) {
                        onContentChanged("geo:$lat,$lng")
                    }
                }

                QrTextField(value = lat, onValueChange = { lat = it }, placeholder = "Latitude", keyboardType = KeyboardType.Number, modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp))
                QrTextField(value = lng, onValueChange = { lng = it }, placeholder = "Longitude", keyboardType = KeyboardType.Number)
            }
            QrType.CALENDAR -> {
                var title by remember { mutableStateOf("") }
                var date by remember { mutableStateOf("") }
                
                // This effect has no emptiness check, so it reports on first composition with an
                // empty SUMMARY and DTSTART. Title and date go in as typed: the title "Meet"
                // yields the line "SUMMARY:Meet".
                LaunchedEffect(title, date) {
                    onContentChanged("BEGIN:VEVENT\nSUMMARY:$title\nDTSTART:$date\nEND:VEVENT")
                }

                QrTextField(value = title, onValueChange = { title = it }, placeholder = "Event Title", modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp))
                QrTextField(value = date, onValueChange = { date = it }, placeholder = "Date (YYYYMMDD)", keyboardType = KeyboardType.Number)
            }
            QrType.VCARD -> {
                var name by remember { mutableStateOf("") }
                var phone by remember { mutableStateOf("") }
                var email by remember { mutableStateOf("") }
                
                LaunchedEffect(name, phone, email) {
                    // The effect builds vCard 3.0 lines joined by "\n" with values inserted as
                    // typed. Empty fields still produce their lines, such as "TEL:".
                    onContentChanged("BEGIN:VCARD\nVERSION:3.0\nFN:$name\nTEL:$phone\nEMAIL:$email\nEND:VCARD")
                }

                QrTextField(value = name, onValueChange = { name = it }, placeholder = "Full Name", modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp))
                QrTextField(value = phone, onValueChange = { phone = it }, placeholder = "Phone Number", keyboardType = KeyboardType.Phone, modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp))
                QrTextField(value = email, onValueChange = { email = it }, placeholder = "Email", keyboardType = KeyboardType.Email)
            }
            QrType.SOCIAL -> {
                // The social, payment and fallback branches pass content through unchanged, with
                // no prefix added or removed.
                QrTextField(
                    value = content, 
                    onValueChange = onContentChanged, 
                    placeholder = "Social Profile URL (Instagram, LinkedIn, etc.)",
                    keyboardType = KeyboardType.Uri
                )
            }
            QrType.PAYMENT -> {
                QrTextField(
                    value = content, 
                    onValueChange = onContentChanged, 
                    placeholder = "Payment URL (UPI, PayPal, Crypto)"
                )
            }
            else -> {
                // This branch covers any QrType not listed above and treats content as plain text.
                QrTextField(
                    value = content,
                    onValueChange = onContentChanged,
                    placeholder = "Enter data"
                )
            }
        }
    }
}

/**
 * The default modifier is fillMaxWidth. A caller that passes its own modifier replaces it
 * entirely, so it must add fillMaxWidth itself if it wants full width.
 */
@Composable
fun QrTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    // The focus manager is read during composition so the Done callback can take focus away from
    // the field.
    val focusManager = androidx.compose.ui.platform.LocalFocusManager.current
    // singleLine keeps newlines out of typed text, and ImeAction.Done makes the keyboard's action
    // key run onDone. Text colour is fixed white, while container and border colours follow the
    // theme.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(placeholder, color = MaterialTheme.colorScheme.onSurfaceVariant) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = androidx.compose.ui.text.input.ImeAction.Done),
        keyboardActions = androidx.compose.foundation.text.KeyboardActions(
            onDone = { focusManager.clearFocus() }
        ),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant
        )
    )
}
