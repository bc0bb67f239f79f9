/*
 * Converts GeminiContent to and from JSON through a string adapter for role and a list adapter for
 * parts, both fetched once from Moshi. fromJson accepts keys in any order and records in a bit
 * mask which defaulted parameters appeared. It then calls the plain constructor or a cached
 * synthetic default constructor. toJson always writes role, then parts.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GeminiContentJsonAdapter(moshi: Moshi) : JsonAdapter<GeminiContent>() {
  /**
   * selectName returns the index in this list: 0 for role, 1 for parts, -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("role", "parts")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "role")

  private val listOfGeminiPartAdapter: JsonAdapter<List<GeminiPart>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GeminiPart::class.java),
      emptySet(), "parts")

  @Volatile
  private var constructorRef: Constructor<GeminiContent>? = null

  /**
   * The capacity 35 is the exact length of GeneratedJsonAdapter(GeminiContent).
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("GeminiContent").append(')')
  }

  override fun fromJson(reader: JsonReader): GeminiContent? {
    var role: String? = null
    var parts: List<GeminiPart>? = null
    // Bit 0 stands for role; if it is still set at the end, the synthetic constructor applies
    // role's default.
    var mask0 = 0b11111111111111111111111111111111.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          role = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0b11111111111111111111111111111110.toInt()
        }

        // A parts key with a null value fails here, while a missing parts key fails later with
        // missingProperty.
        1 -> parts = listOfGeminiPartAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("parts", "parts", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Matches only when role appeared, even with a null value, so no default is needed.
    if (mask0 == 0b11111111111111111111111111111110.toInt()) {
      return GeminiContent(
        role = role,
        parts = parts ?: throw Util.missingProperty("parts", "parts", reader)
      )
    }
    val localConstructorRef = constructorRef
    val constructorToUse =
        if (localConstructorRef == null) {
          @Suppress("UNCHECKED_CAST")
          val foundConstructor = GeminiContent::class.java.getDeclaredConstructor(
              String::class.java,
              List::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER,
          )
          // Cached so the reflective lookup normally runs once per adapter; @Volatile publishes it
          // to other threads.
          this.constructorRef = foundConstructor
          foundConstructor
        } else {
          localConstructorRef
        }
    // Example: {"parts":[]} leaves mask0 at -1, so bit 0 is set and role gets its default of null.
    return constructorToUse.newInstance(
        role,
        parts ?: throw Util.missingProperty("parts", "parts", reader),
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: GeminiContent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("role")
    nullableStringAdapter.toJson(writer, value_.role)
    writer.name("parts")
    listOfGeminiPartAdapter.toJson(writer, value_.parts)
    writer.endObject()
  }
}
