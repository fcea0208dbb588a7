/*
 * Fetches one survey or the survey list for event 46, keeps a local copy of what it receives, and
 * submits answers. A single survey comes from the alternate client and a list from the default
 * client. On success, each path first reads the local store, then its callback class saves and
 * delivers the result. Submitting reads the stored survey to fill in the questions to post, and a
 * 200 reply deletes that stored survey. Error replies are reduced to one message, taken from the
 * JSON error body or from the HTTP status message when that fails.
 */
package app.surveys

import app.general.GeneralRepository
import app.surveys.local.SurveyLocalRepository
import app.utils.JsonParser
import app.utils.Logger
import com.cygnismedia.ievent_remastered.models.SingleSurveyResponse
import com.cygnismedia.ievent_remastered.models.SubmitAnswerHelper
import com.cygnismedia.ievent_remastered.models.Survey
import com.cygnismedia.ievent_remastered.models.SurveyResponse
import com.cygnismedia.ievent_remastered.network.NetworkHandler
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class SurveyRepository(val mNetworkHandler: NetworkHandler, val mSurveyLocalRepo: SurveyLocalRepository) : SurveySource {

    override fun fetchSurvey(
        isAdvisor: Boolean,
        udIdAttendeeId: String,
        surveyId: String,
        callback: SurveySource.SurveyCallback
    ){
        // The advisor flag picks only the query key. surveyId "3" with ID "7" gives
        // survey/46/3?attendee_id=7 for an advisor and survey/46/3?udid=7 otherwise.
        val url: String = if (isAdvisor) {
            "survey/46/$surveyId?attendee_id=$udIdAttendeeId"
        } else {
            "survey/46/$surveyId?udid=$udIdAttendeeId"
        }

        mNetworkHandler.alternateClient().get(url, null, null, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Logger.log(GeneralRepository.TAG, "Poll#onResponse() : Response Code " + response.code())

                if (response.body() != null && response.code() == 200) {
                    try {
                        Logger.log(GeneralRepository.TAG, "Poll#onResponse(): " + response.body()!!)
                        val jsonResponse = JSONObject(response.body()!!.string())

                        val surveyResponse = JsonParser.fromJson(jsonResponse, SingleSurveyResponse::class.java)
                        // The stored list is read only so that SurveyLoadCallback can tell whether
                        // anything is stored before it saves the fetched survey.
                        mSurveyLocalRepo.getSurveys(
                            SurveyLoadCallback(surveyResponse, this@SurveyRepository, response, callback)
                        )

                    } catch (e: JSONException) {
                        // JSONException comes from malformed JSON and IOException from reading the
                        // body. Both report the HTTP status message.
                        e.printStackTrace()
                        callback.onError(response.message())
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                        callback.onError(response.message())
                    }

                } else if (response.code() == 422) {
                    // A 422 body is read as {"errors":[{"message":...}]}, and its first message
                    // goes to onValidationError. A missing error body or any other shape lands in
                    // the catch.
                    try {
                        val jsonResponse =
                            JSONObject(response.errorBody()?.string())

                        callback.onValidationError(
                            jsonResponse.getJSONArray("errors").getJSONObject(0)
                                .getString("message")
                        )

                    } catch (e: Exception) {
                        callback.onError(response.message())
                    }
                } else {
                    // Other codes expect {"error":{"message":...}}; for example, a 404 with that
                    // body reports its message.
                    try {
                        val jsonResponse =
                            JSONObject(response.errorBody()?.string())

                        callback.onError(
                            jsonResponse.getJSONObject("error")
                                .getString("message")
                        )

                    } catch (e: Exception) {
                        callback.onError(response.message())
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.log(GeneralRepository.TAG, "Poll#onResponse(): " + t.message)
                // t.message can be null, and it is passed on as it is.
                callback.onError(t.message)
            }
        })
    }

    class SurveyLoadCallback(
        val surveyResponse: SingleSurveyResponse,
        val repository: SurveyRepository,
        val response: Response<ResponseBody>,
        val callback: SurveySource.SurveyCallback
    ) : SurveyLocalRepository.SurveysLoadCallback {
        /**
         * Only the stored copy of the fetched survey is removed. A null survey is not saved but
         * is still passed to the caller.
         */
        override fun onSurveysLoaded(surveys: List<Survey>) {
            // If anything is stored, the stored copy with the fetched survey's ID is deleted
            // before the fetched one is saved. With a null survey the ID is null and removeSurvey
            // does nothing.
            if (surveys.size > 0) {
                repository.removeSurvey(surveyResponse.survey?.id)
            }
            val survey = surveyResponse.survey
            if (survey != null) {
                repository.saveSurvey(survey)
            }
            callback.onSurveyLoaded(surveyResponse.survey)
        }

        /**
         * With nothing stored locally, the fetched survey is saved and delivered all the same.
         */
        override fun onSurveysEmpty() {
            onSurveysLoaded(emptyList())
        }
    }

    override fun fetchSurveys(
        isAdvisor: Boolean,
        udIdAttendeeId: String,
        callback: SurveySource.SurveysCallback
    ){
        // Only page 1 with up to 7 surveys is requested. As in fetchSurvey, the flag picks
        // attendee_id or udid.
        val url: String = if (isAdvisor) {
            "api/v1/survey/all?limit=7&pagination=1&page=1&event_id=46&attendee_id=$udIdAttendeeId"
        } else {
            "api/v1/survey/all?limit=7&pagination=1&page=1&event_id=46&udid=$udIdAttendeeId"
        }
        mNetworkHandler.defaultClient().get(url, null, null, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Logger.log(GeneralRepository.TAG, "Poll#onResponse() : Response Code " + response.code())

                if (response.body() != null && response.code() == 200) {
                    try {
                        Logger.log(GeneralRepository.TAG, "Poll#onResponse(): " + response.body()!!)
                        val jsonResponse = JSONObject(response.body()!!.string())

                        val surveyResponse = JsonParser.fromJson(jsonResponse, SurveyResponse::class.java)
                        // The caller receives the fetched surveys, which are then saved locally.
                        mSurveyLocalRepo.getSurveys(SurveysLoadCallback(surveyResponse, callback, this@SurveyRepository))

                    } catch (e: JSONException) {
                        // Parse and read failures here, and network failures below, report the
                        // fixed text "No survey available" instead of the HTTP status message.
                        e.printStackTrace()
                        callback.onError("No survey available")
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                        callback.onError("No survey available")
                    }
                } else {
                    // There is no separate 422 branch. Every non-200 reply, and a 200 with no
                    // body, is read as {"error":{"message":...}}.
                    try {
                        val jsonResponse =
                            JSONObject(response.errorBody()?.string())

                        callback.onError(
                            jsonResponse.getJSONObject("error")
                                .getString("message")
                        )

                    } catch (e: Exception) {
                        callback.onError("No survey available")
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.log(GeneralRepository.TAG, "Poll#onResponse(): " + t.message)
                callback.onError("No survey available")
            }
        })
    }

    class SurveysLoadCallback(val surveyResponse: SurveyResponse, val callback: SurveySource.SurveysCallback, val repository: SurveyRepository): SurveyLocalRepository.SurveysLoadCallback{
        /**
         * The stored list is ignored. The fetched data is delivered first and then saved, while
         * null or empty data gives onError.
         */
        override fun onSurveysLoaded(surveys: List<Survey>) {
            val fetched = surveyResponse.data
            if (fetched != null && fetched.isNotEmpty()) {
                callback.onSurveysLoaded(fetched)
                repository.saveSurveys(fetched)
            } else {
                callback.onError("No survey available")
            }
        }

        /**
         * An empty store is handled exactly like a non-empty one.
         */
        override fun onSurveysEmpty() {
            onSurveysLoaded(emptyList())
        }
    }

    override fun submitAnswers(submitAnswerHelper: SubmitAnswerHelper, callback: SurveySource.SubmitCallback) {
        // surveyId must be set; a null throws NullPointerException before any lookup or request.
        mSurveyLocalRepo.getSurvey(submitAnswerHelper.surveyId!!, SubmitAnswerCallback(submitAnswerHelper, this, callback))
    }

    class SubmitAnswerCallback(val submitAnswerHelper: SubmitAnswerHelper, val repository: SurveyRepository, val callback: SurveySource.SubmitCallback) : SurveyLocalRepository.SurveyCallback {
        override fun onSurveyLoaded(survey: Survey?) {
            // A stored survey's questionsToSubmit overwrites the helper's own value before
            // posting.
            if (survey != null)
                submitAnswerHelper.questionsToSubmit = survey.questionsToSubmit

            // The stored survey, possibly null, travels to the response callback so that a 200 can
            // delete it.
            repository.mNetworkHandler.alternateClient().post("survey/submit_answer/46",
                    null, submitAnswerHelper, SubmitAnswerResponseCallback(callback, repository, survey))
        }

        /**
         * With no stored survey, the helper's own questionsToSubmit is posted.
         */
        override fun onSurveyEmpty() {
            onSurveyLoaded(null)
        }
    }

    /** A 200 removes the stored survey; errors are handed on as fetchSurvey hands them on. */
    class SubmitAnswerResponseCallback(val callback: SurveySource.SubmitCallback, val repository: SurveyRepository,
                                       val survey: Survey?) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                if (response.body() != null && response.code() == 200) {
                    // A reply without a message key still counts as submitted.
                    val message = JSONObject(response.body()!!.string()).optString("message")
                    repository.removeSurvey(survey?.id)
                    callback.onAnswersSubmitted(message)
                } else if (response.code() == 422) {
                    // 422 and other error bodies are read in the same shapes as in fetchSurvey.
                    // Any parse failure, or a missing error body, falls to the catch and reports
                    // response.message().
                    callback.onValidationError(JSONObject(response.errorBody()?.string())
                        .getJSONArray("errors").getJSONObject(0).getString("message"))
                } else {
                    callback.onError(JSONObject(response.errorBody()?.string()).getJSONObject("error").getString("message"))
                }
            } catch (e: Exception) {
                callback.onError(response.message())
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            callback.onError(t.message)
        }
    }

    /**
     * A null ID, as from a survey without one or when no survey was stored, is ignored.
     */
    private fun removeSurvey(id: String?) {
        if (id != null) {
            mSurveyLocalRepo.deleteSurvey(id)
        }
    }

    private fun saveSurvey(survey: Survey) {
        mSurveyLocalRepo.saveSurvey(survey, SaveSurveyCallback())

    }

    /**
     * Save results are dropped: this callback and SaveSurveysCallback do nothing, so callers are
     * not told when saving finishes.
     */
    class SaveSurveyCallback: SurveyLocalRepository.SurveySaveCallback {
        override fun onSaveSuccess() { }
    }

    private fun saveSurveys(surveyList: List<Survey>?) {
        // Null or empty lists are never passed to the local store.
        if(surveyList != null && surveyList.isNotEmpty()){
            mSurveyLocalRepo.saveSurveys(surveyList, SaveSurveysCallback())
        }
    }

    class SaveSurveysCallback() : SurveyLocalRepository.SurveysSaveCallback{
        override fun onSaveSuccess() { }
    }

}
