/*
 * Serializes a string-to-string map as a flat JSON object and writes it as an OkHttp request body
 * typed application/json.
 */
package com.dradario.custoppromos.loader.fastnetworking

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import org.json.JSONObject

internal class JsonRequestBody(private val content: Map<String, String>) : RequestBody() {

    override fun contentType(): MediaType = MediaType.parse("application/json")!!

    override fun writeTo(sink: BufferedSink) {
        val jsonObject = JSONObject()
        content.forEach { jsonObject.put(it.key, it.value) }
        // Kotlin's toByteArray encodes as UTF-8.
        val bytes = jsonObject.toString().toByteArray()
        sink.write(bytes)
    }
}
