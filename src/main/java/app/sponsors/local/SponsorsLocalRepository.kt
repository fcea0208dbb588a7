/*
 * Keeps sponsor categories as one Gson JSON list under a single SharedPreferences key; reads load
 * it whole, saves rewrite it.
 */
package app.sponsors.local

import android.content.Context
import app.utils.SharedPreferencesHelper
import com.cygnismedia.ievent_remastered.models.SponsorCategory

class SponsorsLocalRepository(private val context: Context) {

    interface CategoriesLoadCallback {
        fun onCategoriesLoaded(categories: List<SponsorCategory>)
        fun onCategoriesEmpty()
    }

    fun getCategories(callback: CategoriesLoadCallback) {
        val categories = load()
        // A key that was never written also gives an empty list, so it reaches onCategoriesEmpty.
        if (categories.isNotEmpty()) callback.onCategoriesLoaded(categories) else callback.onCategoriesEmpty()
    }

    /** The saved categories replace those stored for the same events. */
    fun saveCategories(categories: List<SponsorCategory>) {
        // Example: with events 46 and 47 stored, saving event 46 items keeps only 47's, then
        // appends the new ones.
        val kept = load().filter { stored -> categories.none { it.eventId == stored.eventId } }
        SharedPreferencesHelper.getInstance(context).putList(KEY, kept + categories)
    }

    private fun load() = SharedPreferencesHelper.getInstance(context).getList(KEY, Array<SponsorCategory>::class.java)

    companion object Holder {
        private const val KEY = "SPONSOR_CATEGORIES"
    }
}
