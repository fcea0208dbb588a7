/*
 * Contract for remote surveys: fetching one or all of them for a device or attendee id, and
 * submitting answers. Each call answers through its own callback, where onValidationError gets a
 * message that is never null and onError one that may be null.
 */
package app.surveys

import com.cygnismedia.ievent_remastered.models.SubmitAnswerHelper
import com.cygnismedia.ievent_remastered.models.Survey

interface SurveySource {
    fun fetchSurvey(isAdvisor: Boolean, udIdAttendeeId: String, surveyId: String, callback: SurveyCallback)

    fun fetchSurveys(isAdvisor: Boolean, udIdAttendeeId: String, callback: SurveysCallback)

    fun submitAnswers(submitAnswerHelper: SubmitAnswerHelper, callback: SubmitCallback)

    interface SurveyCallback {
        fun onSurveyLoaded(survey: Survey?)
        fun onError(message: String?)
        fun onValidationError(message: String)
    }

    interface SurveysCallback {
        fun onSurveysLoaded(surveys: List<Survey>)
        fun onError(message: String?)
    }

    interface SubmitCallback {
        fun onAnswersSubmitted(message: String?)
        fun onError(message: String?)
        fun onValidationError(message: String)
    }
}
