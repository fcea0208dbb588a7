/*
 * Stores surveys as one Gson JSON list in SharedPreferences, matched by id: each method loads the
 * whole list, changes it in memory and writes it back. Callbacks run on the caller's thread before
 * the method returns, so results are there as soon as the call ends.
 */
package app.surveys.local

import android.content.Context
import app.utils.SharedPreferencesHelper
import com.cygnismedia.ievent_remastered.models.Survey

class SurveyLocalRepository(private val context: Context) {

    interface SurveysLoadCallback {
        fun onSurveysLoaded(surveys: List<Survey>)
        fun onSurveysEmpty()
    }

    interface SurveyCallback {
        fun onSurveyLoaded(survey: Survey?)
        fun onSurveyEmpty()
    }

    interface SurveySaveCallback {
        fun onSaveSuccess()
    }

    interface SurveysSaveCallback {
        fun onSaveSuccess()
    }

    fun getSurveys(callback: SurveysLoadCallback) {
        val surveys = load()
        if (surveys.isNotEmpty()) callback.onSurveysLoaded(surveys) else callback.onSurveysEmpty()
    }

    fun getSurvey(id: String, callback: SurveyCallback) {
        // The first stored survey with that id is passed on; no match means onSurveyEmpty.
        val survey = load().find { it.id == id }
        if (survey != null) callback.onSurveyLoaded(survey) else callback.onSurveyEmpty()
    }

    fun deleteSurvey(id: String) {
        // Rewrites the list even when the id isn't stored.
        store(load().filter { it.id != id })
    }

    fun saveSurvey(survey: Survey, callback: SurveySaveCallback) {
        replace(listOf(survey))
        callback.onSaveSuccess()
    }

    fun saveSurveys(surveys: List<Survey>, callback: SurveysSaveCallback) {
        replace(surveys)
        callback.onSaveSuccess()
    }

    /** The given surveys replace stored surveys of the same id. */
    private fun replace(surveys: List<Survey>) {
        // Example: stored [1, 2] and saved [2', 3] write [1, 2', 3], with the saved copy of 2
        // placed after 1.
        store(load().filter { stored -> surveys.none { it.id == stored.id } } + surveys)
    }

    private fun load() = SharedPreferencesHelper.getInstance(context).getList(KEY, Array<Survey>::class.java)

    private fun store(surveys: List<Survey>) = SharedPreferencesHelper.getInstance(context).putList(KEY, surveys)

    companion object Holder {
        private const val KEY = "SURVEYS"
    }
}
