/*
 * Converts GeminiGenerateContentRequest to and from JSON using a list adapter for contents and a
 * nullable GeminiContent adapter for systemInstruction. fromJson requires contents and tracks in a
 * mask whether the defaulted systemInstruction appeared. It builds the request directly or through
 * a cached synthetic default constructor. toJson writes contents, then systemInstruction.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GeminiGenerateContentRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<GeminiGenerateContentRequest>() {
  /**
   * Index 0 is contents and index 1 is systemInstruction, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contents", "systemInstruction")

  private val listOfGeminiContentAdapter: JsonAdapter<List<GeminiContent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GeminiContent::class.java),
      emptySet(), "contents")

  private val nullableGeminiContentAdapter: JsonAdapter<GeminiContent?> =
      moshi.adapter(GeminiContent::class.java, emptySet(), "systemInstruction")

  @Volatile
  private var constructorRef: Constructor<GeminiGenerateContentRequest>? = null

  /**
   * The capacity 50 is the exact length of GeneratedJsonAdapter(GeminiGenerateContentRequest).
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("GeminiGenerateContentRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): GeminiGenerateContentRequest? {
    var contents: List<GeminiContent>? = null
    var systemInstruction: GeminiContent? = null
    // -1 has every bit set; bit 1 maps to systemInstruction, the second constructor parameter, and
    // bit 0 is never cleared because contents has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A contents key with a null value throws unexpectedNull; a missing key throws
        // missingProperty at construction.
        0 -> contents = listOfGeminiContentAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("contents", "contents", reader)
        1 -> {
          systemInstruction = nullableGeminiContentAdapter.fromJson(reader)
          // -3 is all ones except bit 1, so this step clears only systemInstruction's bit, even
          // when the value is null.
          mask0 = mask0 and -3
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // mask0 equals -3 only when systemInstruction appeared, so the plain constructor is enough.
    if (mask0 == -3) {
      return GeminiGenerateContentRequest(
        contents = contents ?: throw Util.missingProperty("contents", "contents", reader),
        systemInstruction = systemInstruction
      )
    }
    val localConstructorRef = constructorRef
    val constructorToUse =
        if (localConstructorRef == null) {
          @Suppress("UNCHECKED_CAST")
          val foundConstructor =
              GeminiGenerateContentRequest::class.java.getDeclaredConstructor(
              List::class.java,
              GeminiContent::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER,
          )
          this.constructorRef = foundConstructor
          foundConstructor
        } else {
          localConstructorRef
        }
    // Example: {"contents":[]} keeps mask0 at -1, and bit 1 makes systemInstruction take its
    // default of null; a missing contents throws before any instance is made.
    return constructorToUse.newInstance(
        contents ?: throw Util.missingProperty("contents", "contents", reader),
        systemInstruction,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: GeminiGenerateContentRequest?) {
    // Rejects null instead of writing JSON null; wrapping the adapter with nullSafe handles null
    // values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contents")
    listOfGeminiContentAdapter.toJson(writer, value_.contents)
    writer.name("systemInstruction")
    nullableGeminiContentAdapter.toJson(writer, value_.systemInstruction)
    writer.endObject()
  }
}
