package com.renvivex.cc.server.handler.business.router.model

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.json.JSONObject

/**
 * A page to open: a Flutter page by path (with its extras) or a web page by url. Carried between
 * components as its JSON string; pathExtras stays a JSON object in that string.
 */
data class RouterRequest(
    var url: String? = null,
    var path: String? = null,
    @JsonAdapter(JSONObjectAdapter::class)
    var pathExtras: JSONObject? = null
) {

    class JSONObjectAdapter : TypeAdapter<JSONObject>() {
        override fun write(out: JsonWriter, value: JSONObject?) {
            if (value == null) {
                out.nullValue()
            } else {
                out.jsonValue(value.toString())
            }
        }

        override fun read(reader: JsonReader): JSONObject? {
            val element = JsonParser.parseReader(reader)
            return if (element.isJsonObject) JSONObject(element.toString()) else null
        }
    }
}
