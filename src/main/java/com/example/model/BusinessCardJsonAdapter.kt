package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BusinessCardJsonAdapter(moshi: Moshi) : JsonAdapter<BusinessCard>() {
    /**
     * The order of these names sets the index that selectName returns, from 0 to 36. Each when
     * branch, its mask bit, the constructor parameter order and the toJson order all follow this
     * list. Inserting or reordering a name means shifting all of them together.
     */
    private val options = JsonReader.Options.of("id", "title", "templateId", "profilePhotoUrl",
            "companyLogoUrl", "fullName", "jobTitle", "companyName", "phoneMobile", "phoneWork",
            "email", "website", "portfolioUrl", "whatsApp", "linkedIn", "facebook", "instagram",
            "twitter", "gitHub", "youTube", "address", "biography", "primaryColorHex",
            "backgroundColorHex", "textColorHex", "accentColorHex", "gradientEndColorHex",
            "isGradientEnabled", "fontStyle", "bgImageUrl", "bgImageOpacity", "qrForegroundColorHex",
            "qrBackgroundColorHex", "qrPatternStyle", "qrEyeStyle", "timestamp", "isFavorite")
    /**
     * This one String adapter is shared by every String property.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    /**
     * The primitive boolean type is used here so both Boolean properties share one adapter.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
            emptySet(), "isGradientEnabled")
    /**
     * The primitive float type is used to match the primitive constructor parameter for
     * bgImageOpacity.
     */
    private val floatAdapter = moshi.adapter<Float>(Float::class.javaPrimitiveType, emptySet(),
            "bgImageOpacity")
    /**
     * The primitive long type is used to match the primitive constructor parameter for timestamp.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(),
            "timestamp")
    /**
     * Volatile makes a constructor cached by one thread visible to later calls on other threads.
     */
    @Volatile
    private var constructorRef:
            Constructor<BusinessCard>? = null
    /**
     * 34 is the exact length of "GeneratedJsonAdapter(BusinessCard)": 21 + 12 + 1 characters.
     */
    override fun toString(): String {
        val result = StringBuilder(34)
        result.append("GeneratedJsonAdapter(").append("BusinessCard").append(')')
        return result.toString()
    }
    /**
     * Reads one JSON object into a BusinessCard. Keys may arrive in any order, and present keys
     * must not be null. Absent keys take the class defaults through the masks, and unknown keys
     * are skipped. Input that is not an object fails in beginObject.
     */
    override fun fromJson(reader: JsonReader): BusinessCard {
        var localObject_id: String? = null
        var localObject_title: String? = null
        var localObject_templateId: String? = null
        var localObject_profilePhotoUrl: String? = null
        var localObject_companyLogoUrl: String? = null
        var localObject_fullName: String? = null
        var localObject_jobTitle: String? = null
        var localObject_companyName: String? = null
        var localObject_phoneMobile: String? = null
        var localObject_phoneWork: String? = null
        var localObject_email: String? = null
        var localObject_website: String? = null
        var localObject_portfolioUrl: String? = null
        var localObject_whatsApp: String? = null
        var localObject_linkedIn: String? = null
        var localObject_facebook: String? = null
        var localObject_instagram: String? = null
        var localObject_twitter: String? = null
        var localObject_gitHub: String? = null
        var localObject_youTube: String? = null
        var localObject_address: String? = null
        var localObject_biography: String? = null
        var localObject_primaryColorHex: String? = null
        var localObject_backgroundColorHex: String? = null
        var localObject_textColorHex: String? = null
        var localObject_accentColorHex: String? = null
        var localObject_gradientEndColorHex: String? = null
        // This starts as false rather than null because the matching constructor parameter is a
        // primitive boolean. Passing null through reflective newInstance would fail when unboxing,
        // even though the mask bit tells the constructor to ignore it.
        var localObject_isGradientEnabled: Boolean? = false
        var localObject_fontStyle: String? = null
        var localObject_bgImageUrl: String? = null
        // This starts as 0f rather than null for the same reason: the parameter is a primitive
        // float.
        var localObject_bgImageOpacity: Float? = 0f
        var localObject_qrForegroundColorHex: String? = null
        var localObject_qrBackgroundColorHex: String? = null
        var localObject_qrPatternStyle: String? = null
        var localObject_qrEyeStyle: String? = null
        // This starts as 0L because the parameter is a primitive long. Reflection cannot unbox
        // null into it.
        var localObject_timestamp: Long? = 0L
        // This starts as false because the parameter is a primitive boolean. Its value is ignored
        // whenever mask1 bit 4 stays set.
        var localObject_isFavorite: Boolean? = false
        // A cleared bit marks a property read from JSON; set bits are filled with defaults.
        var mask0 = -1
        // Indices 32 to 36 do not fit in one Int, so they use bits 0 to 4 here. Index 32 maps to
        // bit 0, and index 36 maps to bit 4 (value 16).
        var mask1 = -1
        // beginObject throws if the next token is not an object, so arrays or bare values are
        // rejected before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localObject_id = stringAdapter.fromJson(reader)
                    // An explicit JSON null throws JsonDataException even when the property has a
                    // default. Only an absent key falls back to the default.
                    if (localObject_id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    // Index k clears bit 1 shl k. For example, index 10 clears 1024. A duplicate
                    // key overwrites the local and clears the same bit again, so the last value
                    // wins.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    localObject_title = stringAdapter.fromJson(reader)
                    if (localObject_title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    localObject_templateId = stringAdapter.fromJson(reader)
                    if (localObject_templateId == null) {
                        throw Util.unexpectedNull("templateId", "templateId", reader)
                    }
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    localObject_profilePhotoUrl = stringAdapter.fromJson(reader)
                    if (localObject_profilePhotoUrl == null) {
                        throw Util.unexpectedNull("profilePhotoUrl", "profilePhotoUrl", reader)
                    }
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    localObject_companyLogoUrl = stringAdapter.fromJson(reader)
                    if (localObject_companyLogoUrl == null) {
                        throw Util.unexpectedNull("companyLogoUrl", "companyLogoUrl", reader)
                    }
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    localObject_fullName = stringAdapter.fromJson(reader)
                    if (localObject_fullName == null) {
                        throw Util.unexpectedNull("fullName", "fullName", reader)
                    }
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    localObject_jobTitle = stringAdapter.fromJson(reader)
                    if (localObject_jobTitle == null) {
                        throw Util.unexpectedNull("jobTitle", "jobTitle", reader)
                    }
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    localObject_companyName = stringAdapter.fromJson(reader)
                    if (localObject_companyName == null) {
                        throw Util.unexpectedNull("companyName", "companyName", reader)
                    }
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    localObject_phoneMobile = stringAdapter.fromJson(reader)
                    if (localObject_phoneMobile == null) {
                        throw Util.unexpectedNull("phoneMobile", "phoneMobile", reader)
                    }
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    localObject_phoneWork = stringAdapter.fromJson(reader)
                    if (localObject_phoneWork == null) {
                        throw Util.unexpectedNull("phoneWork", "phoneWork", reader)
                    }
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    localObject_email = stringAdapter.fromJson(reader)
                    if (localObject_email == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    localObject_website = stringAdapter.fromJson(reader)
                    if (localObject_website == null) {
                        throw Util.unexpectedNull("website", "website", reader)
                    }
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    localObject_portfolioUrl = stringAdapter.fromJson(reader)
                    if (localObject_portfolioUrl == null) {
                        throw Util.unexpectedNull("portfolioUrl", "portfolioUrl", reader)
                    }
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    localObject_whatsApp = stringAdapter.fromJson(reader)
                    if (localObject_whatsApp == null) {
                        throw Util.unexpectedNull("whatsApp", "whatsApp", reader)
                    }
                    mask0 = mask0 and 8192.inv()
                }
                14 -> {
                    localObject_linkedIn = stringAdapter.fromJson(reader)
                    if (localObject_linkedIn == null) {
                        throw Util.unexpectedNull("linkedIn", "linkedIn", reader)
                    }
                    mask0 = mask0 and 16384.inv()
                }
                15 -> {
                    localObject_facebook = stringAdapter.fromJson(reader)
                    if (localObject_facebook == null) {
                        throw Util.unexpectedNull("facebook", "facebook", reader)
                    }
                    mask0 = mask0 and 32768.inv()
                }
                16 -> {
                    localObject_instagram = stringAdapter.fromJson(reader)
                    if (localObject_instagram == null) {
                        throw Util.unexpectedNull("instagram", "instagram", reader)
                    }
                    mask0 = mask0 and 65536.inv()
                }
                17 -> {
                    localObject_twitter = stringAdapter.fromJson(reader)
                    if (localObject_twitter == null) {
                        throw Util.unexpectedNull("twitter", "twitter", reader)
                    }
                    mask0 = mask0 and 131072.inv()
                }
                18 -> {
                    localObject_gitHub = stringAdapter.fromJson(reader)
                    if (localObject_gitHub == null) {
                        throw Util.unexpectedNull("gitHub", "gitHub", reader)
                    }
                    mask0 = mask0 and 262144.inv()
                }
                19 -> {
                    localObject_youTube = stringAdapter.fromJson(reader)
                    if (localObject_youTube == null) {
                        throw Util.unexpectedNull("youTube", "youTube", reader)
                    }
                    mask0 = mask0 and 524288.inv()
                }
                20 -> {
                    localObject_address = stringAdapter.fromJson(reader)
                    if (localObject_address == null) {
                        throw Util.unexpectedNull("address", "address", reader)
                    }
                    mask0 = mask0 and 1048576.inv()
                }
                21 -> {
                    localObject_biography = stringAdapter.fromJson(reader)
                    if (localObject_biography == null) {
                        throw Util.unexpectedNull("biography", "biography", reader)
                    }
                    mask0 = mask0 and 2097152.inv()
                }
                22 -> {
                    localObject_primaryColorHex = stringAdapter.fromJson(reader)
                    if (localObject_primaryColorHex == null) {
                        throw Util.unexpectedNull("primaryColorHex", "primaryColorHex", reader)
                    }
                    mask0 = mask0 and 4194304.inv()
                }
                23 -> {
                    localObject_backgroundColorHex = stringAdapter.fromJson(reader)
                    if (localObject_backgroundColorHex == null) {
                        throw Util.unexpectedNull("backgroundColorHex", "backgroundColorHex", reader)
                    }
                    mask0 = mask0 and 8388608.inv()
                }
                24 -> {
                    localObject_textColorHex = stringAdapter.fromJson(reader)
                    if (localObject_textColorHex == null) {
                        throw Util.unexpectedNull("textColorHex", "textColorHex", reader)
                    }
                    mask0 = mask0 and 16777216.inv()
                }
                25 -> {
                    localObject_accentColorHex = stringAdapter.fromJson(reader)
                    if (localObject_accentColorHex == null) {
                        throw Util.unexpectedNull("accentColorHex", "accentColorHex", reader)
                    }
                    mask0 = mask0 and 33554432.inv()
                }
                26 -> {
                    localObject_gradientEndColorHex = stringAdapter.fromJson(reader)
                    if (localObject_gradientEndColorHex == null) {
                        throw Util.unexpectedNull("gradientEndColorHex", "gradientEndColorHex",
                                reader)
                    }
                    mask0 = mask0 and 67108864.inv()
                }
                27 -> {
                    localObject_isGradientEnabled = booleanAdapter.fromJson(reader)
                    if (localObject_isGradientEnabled == null) {
                        throw Util.unexpectedNull("isGradientEnabled", "isGradientEnabled", reader)
                    }
                    mask0 = mask0 and 134217728.inv()
                }
                28 -> {
                    localObject_fontStyle = stringAdapter.fromJson(reader)
                    if (localObject_fontStyle == null) {
                        throw Util.unexpectedNull("fontStyle", "fontStyle", reader)
                    }
                    mask0 = mask0 and 268435456.inv()
                }
                29 -> {
                    localObject_bgImageUrl = stringAdapter.fromJson(reader)
                    if (localObject_bgImageUrl == null) {
                        throw Util.unexpectedNull("bgImageUrl", "bgImageUrl", reader)
                    }
                    mask0 = mask0 and 536870912.inv()
                }
                30 -> {
                    localObject_bgImageOpacity = floatAdapter.fromJson(reader)
                    if (localObject_bgImageOpacity == null) {
                        throw Util.unexpectedNull("bgImageOpacity", "bgImageOpacity", reader)
                    }
                    mask0 = mask0 and 1073741824.inv()
                }
                31 -> {
                    localObject_qrForegroundColorHex = stringAdapter.fromJson(reader)
                    if (localObject_qrForegroundColorHex == null) {
                        throw Util.unexpectedNull("qrForegroundColorHex", "qrForegroundColorHex",
                                reader)
                    }
                    // 2147483647 is Int.MAX_VALUE, which equals (1 shl 31).inv(). It clears the
                    // sign bit, which is the last bit mask0 can hold, for index 31. After this,
                    // mask0 can reach 0.
                    mask0 = mask0 and 2147483647
                }
                32 -> {
                    localObject_qrBackgroundColorHex = stringAdapter.fromJson(reader)
                    if (localObject_qrBackgroundColorHex == null) {
                        throw Util.unexpectedNull("qrBackgroundColorHex", "qrBackgroundColorHex",
                                reader)
                    }
                    // Index 32 moves to mask1, using bit index 32 - 32 = 0.
                    mask1 = mask1 and 1.inv()
                }
                33 -> {
                    localObject_qrPatternStyle = stringAdapter.fromJson(reader)
                    if (localObject_qrPatternStyle == null) {
                        throw Util.unexpectedNull("qrPatternStyle", "qrPatternStyle", reader)
                    }
                    mask1 = mask1 and 2.inv()
                }
                34 -> {
                    localObject_qrEyeStyle = stringAdapter.fromJson(reader)
                    if (localObject_qrEyeStyle == null) {
                        throw Util.unexpectedNull("qrEyeStyle", "qrEyeStyle", reader)
                    }
                    mask1 = mask1 and 4.inv()
                }
                35 -> {
                    localObject_timestamp = longAdapter.fromJson(reader)
                    if (localObject_timestamp == null) {
                        throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    }
                    mask1 = mask1 and 8.inv()
                }
                36 -> {
                    localObject_isFavorite = booleanAdapter.fromJson(reader)
                    if (localObject_isFavorite == null) {
                        throw Util.unexpectedNull("isFavorite", "isFavorite", reader)
                    }
                    mask1 = mask1 and 16.inv()
                }
                -1 -> {
                    // An unknown key has its name and its whole value skipped, so extra fields in
                    // the input are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // This consumes the closing brace. The reader is left after the object, ready for whatever
        // follows in an enclosing structure.
        reader.endObject()
        // Every key was present only when all 32 bits of mask0 are cleared and mask1 is -32, which
        // is -1 with its low five bits cleared (0xFFFFFFE0). If any of the 37 properties is
        // missing, the synthetic defaults constructor below is used instead.
        if (mask0 == 0 && mask1 == -32) {
            // Taking this branch means every local was assigned a value that was checked to be
            // non-null. These casts therefore cannot fail.
            @Suppress("UNCHECKED_CAST")
            return BusinessCard(
                    id = localObject_id as String,
                    title = localObject_title as String,
                    templateId = localObject_templateId as String,
                    profilePhotoUrl = localObject_profilePhotoUrl as String,
                    companyLogoUrl = localObject_companyLogoUrl as String,
                    fullName = localObject_fullName as String,
                    jobTitle = localObject_jobTitle as String,
                    companyName = localObject_companyName as String,
                    phoneMobile = localObject_phoneMobile as String,
                    phoneWork = localObject_phoneWork as String,
                    email = localObject_email as String,
                    website = localObject_website as String,
                    portfolioUrl = localObject_portfolioUrl as String,
                    whatsApp = localObject_whatsApp as String,
                    linkedIn = localObject_linkedIn as String,
                    facebook = localObject_facebook as String,
                    instagram = localObject_instagram as String,
                    twitter = localObject_twitter as String,
                    gitHub = localObject_gitHub as String,
                    youTube = localObject_youTube as String,
                    address = localObject_address as String,
                    biography = localObject_biography as String,
                    primaryColorHex = localObject_primaryColorHex as String,
                    backgroundColorHex = localObject_backgroundColorHex as String,
                    textColorHex = localObject_textColorHex as String,
                    accentColorHex = localObject_accentColorHex as String,
                    gradientEndColorHex = localObject_gradientEndColorHex as String,
                    isGradientEnabled = localObject_isGradientEnabled as Boolean,
                    fontStyle = localObject_fontStyle as String,
                    bgImageUrl = localObject_bgImageUrl as String,
                    bgImageOpacity = localObject_bgImageOpacity as Float,
                    qrForegroundColorHex = localObject_qrForegroundColorHex as String,
                    qrBackgroundColorHex = localObject_qrBackgroundColorHex as String,
                    qrPatternStyle = localObject_qrPatternStyle as String,
                    qrEyeStyle = localObject_qrEyeStyle as String,
                    timestamp = localObject_timestamp as Long,
                    isFavorite = localObject_isFavorite as Boolean
            )
        } else {
            // The constructor takes the 37 property parameters, then mask0, mask1 and the marker
            // type. This list must match BusinessCard's property types and order exactly, or
            // getDeclaredConstructor throws NoSuchMethodException. The lookup result is cached.
            // Two threads racing here may each look it up, but each gets a usable constructor and
            // either one may be stored.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef
                    ?: BusinessCard::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Float::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // A missing property is passed as its initial local value (null, false, 0f or 0L). The
            // set bit for that position makes the constructor use the declared default instead.
            // The final null fills the marker parameter.
            return localConstructor.newInstance(
                    localObject_id,
                    localObject_title,
                    localObject_templateId,
                    localObject_profilePhotoUrl,
                    localObject_companyLogoUrl,
                    localObject_fullName,
                    localObject_jobTitle,
                    localObject_companyName,
                    localObject_phoneMobile,
                    localObject_phoneWork,
                    localObject_email,
                    localObject_website,
                    localObject_portfolioUrl,
                    localObject_whatsApp,
                    localObject_linkedIn,
                    localObject_facebook,
                    localObject_instagram,
                    localObject_twitter,
                    localObject_gitHub,
                    localObject_youTube,
                    localObject_address,
                    localObject_biography,
                    localObject_primaryColorHex,
                    localObject_backgroundColorHex,
                    localObject_textColorHex,
                    localObject_accentColorHex,
                    localObject_gradientEndColorHex,
                    localObject_isGradientEnabled,
                    localObject_fontStyle,
                    localObject_bgImageUrl,
                    localObject_bgImageOpacity,
                    localObject_qrForegroundColorHex,
                    localObject_qrBackgroundColorHex,
                    localObject_qrPatternStyle,
                    localObject_qrEyeStyle,
                    localObject_timestamp,
                    localObject_isFavorite,
                    mask0,
                    mask1,
                    null
            )
        }
    }

    /**
     * Writes all 37 properties in option order, including ones that still hold their default
     * values. This means output read back through fromJson always takes the direct constructor
     * path.
     */
    override fun toJson(writer: JsonWriter, value_: BusinessCard?) {
        // This adapter never writes JSON null itself. Callers that need nullable values must wrap
        // it with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // No key is skipped even when its value equals the default, so the written object always
        // holds every name in options.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("templateId")
        stringAdapter.toJson(writer, value_.templateId)
        writer.name("profilePhotoUrl")
        stringAdapter.toJson(writer, value_.profilePhotoUrl)
        writer.name("companyLogoUrl")
        stringAdapter.toJson(writer, value_.companyLogoUrl)
        writer.name("fullName")
        stringAdapter.toJson(writer, value_.fullName)
        writer.name("jobTitle")
        stringAdapter.toJson(writer, value_.jobTitle)
        writer.name("companyName")
        stringAdapter.toJson(writer, value_.companyName)
        writer.name("phoneMobile")
        stringAdapter.toJson(writer, value_.phoneMobile)
        writer.name("phoneWork")
        stringAdapter.toJson(writer, value_.phoneWork)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("website")
        stringAdapter.toJson(writer, value_.website)
        writer.name("portfolioUrl")
        stringAdapter.toJson(writer, value_.portfolioUrl)
        writer.name("whatsApp")
        stringAdapter.toJson(writer, value_.whatsApp)
        writer.name("linkedIn")
        stringAdapter.toJson(writer, value_.linkedIn)
        writer.name("facebook")
        stringAdapter.toJson(writer, value_.facebook)
        writer.name("instagram")
        stringAdapter.toJson(writer, value_.instagram)
        writer.name("twitter")
        stringAdapter.toJson(writer, value_.twitter)
        writer.name("gitHub")
        stringAdapter.toJson(writer, value_.gitHub)
        writer.name("youTube")
        stringAdapter.toJson(writer, value_.youTube)
        writer.name("address")
        stringAdapter.toJson(writer, value_.address)
        writer.name("biography")
        stringAdapter.toJson(writer, value_.biography)
        writer.name("primaryColorHex")
        stringAdapter.toJson(writer, value_.primaryColorHex)
        writer.name("backgroundColorHex")
        stringAdapter.toJson(writer, value_.backgroundColorHex)
        writer.name("textColorHex")
        stringAdapter.toJson(writer, value_.textColorHex)
        writer.name("accentColorHex")
        stringAdapter.toJson(writer, value_.accentColorHex)
        writer.name("gradientEndColorHex")
        stringAdapter.toJson(writer, value_.gradientEndColorHex)
        writer.name("isGradientEnabled")
        booleanAdapter.toJson(writer, value_.isGradientEnabled)
        writer.name("fontStyle")
        stringAdapter.toJson(writer, value_.fontStyle)
        writer.name("bgImageUrl")
        stringAdapter.toJson(writer, value_.bgImageUrl)
        writer.name("bgImageOpacity")
        floatAdapter.toJson(writer, value_.bgImageOpacity)
        writer.name("qrForegroundColorHex")
        stringAdapter.toJson(writer, value_.qrForegroundColorHex)
        writer.name("qrBackgroundColorHex")
        stringAdapter.toJson(writer, value_.qrBackgroundColorHex)
        writer.name("qrPatternStyle")
        stringAdapter.toJson(writer, value_.qrPatternStyle)
        writer.name("qrEyeStyle")
        stringAdapter.toJson(writer, value_.qrEyeStyle)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("isFavorite")
        booleanAdapter.toJson(writer, value_.isFavorite)
        writer.endObject()
    }
}
