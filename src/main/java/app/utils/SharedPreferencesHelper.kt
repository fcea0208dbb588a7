/*
 * Wraps one private SharedPreferences file, keeping ints directly and lists as Gson JSON; apply()
 * updates memory at once and disk later.
 */
package app.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class SharedPreferencesHelper private constructor(context: Context) {
    private val mPreferences: SharedPreferences =
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun getInt(key: String, defaultValue: Int): Int = mPreferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        mPreferences.edit().putInt(key, value).apply()
    }

    fun <T> getList(key: String, type: Class<Array<T>>): List<T> =
        mPreferences.getString(key, null)?.let { Gson().fromJson(it, type).toList() } ?: emptyList()

    fun putList(key: String, list: List<Any>) {
        mPreferences.edit().putString(key, Gson().toJson(list)).apply()
    }

    companion object Holder {
        fun getInstance(context: Context) = SharedPreferencesHelper(context.applicationContext)
    }
}
