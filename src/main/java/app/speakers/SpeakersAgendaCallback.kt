/*
 * Turns an agenda reply into AgendaItem objects or an error message for its AgendaCallback.
 */
package app.speakers

import app.utils.JsonParser
import com.cygnismedia.ievent_remastered.models.AgendaItem
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SpeakersAgendaCallback(val callback: SpeakersSource.AgendaCallback) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            // A 200 with a body succeeds; each element of its data array becomes one AgendaItem.
            if (response.body() != null && response.code() == 200) {
                val data = JSONObject(response.body()!!.string()).getJSONArray("data")
                callback.onAgendaLoaded((0 until data.length()).map {
                    JsonParser.fromJson(data.getJSONObject(it), AgendaItem::class.java)
                })
            } else {
                // Other replies need {"error":{"message":...}}; any other shape throws into the
                // catch.
                callback.onError(JSONObject(response.errorBody()?.string()).getJSONObject("error").getString("message"))
            }
        } catch (e: Exception) {
            // Parse failures report the HTTP status text instead, e.g. a 500 with an empty body.
            callback.onError(response.message())
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.onError(t.message)
    }
}
