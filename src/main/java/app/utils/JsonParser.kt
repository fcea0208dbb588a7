/*
 * Maps an org.json object onto a class with Gson via its text.
 */
package app.utils

import com.google.gson.Gson
import org.json.JSONObject

object JsonParser {
    private val gson = Gson()

    fun <T> fromJson(json: JSONObject, type: Class<T>): T = gson.fromJson(json.toString(), type)
}
