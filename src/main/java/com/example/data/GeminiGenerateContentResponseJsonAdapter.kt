/*
 * Converts GeminiGenerateContentResponse to and from JSON through a single nullable list adapter
 * for candidates. The field has no default and may be null, so fromJson needs no mask and no
 * constructor cache. It builds the object directly after skipping unknown keys.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GeminiGenerateContentResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GeminiGenerateContentResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("candidates")

  private val nullableListOfGeminiCandidateAdapter: JsonAdapter<List<GeminiCandidate>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GeminiCandidate::class.java),
      emptySet(), "candidates")

  /**
   * The capacity 51 is the exact length of GeneratedJsonAdapter(GeminiGenerateContentResponse).
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("GeminiGenerateContentResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): GeminiGenerateContentResponse? {
    var candidates: List<GeminiCandidate>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A missing or null candidates key leaves candidates null, so {} yields a response with no
        // list.
        0 -> candidates = nullableListOfGeminiCandidateAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GeminiGenerateContentResponse(
      candidates = candidates
    )
  }

  override fun toJson(writer: JsonWriter, value_: GeminiGenerateContentResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("candidates")
    nullableListOfGeminiCandidateAdapter.toJson(writer, value_.candidates)
    writer.endObject()
  }
}
