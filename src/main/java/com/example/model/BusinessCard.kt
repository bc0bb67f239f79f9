/*
 * Holds every setting of one digital business card, with sample contact defaults, a fresh random
 * UUID id and a creation timestamp for each new instance, and Moshi generates its JSON adapter
 * from the annotation. Its one method, toVCardString, turns the contact fields into vCard 3.0
 * text. The design, background image, QR and favorite fields never reach that text. Each optional
 * line is written only when its field is not blank.
 */
package com.example.model

import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * Data model containing all configuration attributes of a unique digital business card.
 */
@JsonClass(generateAdapter = true)
data class BusinessCard(
    val id: String = UUID.randomUUID().toString(),
    
    val title: String = "My Business Card",
    
    // Template style identifier
    val templateId: String = "modern_minimal",
    
    // Profile details
    val profilePhotoUrl: String = "https://images.unsplash.com/photo-1534528741775-53994a69daeb?auto=format&fit=crop&w=500&q=80",
    val companyLogoUrl: String = "https://images.unsplash.com/photo-1618005182384-a83a8bd57fbe?auto=format&fit=crop&w=300&q=80",
    val fullName: String = "Sam Doe",
    val jobTitle: String = "Principal Product Designer",
    val companyName: String = "Sample Corp",
    
    // Contact details
    val phoneMobile: String = "+1 (555) 010-0001",
    val phoneWork: String = "+1 (555) 010-0002",
    val email: String = "sam.doe@sample-corp.example",
    val website: String = "https://sample-corp.example",
    val portfolioUrl: String = "https://samdoe.example",
    val whatsApp: String = "+15550100001",
    val linkedIn: String = "https://linkedin.com/in/samdoe",
    val facebook: String = "https://facebook.com/samdoe",
    val instagram: String = "https://instagram.com/samdoe",
    val twitter: String = "https://x.com/samdoe",
    val gitHub: String = "https://github.com/samdoe",
    val youTube: String = "https://youtube.com/@samdoe",
    val address: String = "100 Example Street, Springfield",
    val biography: String = "Passionate product designer creating intuitive digital experiences and high-impact design systems.",
    
    // Personalized Design & Theme
    val primaryColorHex: String = "#0284C7",
    val backgroundColorHex: String = "#E0F2FE",
    val textColorHex: String = "#0F172A",
    val accentColorHex: String = "#0369A1",
    val gradientEndColorHex: String = "#BAE6FD",   // Gradient endpoint
    val isGradientEnabled: Boolean = true,
    
    val fontStyle: String = "sans",
    
    // Custom background card image
    val bgImageUrl: String = "",
    val bgImageOpacity: Float = 0.35f,
    
    // Unique QR Design settings
    val qrForegroundColorHex: String = "#000000",
    val qrBackgroundColorHex: String = "#FFFFFF",
    val qrPatternStyle: String = "ROUNDED",
    val qrEyeStyle: String = "ROUNDED",
    
    val timestamp: Long = System.currentTimeMillis(),
    val isFavorite: Boolean = false
) {
    /**
     * Constructs standard vCard string format (vCard 3.0)
     */
    fun toVCardString(): String {
        val sb = StringBuilder()
        // appendLine ends every line with "\n", so the result uses LF line endings and ends with a
        // trailing newline after END:VCARD.
        sb.appendLine("BEGIN:VCARD")
        sb.appendLine("VERSION:3.0")
        if (fullName.isNotBlank()) {
            // The name is trimmed and split on single spaces: "Sam Doe" gives "N:Doe;Sam;;;", a
            // single word "Sam" gives "N:;Sam;;;", and "Ana Maria Lopez" puts "Maria" in the
            // additional-names slot.
            val parts = fullName.trim().split(" ")
            val lastName = if (parts.size > 1) parts.last() else ""
            val firstName = if (parts.isNotEmpty()) parts.first() else ""
            val middleParts = if (parts.size > 2) parts.subList(1, parts.size - 1).joinToString(" ") else ""
            sb.appendLine("N:$lastName;$firstName;$middleParts;;")
            // FN carries the name as entered, without the trim used for N.
            sb.appendLine("FN:$fullName")
        }
        if (companyName.isNotBlank()) {
            sb.appendLine("ORG:$companyName")
        }
        if (jobTitle.isNotBlank()) {
            sb.appendLine("TITLE:$jobTitle")
        }
        if (phoneMobile.isNotBlank()) {
            sb.appendLine("TEL;TYPE=CELL:$phoneMobile")
        }
        if (phoneWork.isNotBlank()) {
            sb.appendLine("TEL;TYPE=WORK:$phoneWork")
        }
        if (email.isNotBlank()) {
            sb.appendLine("EMAIL;TYPE=INTERNET:$email")
        }
        if (website.isNotBlank()) {
            sb.appendLine("URL;TYPE=WORK:$website")
        }
        if (portfolioUrl.isNotBlank()) {
            // Work website and portfolio both become URL lines and are told apart only by their
            // TYPE parameter.
            sb.appendLine("URL;TYPE=Portfolio:$portfolioUrl")
        }
        // Social links are written as X-SOCIALPROFILE lines in a fixed order: whatsapp, linkedin,
        // twitter, github, instagram, facebook, youtube.
        if (whatsApp.isNotBlank()) {
            val cleanPhone = whatsApp.replace("+", "").replace(" ", "").replace("-", "")
            sb.appendLine("X-SOCIALPROFILE;type=whatsapp:https://wa.me/$cleanPhone")
        }
        if (linkedIn.isNotBlank()) {
            sb.appendLine("X-SOCIALPROFILE;type=linkedin:$linkedIn")
        }
        if (twitter.isNotBlank()) {
            sb.appendLine("X-SOCIALPROFILE;type=twitter:$twitter")
        }
        if (gitHub.isNotBlank()) {
            sb.appendLine("X-SOCIALPROFILE;type=github:$gitHub")
        }
        if (instagram.isNotBlank()) {
            sb.appendLine("X-SOCIALPROFILE;type=instagram:$instagram")
        }
        if (facebook.isNotBlank()) {
            sb.appendLine("X-SOCIALPROFILE;type=facebook:$facebook")
        }
        if (youTube.isNotBlank()) {
            sb.appendLine("X-SOCIALPROFILE;type=youtube:$youTube")
        }
        if (address.isNotBlank()) {
            // Semicolons separate ADR components, so any in the address become spaces and the
            // whole address lands in the street slot, the third of seven; the two leading
            // semicolons leave PO box and extended address empty.
            sb.appendLine("ADR;TYPE=WORK:;;${address.replace(";", " ")};;;;")
        }
        if (biography.isNotBlank()) {
            // Newlines in the biography become spaces so the note stays on a single vCard line.
            sb.appendLine("NOTE:${biography.replace("\n", " ")}")
        }
        sb.appendLine("END:VCARD")
        return sb.toString()
    }
}
