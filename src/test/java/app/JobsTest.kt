/*
 * Runs each job end to end through the app Robolectric creates, answered by scripted MockWebServer
 * replies. It checks the callbacks, the survey store, request paths and bodies, and the shown
 * notifications. Every call is awaited before the next starts, so replies are enqueued in the
 * order the calls will use them.
 */
package app

import android.app.Notification.EXTRA_BIG_TEXT
import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import app.speakers.SpeakersSource
import app.sponsors.SponsorsSource
import app.surveys.SurveyRepository
import app.surveys.SurveySource
import app.surveys.local.SurveyLocalRepository
import com.cygnismedia.ievent_remastered.IEventApp
import com.cygnismedia.ievent_remastered.models.AgendaItem
import com.cygnismedia.ievent_remastered.models.QuestionAnswer
import com.cygnismedia.ievent_remastered.models.SponsorCategory
import com.cygnismedia.ievent_remastered.models.SubmitAnswerHelper
import com.cygnismedia.ievent_remastered.models.Survey
import com.ieventapp.vip_americas_2022.BuildConfig
import com.ieventapp.vip_americas_2022.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** What each callback got, in order. */
class Recorder : SpeakersSource.AgendaCallback, SponsorsSource.CategoriesCallback, SurveySource.SurveyCallback,
    SurveySource.SurveysCallback, SurveySource.SubmitCallback, SurveyLocalRepository.SurveysLoadCallback {
    /**
     * Each entry pairs a job name with a simplified value, such as surveys as "id:title" strings.
     */
    private val got = LinkedBlockingQueue<Pair<String, Any?>>()

    override fun onAgendaLoaded(agenda: List<AgendaItem>) = got.put("agenda" to agenda.map { it.title })
    override fun onCategoriesLoaded(categories: List<SponsorCategory>) = got.put("categories" to categories.map { it.name })
    override fun onSurveyLoaded(survey: Survey?) = got.put("survey" to "${survey?.id}:${survey?.title}")
    override fun onSurveysLoaded(surveys: List<Survey>) = got.put("surveys" to surveys.map { "${it.id}:${it.title}" })
    override fun onSurveysEmpty() = got.put("surveys" to emptyList<String>())
    override fun onAnswersSubmitted(message: String?) = got.put("submitted" to message)
    override fun onValidationError(message: String) = got.put("validation" to message)
    /**
     * One override serves onError of every interface here, so errors from any job are recorded
     * alike.
     */
    override fun onError(message: String?) = got.put("error" to message)

    /** Runs the main looper, where the callbacks are posted, until one arrives. */
    fun await(): Pair<String, Any?> {
        // Up to 1000 rounds with a 10 ms wait each, about 10 s, before a timeout pair that fails
        // any comparison.
        repeat(1000) {
            // The paused main looper runs posted tasks only when idled, and NetworkHandler posts
            // its callbacks there.
            shadowOf(Looper.getMainLooper()).idle()
            got.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return "timeout" to null
    }
}

/**
 * Maps each active notification id to its tag, channel id and templated title, text and big-text
 * extras, so a missing extra reads "null".
 */
fun notifications(app: IEventApp) = app.getSystemService(NotificationManager::class.java)!!.activeNotifications.associate {
    it.id to listOf(it.tag, it.notification.channelId) +
        listOf(EXTRA_TITLE, EXTRA_TEXT, EXTRA_BIG_TEXT).map { key -> "${it.notification.extras[key]}" }
}

/** Each job through the app the host created; MockWebServer on the base URLs' port. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * Each test gets a fresh application, and the tests expect the survey store to start empty.
     */
    private val app = RuntimeEnvironment.getApplication() as IEventApp
    /**
     * Starts as the test instance is built; JUnit builds one instance per test, so each test has
     * its own reply queue.
     */
    private val server = MockWebServer().apply { start(8046) }
    private val got = Recorder()

    @After
    fun stopServer() = server.shutdown()

    private fun answer(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * getSurveys calls back synchronously, so the pair is queued before await runs; an empty store
     * records an empty list.
     */
    private fun stored(): Any? = got.also { app.surveyLocalRepository.getSurveys(it) }.await().second

    /**
     * Each call is awaited before the next, so the nth reply answers the nth call.
     */
    private fun results(times: Int, call: () -> Unit) = List(times) { call(); got.await() }

    private fun paths(times: Int) = List(times) { server.takeRequest().path }

    @Test
    fun notificationTakesGivenOrDrawnId() {
        // Expects an explicit id to be kept, id 0 with the last flag true to draw 2 and then 3,
        // and id 0 with the flag false to stay 0.
        app.notificationHelper.showNotification(app, "Keynote", "At 9", 7, "agenda", Intent(), true)
        app.notificationHelper.showNotification(app, null, "Doors open", 0, "agenda", Intent(), true)
        app.notificationHelper.showNotification(app, "As is", "Id 0", 0, "plain", Intent(), false)
        app.notificationHelper.showNotification(app, null, "Lunch", 0, "agenda", Intent(), true)

        val id = BuildConfig.APPLICATION_ID
        assertEquals(mapOf(7 to listOf("agenda", id, "Keynote", "At 9", "At 9"),
            2 to listOf("agenda", id, app.getString(R.string.app_name), "Doors open", "Doors open"),
            0 to listOf("plain", id, "As is", "Id 0", "Id 0"), 3 to listOf("agenda", id, "Event Guide", "Lunch", "Lunch")),
            notifications(app))
    }

    @Test
    fun simpleNotificationShowsItsTitle() {
        // Expects id 2, an empty tag and the app's id as channel.
        app.notificationHelper.showSimpleNotification(app, "Survey", "Tell us", Intent())
        val id = BuildConfig.APPLICATION_ID
        assertEquals(mapOf(2 to listOf("", id, "Survey", "Tell us", "Tell us")), notifications(app))
    }

    @Test
    fun agendaDeliveredOrServerMessageOrFailure() {
        // The 200 gives one item; the 404's error message goes to onError.
        answer(200, """{"data":[{"id":"1","title":"Opening","speaker":"Ana"}]}""")
        answer(404, """{"error":{"message":"No event"}}""")
        val results = results(2) { app.speakerAgendaRepository.fetchAgenda(false, "0", got) }
        assertEquals(listOf("agenda" to listOf("Opening"), "error" to "No event"), results)
        // Only the first request is taken; the repository adds event_id=46 and the api/v1 path
        // itself.
        assertEquals("/api/v1/speaker/get-speakers-agenda?event_id=46", server.takeRequest().path)

        // With the server down the connection fails; only the tag is compared, since the message
        // varies.
        server.shutdown()
        assertEquals("error", results(1) { app.speakerAgendaRepository.fetchAgenda(false, "0", got) }[0].first)
    }

    @Test
    fun categoriesStoredThenServedLocallyOfTheEventOnly() {
        // A category of event 47 is stored first, so the first 500 shows other events' categories
        // are not served.
        app.sponsorsLocalRepository.saveCategories(listOf(SponsorCategory("9", "Other", "47")))
        answer(500, "")
        answer(200, """{"data":[{"id":"1","name":"Gold","event_id":"46"},{"id":"2","name":"Silver","event_id":"46"}]}""")
        answer(500, "")
        val results = results(3) { app.sponsorCategoriesRepository.fetchCategories(got) }

        val categories = "categories" to listOf("Gold", "Silver")
        // The first 500 errs with nothing of event 46 stored; the last is answered from what the
        // 200 stored.
        assertEquals(listOf("error" to "No sponsor categories available", categories, categories), results)
        assertEquals("/api/v1/sponsor/listcategory?event_id=46", server.takeRequest().path)
    }

    @Test
    fun surveysFetchedIntoEmptyStoreOrError() {
        answer(200, """{"data":[{"id":"1","title":"Venue"},{"id":"2","title":"Talks"}]}""")
        answer(200, """{"data":[]}""")
        answer(404, """{"error":{"message":"No event"}}""")
        // stored() then shows the fetched surveys written into the empty store.
        val surveys = results(1) { app.surveyRepository.fetchSurveys(false, "u1", got) } + stored()
        // Advisor fetches send attendee_id; an empty data list is expected as an error.
        val results = results(2) { app.surveyRepository.fetchSurveys(true, "a9", got) }

        assertEquals(listOf("surveys" to listOf("1:Venue", "2:Talks"), listOf("1:Venue", "2:Talks")), surveys)
        assertEquals(listOf("error" to "No survey available", "error" to "No event"), results)
        val path = "/api/v1/survey/all?limit=7&pagination=1&page=1&event_id=46&"
        assertEquals(listOf(path + "udid=u1", path + "attendee_id=a9", path + "attendee_id=a9"), paths(3))
    }

    @Test
    fun surveyFetchedReplacesOnlyItsOwnCopyOrErrorHandedOn() {
        answer(200, """{"survey":{"id":"1","title":"Venue"}}""")
        answer(200, """{"survey":{"id":"3","title":"Food"}}""")
        answer(422, """{"errors":[{"message":"udid is required"}]}""")
        answer(404, """{"error":{"message":"No survey"}}""")
        answer(500, "")
        // Surveys of different ids are both kept, so each fetch replaces only its own copy.
        val fetched = results(1) { app.surveyRepository.fetchSurvey(false, "u1", "1", got) } +
            results(1) { app.surveyRepository.fetchSurvey(true, "a9", "3", got) } + stored()
        // A 422 errors array goes to onValidationError, a 404 message to onError, and a bodiless
        // 500 to the fixed "Server Error" text.
        val results = results(3) { app.surveyRepository.fetchSurvey(false, "", "9", got) }

        assertEquals(listOf("survey" to "1:Venue", "survey" to "3:Food", listOf("1:Venue", "3:Food")), fetched)
        // Single-survey paths lack the api/v1 prefix and carry the event id in the path.
        assertEquals(listOf("/survey/46/1?udid=u1", "/survey/46/3?attendee_id=a9"), paths(2))
        assertEquals(listOf("validation" to "udid is required", "error" to "No survey", "error" to "Server Error"), results)
    }

    @Test
    fun storedAnswersPostedAndSurveyRemovedElseHelpersOwn() {
        // The stored answer "Good" differs from the helper's "Fine", so the request bodies show
        // which was sent.
        app.surveyLocalRepository.saveSurvey(Survey("3", "Food", listOf(QuestionAnswer("q1", "Good"))),
            SurveyRepository.SaveSurveyCallback())
        answer(200, """{"message":"1 answer saved"}""")
        answer(422, """{"errors":[{"message":"No answers"}]}""")
        // The first submit should post the stored answers and drop survey 3, so the second sends
        // the helper's own.
        val results = results(2) {
            app.surveyRepository.submitAnswers(SubmitAnswerHelper("3", listOf(QuestionAnswer("q1", "Fine"))), got)
        }

        assertEquals(listOf("submitted" to "1 answer saved", "validation" to "No answers"), results)
        val requests = List(2) { server.takeRequest() }
        assertEquals(listOf("/survey/submit_answer/46"), requests.map { it.path }.distinct())
        assertEquals(listOf("Good", "Fine").map { """{"surveyId":"3","questionsToSubmit":[{"questionId":"q1","answer":"$it"}]}""" },
            requests.map { it.body.readUtf8() })
    }
}

/** The example run (README), left out of `mvn test`. */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    private val app = RuntimeEnvironment.getApplication() as IEventApp
    private val got = Recorder()

    private fun show(job: String, call: () -> Unit) = call().also { println("$job: ${got.await()}") }

    @Test
    fun runEachJobOnce() {
        app.notificationHelper.showNotification(app, null, "Doors open at 8", 0, "news", Intent(), true)
        app.notificationHelper.showSimpleNotification(app, "Surveys", "Tell us how it went", Intent())
        println("notifications: ${notifications(app)}")
        // Nothing here starts MockWebServer, so the network jobs get whatever answers on the base
        // URLs' port.
        show("agenda") { app.speakerAgendaRepository.fetchAgenda(false, "0", got) }
        show("sponsor categories") { app.sponsorCategoriesRepository.fetchCategories(got) }
        show("surveys") { app.surveyRepository.fetchSurveys(false, "device-1", got) }
        show("survey 3") { app.surveyRepository.fetchSurvey(false, "device-1", "3", got) }
        show("survey 30") { app.surveyRepository.fetchSurvey(true, "attendee-7", "30", got) }
        val answered = Survey("3", "Workshops", listOf(QuestionAnswer("q1", "Very useful")))
        app.surveyLocalRepository.saveSurvey(answered, SurveyRepository.SaveSurveyCallback())
        // Carries no answers, so what is posted relies on survey 3 saved just above.
        show("submit survey 3") { app.surveyRepository.submitAnswers(SubmitAnswerHelper("3"), got) }
        val own = SubmitAnswerHelper("9", listOf(QuestionAnswer("q2", "Yes")))
        show("submit survey 9, none stored") { app.surveyRepository.submitAnswers(own, got) }
    }
}
