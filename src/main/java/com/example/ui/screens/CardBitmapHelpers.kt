package com.example.ui.screens

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextPaint
import android.text.TextUtils
import androidx.compose.ui.graphics.toArgb
import com.example.model.BusinessCard

/** Card size in pixels: 3.5 x 2 inches at 300 dpi. */
private const val CARD_W = 1050
private const val CARD_H = 600
private const val GAP = 60

/**
 * Draws one view of the card for export: side 0 the front, 1 the back with the QR, 2 a portrait
 * digital contact page, anything else front and back stacked on white. Colours, font and frame
 * come from cardTemplateStyle, so the bitmap matches the on-screen card. Images are read from
 * content or file URIs; ones that cannot be read (e.g. web addresses) leave their placeholder.
 */
fun renderCardToBitmap(context: Context, card: BusinessCard, qrBitmap: Bitmap, side: Int): Bitmap {
    val style = cardTemplateStyle(card)
    val images = CardImages(
        photo = getBitmapFromUri(context, card.profilePhotoUrl.takeUnless { it.startsWith("http") }),
        logo = getBitmapFromUri(context, card.companyLogoUrl.takeUnless { it.startsWith("http") }),
        background = getBitmapFromUri(context, card.bgImageUrl.takeUnless { it.startsWith("http") })
    )
    val bitmap = when (side) {
        0, 1 -> Bitmap.createBitmap(CARD_W, CARD_H, Bitmap.Config.ARGB_8888)
        2 -> Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        else -> Bitmap.createBitmap(CARD_W, CARD_H * 2 + GAP * 3, Bitmap.Config.ARGB_8888)
    }
    val canvas = Canvas(bitmap)
    val painter = CardPainter(canvas, card, style, images)
    when (side) {
        0 -> painter.front(RectF(0f, 0f, CARD_W.toFloat(), CARD_H.toFloat()))
        1 -> painter.back(RectF(0f, 0f, CARD_W.toFloat(), CARD_H.toFloat()), qrBitmap)
        2 -> painter.contact(RectF(0f, 0f, 720f, 1280f), qrBitmap)
        else -> {
            canvas.drawColor(android.graphics.Color.WHITE)
            painter.front(RectF(GAP.toFloat(), GAP.toFloat(), CARD_W - GAP.toFloat(), GAP + CARD_H.toFloat()))
            painter.back(RectF(GAP.toFloat(), 2f * GAP + CARD_H, CARD_W - GAP.toFloat(), 2f * GAP + 2 * CARD_H), qrBitmap)
        }
    }
    return bitmap
}

/**
 * Writes the bitmap as a PNG named after name into the device's Pictures collection through
 * MediaStore. Returns true once it is written, false when the entry cannot be made or written.
 */
fun saveBitmapToPhotoGallery(context: Context, bitmap: Bitmap, name: String): Boolean {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "${name.replace(Regex("[^A-Za-z0-9_-]"), "_")}_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
    }
    return try {
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

private class CardImages(val photo: Bitmap?, val logo: Bitmap?, val background: Bitmap?)

/** Draws the card's views with android.graphics onto one canvas. */
private class CardPainter(
    private val canvas: Canvas,
    private val card: BusinessCard,
    private val look: TemplateStyle,
    private val images: CardImages
) {
    private val textColor = look.textColor.toArgb()
    private val primary = look.primaryColor.toArgb()
    private val accent = look.accentColor.toArgb()
    private val typeface = when (card.fontStyle) {
        "serif" -> Typeface.SERIF
        "mono" -> Typeface.MONOSPACE
        "cursive" -> Typeface.create("cursive", Typeface.NORMAL)
        else -> Typeface.SANS_SERIF
    }

    /** Pixels per dp of the on-screen card (about 380dp wide) at the export width. */
    private val scale = 2.75f

    /** Background gradient or colour, the background image at its opacity, then the border. */
    private fun frame(rect: RectF) {
        val radius = look.cornerRadius.value * scale
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        if (look.isGradientEnabled) {
            paint.shader = LinearGradient(rect.left, rect.top, rect.right, rect.bottom, look.backgroundColor.toArgb(), look.gradientEndColor.toArgb(), Shader.TileMode.CLAMP)
        } else {
            paint.color = look.backgroundColor.toArgb()
        }
        canvas.drawRoundRect(rect, radius, radius, paint)
        images.background?.let { bg ->
            canvas.save()
            canvas.clipPath(Path().apply { addRoundRect(rect, radius, radius, Path.Direction.CW) })
            val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { alpha = (card.bgImageOpacity * 255).toInt().coerceIn(0, 255) }
            canvas.drawBitmap(bg, null, cropRect(bg, rect), imagePaint)
            canvas.restore()
        }
        if (look.borderWidth.value > 0f) {
            val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.style = Paint.Style.STROKE
                strokeWidth = look.borderWidth.value * scale
                color = primary
            }
            canvas.drawRoundRect(rect, radius, radius, border)
        }
    }

    /** The rectangle that covers target with the image's aspect ratio kept (centre crop). */
    private fun cropRect(image: Bitmap, target: RectF): RectF {
        val s = maxOf(target.width() / image.width, target.height() / image.height)
        val w = image.width * s
        val h = image.height * s
        return RectF(target.centerX() - w / 2, target.centerY() - h / 2, target.centerX() + w / 2, target.centerY() + h / 2)
    }

    private fun textPaint(size: Float, color: Int, bold: Boolean = false, align: Paint.Align = Paint.Align.LEFT) =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            this.color = color
            typeface = Typeface.create(this@CardPainter.typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)
            textAlign = align
            if (card.bgImageUrl.isNotBlank()) {
                setShadowLayer(6f, 0f, 2f, look.shadowStyle.shadow?.color?.toArgb() ?: 0)
            }
        }

    /** Draws text cut with an ellipsis to maxWidth; returns the next baseline. */
    private fun line(text: String, x: Float, y: Float, maxWidth: Float, paint: TextPaint): Float {
        if (text.isBlank()) return y
        canvas.drawText(TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END).toString(), x, y, paint)
        return y + paint.textSize * 1.35f
    }

    /** The photo in a circle with a primary ring, or the initials when there is no readable photo. */
    private fun photo(cx: Float, cy: Float, r: Float) {
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = primary; alpha = 51 }
        canvas.drawCircle(cx, cy, r, fill)
        val photo = images.photo
        if (photo != null) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
            val target = cropRect(photo, RectF(cx - r, cy - r, cx + r, cy + r))
            paint.shader.setLocalMatrix(android.graphics.Matrix().apply {
                setScale(target.width() / photo.width, target.height() / photo.height)
                postTranslate(target.left, target.top)
            })
            canvas.drawCircle(cx, cy, r, paint)
        } else {
            val initials = card.fullName.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
            val paint = textPaint(r * 0.8f, primary, bold = true, align = Paint.Align.CENTER)
            canvas.drawText(initials, cx, cy - (paint.ascent() + paint.descent()) / 2, paint)
        }
        canvas.drawCircle(cx, cy, r, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.style = Paint.Style.STROKE; strokeWidth = 6f; color = primary })
    }

    /** The logo image at the top right, or the company name written in the accent colour. */
    private fun logo(right: Float, top: Float) {
        val logo = images.logo
        if (card.companyLogoUrl.isNotBlank() && logo != null) {
            val target = RectF(right - 110f, top, right, top + 110f)
            canvas.save()
            canvas.clipPath(Path().apply { addRoundRect(target, 22f, 22f, Path.Direction.CW) })
            canvas.drawBitmap(logo, null, cropRect(logo, target), Paint(Paint.FILTER_BITMAP_FLAG))
            canvas.restore()
        } else {
            line(card.companyName, right, top + 34f, 300f, textPaint(32f, accent, bold = true, align = Paint.Align.RIGHT))
        }
    }

    fun front(rect: RectF) {
        frame(rect)
        val pad = rect.height() * 0.1f
        val r = rect.height() * 0.2f
        photo(rect.left + pad + r, rect.centerY(), r)
        val x = rect.left + pad * 2 + r * 2
        val maxWidth = rect.right - pad - x - 120f
        var y = rect.top + rect.height() * 0.3f
        y = line(card.fullName, x, y, maxWidth, textPaint(54f, textColor, bold = true))
        y = line(card.jobTitle, x, y, maxWidth, textPaint(32f, primary))
        y += 16f
        val contact = textPaint(26f, textColor)
        listOf(card.phoneMobile, card.email, card.website, card.address).forEach { y = line(it, x, y, maxWidth, contact) }
        logo(rect.right - pad, rect.top + pad)
    }

    /** The QR in its own rounded box, centred, with the name under it. */
    fun back(rect: RectF, qr: Bitmap) {
        frame(rect)
        val size = rect.height() * 0.7f
        val box = RectF(rect.centerX() - size / 2, rect.top + rect.height() * 0.08f, rect.centerX() + size / 2, rect.top + rect.height() * 0.08f + size)
        qrBox(box, qr)
        line(card.fullName, rect.centerX(), box.bottom + 60f, rect.width() * 0.8f, textPaint(34f, textColor, bold = true, align = Paint.Align.CENTER))
    }

    private fun qrBox(box: RectF, qr: Bitmap) {
        val radius = look.qrCornerRadius.value * scale
        canvas.drawRoundRect(box, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = look.qrBgColor.toArgb() })
        canvas.drawRoundRect(box, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.style = Paint.Style.STROKE; strokeWidth = 5f; color = primary })
        val inset = box.width() * 0.05f
        canvas.drawBitmap(qr, null, RectF(box.left + inset, box.top + inset, box.right - inset, box.bottom - inset), Paint(Paint.FILTER_BITMAP_FLAG))
    }

    /** A portrait page: photo, name, title, company, every contact line, then the QR. */
    fun contact(rect: RectF, qr: Bitmap) {
        frame(rect)
        val cx = rect.centerX()
        photo(cx, rect.top + 200f, 130f)
        val maxWidth = rect.width() - 80f
        var y = rect.top + 420f
        y = line(card.fullName, cx, y, maxWidth, textPaint(50f, textColor, bold = true, align = Paint.Align.CENTER))
        y = line(card.jobTitle, cx, y, maxWidth, textPaint(30f, primary, align = Paint.Align.CENTER))
        y = line(card.companyName, cx, y, maxWidth, textPaint(30f, accent, bold = true, align = Paint.Align.CENTER))
        y += 20f
        val contact = textPaint(26f, textColor, align = Paint.Align.CENTER)
        listOf(card.phoneMobile, card.phoneWork, card.email, card.website, card.address).forEach { y = line(it, cx, y, maxWidth, contact) }
        val size = 340f
        qrBox(RectF(cx - size / 2, rect.bottom - size - 60f, cx + size / 2, rect.bottom - 60f), qr)
    }
}
