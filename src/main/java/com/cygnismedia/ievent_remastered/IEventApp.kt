/*
 * Creates one of each network, storage and notification object as the Application is constructed,
 * and hands the shared NetworkHandler and local stores to the repositories that need them.
 */
package com.cygnismedia.ievent_remastered

import android.app.Application
import app.executors.AppExecutors
import app.notifications.NotificationHelper
import app.speakers.SpeakerAgendaRepository
import app.sponsors.SponsorCategoriesRepository
import app.sponsors.local.SponsorsLocalRepository
import app.surveys.SurveyRepository
import app.surveys.local.SurveyLocalRepository
import com.cygnismedia.ievent_remastered.network.NetworkHandler

/** The start, created by the host: creates and holds the parts the app's callers use. */
class IEventApp : Application() {
    val networkHandler = NetworkHandler()
    val appExecutors = AppExecutors()
    /**
     * Gets the Application before it is attached to a base context; the store calls
     * applicationContext only later, on load or save.
     */
    val sponsorsLocalRepository = SponsorsLocalRepository(this)
    val surveyLocalRepository = SurveyLocalRepository(this)
    val speakerAgendaRepository = SpeakerAgendaRepository(appExecutors, networkHandler)
    val sponsorCategoriesRepository = SponsorCategoriesRepository(this, networkHandler, sponsorsLocalRepository)
    val surveyRepository = SurveyRepository(networkHandler, surveyLocalRepository)
    val notificationHelper = NotificationHelper()
}
