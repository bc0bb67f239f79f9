/*
 * Reads and writes a BusinessCard as a flat JSON object of 37 keys through Moshi. Reading matches
 * each key to an index in options and decodes its value with the shared String, Boolean, Float or
 * Long adapter. It rejects JSON null and clears that index's bit in one of two int masks. Once the
 * object closes, the masks decide which constructor builds the result. If every key appeared,
 * BusinessCard's constructor is called directly. If some were missing, a constructor that also
 * takes the masks is called by reflection, after being looked up once and kept in constructorRef.
 * Writing emits all 37 keys in the same order as options.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Besides the adapters and options fixed at construction, the only field that changes is the
 * cached constructor. Each call to fromJson keeps its values and masks in locals, so calls do not
 * share parsing state.
 */
class BusinessCardJsonAdapter(moshi: Moshi) : JsonAdapter<BusinessCard>() {
    /**
     * The position of each name here is the index selectName returns. fromJson ties index n to bit
     * n of mask0 for n up to 31, and to bit n−32 of mask1 above that. Reordering or inserting a
     * name shifts every later bit, so the when branches and the final mask test must change with
     * it.
     */
    private val options = JsonReader.Options.of("id", "title", "templateId", "profilePhotoUrl",
            "companyLogoUrl", "fullName", "jobTitle", "companyName", "phoneMobile", "phoneWork",
            "email", "website", "portfolioUrl", "whatsApp", "linkedIn", "facebook", "instagram",
            "twitter", "gitHub", "youTube", "address", "biography", "primaryColorHex",
            "backgroundColorHex", "textColorHex", "accentColorHex", "gradientEndColorHex",
            "isGradientEnabled", "fontStyle", "bgImageUrl", "bgImageOpacity", "qrForegroundColorHex",
            "qrBackgroundColorHex", "qrPatternStyle", "qrEyeStyle", "timestamp", "isFavorite")
    /**
     * One String adapter decodes and encodes every String property; the name passed is only the
     * first property that uses it.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    /**
     * Requests the primitive boolean type and is shared by isGradientEnabled and isFavorite, the
     * two Boolean properties.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
            emptySet(), "isGradientEnabled")
    /**
     * Decodes and encodes bgImageOpacity, the only Float property.
     */
    private val floatAdapter = moshi.adapter<Float>(Float::class.javaPrimitiveType, emptySet(),
            "bgImageOpacity")
    /**
     * Decodes and encodes timestamp, the only Long property.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(),
            "timestamp")
    @Volatile
    private var constructorRef:
            Constructor<BusinessCard>? = null
    /**
     * Returns a fixed label naming the handled type, for logs and debugging.
     */
    override fun toString(): String {
        // 34 is the exact length of the result: 21 characters for the prefix with its opening
        // parenthesis, 12 for BusinessCard and 1 for the closing parenthesis.
        val result = StringBuilder(34)
        result.append("GeneratedJsonAdapter(").append("BusinessCard").append(')')
        return result.toString()
    }
    /**
     * Reads one JSON object into a BusinessCard. Keys may come in any order and unknown keys are
     * skipped. A present key holding JSON null fails the whole read. An absent key leaves that
     * parameter to BusinessCard's own default through the mask path below.
     */
    override fun fromJson(reader: JsonReader): BusinessCard {
        // String locals start as null and stay null when their key is absent. They are then passed
        // as null to the mask-taking constructor, which replaces them because the matching mask
        // bit is still set.
        var id: String? = null
        var title: String? = null
        var templateId: String? = null
        var profilePhotoUrl: String? = null
        var companyLogoUrl: String? = null
        var fullName: String? = null
        var jobTitle: String? = null
        var companyName: String? = null
        var phoneMobile: String? = null
        var phoneWork: String? = null
        var email: String? = null
        var website: String? = null
        var portfolioUrl: String? = null
        var whatsApp: String? = null
        var linkedIn: String? = null
        var facebook: String? = null
        var instagram: String? = null
        var twitter: String? = null
        var gitHub: String? = null
        var youTube: String? = null
        var address: String? = null
        var biography: String? = null
        var primaryColorHex: String? = null
        var backgroundColorHex: String? = null
        var textColorHex: String? = null
        var accentColorHex: String? = null
        var gradientEndColorHex: String? = null
        // Primitive-typed locals start at false, 0f and 0L rather than null. The reflective call
        // unboxes every argument into a primitive parameter, and a null there would fail even
        // though the constructor then substitutes its default.
        var isGradientEnabled: Boolean? = false
        var fontStyle: String? = null
        var bgImageUrl: String? = null
        // 0f is only a placeholder when bgImageOpacity is absent; bit 30 of mask0 then stays set
        // and the default wins.
        var bgImageOpacity: Float? = 0f
        var qrForegroundColorHex: String? = null
        var qrBackgroundColorHex: String? = null
        var qrPatternStyle: String? = null
        var qrEyeStyle: String? = null
        // 0L placeholder, replaced by the default while bit 3 of mask1 stays set.
        var timestamp: Long? = 0L
        // false placeholder for isFavorite, governed by bit 4 of mask1.
        var isFavorite: Boolean? = false
        // A cleared bit marks a property read from JSON; set bits are filled with defaults.
        var mask0 = -1
        // Only bits 0 to 4 are used, for indices 32 to 36; the upper 27 bits always stay set.
        var mask1 = -1
        // Requires the next token to be an object start and enters it; endObject later checks for
        // the matching close.
        reader.beginObject()
        // Loops until the current object has no more names; each pass consumes one name and its
        // value.
        while (reader.hasNext()) {
            // selectName compares the next name with the prepared options and returns its index,
            // or -1 for a name not in the list.
            when (reader.selectName(options)) {
                // Each branch decodes with the adapter for the property's type and throws through
                // Util.unexpectedNull when the value is JSON null. Only after that does it clear
                // the bit, so a failed read never marks a property as present.
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        // unexpectedNull builds a JsonDataException naming the property, the JSON
                        // key and the reader's path; throwing it ends the whole read with no
                        // partial result.
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    // 1.inv() has every bit set except bit 0, so the and clears only id's bit. A
                    // repeated id key overwrites the value and clears the same bit again.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    templateId = stringAdapter.fromJson(reader)
                    if (templateId == null) {
                        throw Util.unexpectedNull("templateId", "templateId", reader)
                    }
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    profilePhotoUrl = stringAdapter.fromJson(reader)
                    if (profilePhotoUrl == null) {
                        throw Util.unexpectedNull("profilePhotoUrl", "profilePhotoUrl", reader)
                    }
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    companyLogoUrl = stringAdapter.fromJson(reader)
                    if (companyLogoUrl == null) {
                        throw Util.unexpectedNull("companyLogoUrl", "companyLogoUrl", reader)
                    }
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    fullName = stringAdapter.fromJson(reader)
                    if (fullName == null) {
                        throw Util.unexpectedNull("fullName", "fullName", reader)
                    }
                    // Each branch's constant is 1 shl index: here index 5 gives 32, and 32.inv()
                    // clears bit 5.
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    jobTitle = stringAdapter.fromJson(reader)
                    if (jobTitle == null) {
                        throw Util.unexpectedNull("jobTitle", "jobTitle", reader)
                    }
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    companyName = stringAdapter.fromJson(reader)
                    if (companyName == null) {
                        throw Util.unexpectedNull("companyName", "companyName", reader)
                    }
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    phoneMobile = stringAdapter.fromJson(reader)
                    if (phoneMobile == null) {
                        throw Util.unexpectedNull("phoneMobile", "phoneMobile", reader)
                    }
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    phoneWork = stringAdapter.fromJson(reader)
                    if (phoneWork == null) {
                        throw Util.unexpectedNull("phoneWork", "phoneWork", reader)
                    }
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    email = stringAdapter.fromJson(reader)
                    if (email == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                    // Index 10 uses 1024, which is 1 shl 10.
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    website = stringAdapter.fromJson(reader)
                    if (website == null) {
                        throw Util.unexpectedNull("website", "website", reader)
                    }
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    portfolioUrl = stringAdapter.fromJson(reader)
                    if (portfolioUrl == null) {
                        throw Util.unexpectedNull("portfolioUrl", "portfolioUrl", reader)
                    }
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    whatsApp = stringAdapter.fromJson(reader)
                    if (whatsApp == null) {
                        throw Util.unexpectedNull("whatsApp", "whatsApp", reader)
                    }
                    mask0 = mask0 and 8192.inv()
                }
                14 -> {
                    linkedIn = stringAdapter.fromJson(reader)
                    if (linkedIn == null) {
                        throw Util.unexpectedNull("linkedIn", "linkedIn", reader)
                    }
                    mask0 = mask0 and 16384.inv()
                }
                15 -> {
                    facebook = stringAdapter.fromJson(reader)
                    if (facebook == null) {
                        throw Util.unexpectedNull("facebook", "facebook", reader)
                    }
                    mask0 = mask0 and 32768.inv()
                }
                16 -> {
                    instagram = stringAdapter.fromJson(reader)
                    if (instagram == null) {
                        throw Util.unexpectedNull("instagram", "instagram", reader)
                    }
                    mask0 = mask0 and 65536.inv()
                }
                17 -> {
                    twitter = stringAdapter.fromJson(reader)
                    if (twitter == null) {
                        throw Util.unexpectedNull("twitter", "twitter", reader)
                    }
                    mask0 = mask0 and 131072.inv()
                }
                18 -> {
                    gitHub = stringAdapter.fromJson(reader)
                    if (gitHub == null) {
                        throw Util.unexpectedNull("gitHub", "gitHub", reader)
                    }
                    mask0 = mask0 and 262144.inv()
                }
                19 -> {
                    youTube = stringAdapter.fromJson(reader)
                    if (youTube == null) {
                        throw Util.unexpectedNull("youTube", "youTube", reader)
                    }
                    mask0 = mask0 and 524288.inv()
                }
                20 -> {
                    address = stringAdapter.fromJson(reader)
                    if (address == null) {
                        throw Util.unexpectedNull("address", "address", reader)
                    }
                    mask0 = mask0 and 1048576.inv()
                }
                21 -> {
                    biography = stringAdapter.fromJson(reader)
                    if (biography == null) {
                        throw Util.unexpectedNull("biography", "biography", reader)
                    }
                    mask0 = mask0 and 2097152.inv()
                }
                22 -> {
                    primaryColorHex = stringAdapter.fromJson(reader)
                    if (primaryColorHex == null) {
                        throw Util.unexpectedNull("primaryColorHex", "primaryColorHex", reader)
                    }
                    mask0 = mask0 and 4194304.inv()
                }
                23 -> {
                    backgroundColorHex = stringAdapter.fromJson(reader)
                    if (backgroundColorHex == null) {
                        throw Util.unexpectedNull("backgroundColorHex", "backgroundColorHex", reader)
                    }
                    mask0 = mask0 and 8388608.inv()
                }
                24 -> {
                    textColorHex = stringAdapter.fromJson(reader)
                    if (textColorHex == null) {
                        throw Util.unexpectedNull("textColorHex", "textColorHex", reader)
                    }
                    mask0 = mask0 and 16777216.inv()
                }
                25 -> {
                    accentColorHex = stringAdapter.fromJson(reader)
                    if (accentColorHex == null) {
                        throw Util.unexpectedNull("accentColorHex", "accentColorHex", reader)
                    }
                    mask0 = mask0 and 33554432.inv()
                }
                26 -> {
                    gradientEndColorHex = stringAdapter.fromJson(reader)
                    if (gradientEndColorHex == null) {
                        throw Util.unexpectedNull("gradientEndColorHex", "gradientEndColorHex",
                                reader)
                    }
                    mask0 = mask0 and 67108864.inv()
                }
                27 -> {
                    // isGradientEnabled is the first non-String property and is decoded by the
                    // boolean adapter; its placeholder false was set above.
                    isGradientEnabled = booleanAdapter.fromJson(reader)
                    if (isGradientEnabled == null) {
                        throw Util.unexpectedNull("isGradientEnabled", "isGradientEnabled", reader)
                    }
                    mask0 = mask0 and 134217728.inv()
                }
                28 -> {
                    fontStyle = stringAdapter.fromJson(reader)
                    if (fontStyle == null) {
                        throw Util.unexpectedNull("fontStyle", "fontStyle", reader)
                    }
                    mask0 = mask0 and 268435456.inv()
                }
                29 -> {
                    bgImageUrl = stringAdapter.fromJson(reader)
                    if (bgImageUrl == null) {
                        throw Util.unexpectedNull("bgImageUrl", "bgImageUrl", reader)
                    }
                    mask0 = mask0 and 536870912.inv()
                }
                30 -> {
                    // The Float adapter reads the JSON number into bgImageOpacity.
                    bgImageOpacity = floatAdapter.fromJson(reader)
                    if (bgImageOpacity == null) {
                        throw Util.unexpectedNull("bgImageOpacity", "bgImageOpacity", reader)
                    }
                    // Index 30 uses 1073741824, which is 1 shl 30, the highest bit below the sign
                    // bit.
                    mask0 = mask0 and 1073741824.inv()
                }
                31 -> {
                    qrForegroundColorHex = stringAdapter.fromJson(reader)
                    if (qrForegroundColorHex == null) {
                        throw Util.unexpectedNull("qrForegroundColorHex", "qrForegroundColorHex",
                                reader)
                    }
                    // Index 31 is the sign bit. 2147483647 equals (1 shl 31).inv(), so the and
                    // clears that bit and leaves mask0 non-negative from here on.
                    mask0 = mask0 and 2147483647
                }
                32 -> {
                    qrBackgroundColorHex = stringAdapter.fromJson(reader)
                    if (qrBackgroundColorHex == null) {
                        throw Util.unexpectedNull("qrBackgroundColorHex", "qrBackgroundColorHex",
                                reader)
                    }
                    // Index 32 starts over at bit 0 of mask1, since an Int holds only 32 bits.
                    mask1 = mask1 and 1.inv()
                }
                33 -> {
                    qrPatternStyle = stringAdapter.fromJson(reader)
                    if (qrPatternStyle == null) {
                        throw Util.unexpectedNull("qrPatternStyle", "qrPatternStyle", reader)
                    }
                    mask1 = mask1 and 2.inv()
                }
                34 -> {
                    qrEyeStyle = stringAdapter.fromJson(reader)
                    if (qrEyeStyle == null) {
                        throw Util.unexpectedNull("qrEyeStyle", "qrEyeStyle", reader)
                    }
                    mask1 = mask1 and 4.inv()
                }
                35 -> {
                    // The Long adapter reads timestamp as a JSON number.
                    timestamp = longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    }
                    // Index 35 maps to bit 35−32 = 3 of mask1, hence 8.
                    mask1 = mask1 and 8.inv()
                }
                36 -> {
                    isFavorite = booleanAdapter.fromJson(reader)
                    if (isFavorite == null) {
                        throw Util.unexpectedNull("isFavorite", "isFavorite", reader)
                    }
                    // Index 36 is bit 4 of mask1, the last mask bit in use.
                    mask1 = mask1 and 16.inv()
                }
                -1 -> {
                    // For an unknown name, the name is consumed first, then its whole value
                    // including any nested objects or arrays. The loop then resumes at the next
                    // name.
                    reader.skipName()
                    // Without this skip the next hasNext would face a value where a name is
                    // expected, and the loop would lose its place.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; the loop above has already consumed every member.
        reader.endObject()
        // All 37 keys were read only when every bit of mask0 is cleared (0) and bits 0 to 4 of
        // mask1 are cleared, which is ~31 = -32. Example: JSON missing only timestamp leaves bit 3
        // set, so mask1 = -32 or 8 = -24 and the reflective path runs.
        if (mask0 == 0 && mask1 == -32) {
            // Each cast to a non-null type succeeds here because a cleared bit means that local
            // was assigned a checked non-null value.
            @Suppress("UNCHECKED_CAST")
            return BusinessCard(
                    id = id as String,
                    title = title as String,
                    templateId = templateId as String,
                    profilePhotoUrl = profilePhotoUrl as String,
                    companyLogoUrl = companyLogoUrl as String,
                    fullName = fullName as String,
                    jobTitle = jobTitle as String,
                    companyName = companyName as String,
                    phoneMobile = phoneMobile as String,
                    phoneWork = phoneWork as String,
                    email = email as String,
                    website = website as String,
                    portfolioUrl = portfolioUrl as String,
                    whatsApp = whatsApp as String,
                    linkedIn = linkedIn as String,
                    facebook = facebook as String,
                    instagram = instagram as String,
                    twitter = twitter as String,
                    gitHub = gitHub as String,
                    youTube = youTube as String,
                    address = address as String,
                    biography = biography as String,
                    primaryColorHex = primaryColorHex as String,
                    backgroundColorHex = backgroundColorHex as String,
                    textColorHex = textColorHex as String,
                    accentColorHex = accentColorHex as String,
                    gradientEndColorHex = gradientEndColorHex as String,
                    isGradientEnabled = isGradientEnabled as Boolean,
                    fontStyle = fontStyle as String,
                    bgImageUrl = bgImageUrl as String,
                    bgImageOpacity = bgImageOpacity as Float,
                    qrForegroundColorHex = qrForegroundColorHex as String,
                    qrBackgroundColorHex = qrBackgroundColorHex as String,
                    qrPatternStyle = qrPatternStyle as String,
                    qrEyeStyle = qrEyeStyle as String,
                    timestamp = timestamp as Long,
                    isFavorite = isFavorite as Boolean
            )
        } else {
            // The parameter types are the 37 property types in options order, then two Int masks,
            // then Util.DEFAULT_CONSTRUCTOR_MARKER. getDeclaredConstructor throws if no
            // constructor has exactly this signature. Primitive properties use javaPrimitiveType
            // to match primitive parameters. The result is stored in constructorRef so later
            // partial reads skip the lookup.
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
            // Passes every local, both masks and null for the marker parameter. Each set mask bit
            // tells the constructor to use its default for that position instead of the passed
            // value. Example: with only timestamp absent, mask0 = 0 and mask1 = -24, so only bit 3
            // selects a default. Exceptions from the constructor arrive wrapped by reflection.
            return localConstructor.newInstance(
                    id,
                    title,
                    templateId,
                    profilePhotoUrl,
                    companyLogoUrl,
                    fullName,
                    jobTitle,
                    companyName,
                    phoneMobile,
                    phoneWork,
                    email,
                    website,
                    portfolioUrl,
                    whatsApp,
                    linkedIn,
                    facebook,
                    instagram,
                    twitter,
                    gitHub,
                    youTube,
                    address,
                    biography,
                    primaryColorHex,
                    backgroundColorHex,
                    textColorHex,
                    accentColorHex,
                    gradientEndColorHex,
                    isGradientEnabled,
                    fontStyle,
                    bgImageUrl,
                    bgImageOpacity,
                    qrForegroundColorHex,
                    qrBackgroundColorHex,
                    qrPatternStyle,
                    qrEyeStyle,
                    timestamp,
                    isFavorite,
                    mask0,
                    mask1,
                    null
            )
        }
    }

    /**
     * Writes value_ as one JSON object holding every property in options order. It rejects null
     * instead of writing JSON null, so a nullable use needs the nullSafe wrapper named in the
     * message.
     */
    override fun toJson(writer: JsonWriter, value_: BusinessCard?) {
        // The check runs before anything is written, so a null value leaves the writer untouched.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Opens the object; each following pair writes a key name, then the value through the same
        // adapter fromJson uses for that key.
        writer.beginObject()
        // Key names here must match the strings in options exactly. Otherwise fromJson would skip
        // the value as an unknown key and fall back to the default.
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
        // Written through the primitive boolean adapter, the same one used for isFavorite below.
        booleanAdapter.toJson(writer, value_.isGradientEnabled)
        writer.name("fontStyle")
        stringAdapter.toJson(writer, value_.fontStyle)
        writer.name("bgImageUrl")
        stringAdapter.toJson(writer, value_.bgImageUrl)
        writer.name("bgImageOpacity")
        // bgImageOpacity goes through the Float adapter, which decides its number form in the
        // output.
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
        // timestamp is written as a number through the Long adapter.
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("isFavorite")
        booleanAdapter.toJson(writer, value_.isFavorite)
        // Closes the object after all 37 keys. Reading this output back therefore sees every key,
        // and its masks reach 0 and -32 as long as each value reads back without error.
        writer.endObject()
    }
}
