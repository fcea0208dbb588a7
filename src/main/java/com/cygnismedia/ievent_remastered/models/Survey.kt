/*
 * Gson models for surveys: the list and single-survey reply wrappers, and the question answers
 * that a stored survey or a submission carries.
 */
package com.cygnismedia.ievent_remastered.models

class Survey(val id: String? = null, val title: String? = null,
             var questionsToSubmit: List<QuestionAnswer>? = null)

class QuestionAnswer(val questionId: String? = null, var answer: String? = null)

class SurveyResponse(val data: List<Survey>? = null)

class SingleSurveyResponse(val survey: Survey? = null)

class SubmitAnswerHelper(val surveyId: String? = null, var questionsToSubmit: List<QuestionAnswer>? = null)
