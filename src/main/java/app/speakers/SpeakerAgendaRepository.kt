/*
 * Requests the speaker agenda of event 46 from the default network client. SpeakersAgendaCallback
 * receives the response together with the caller's callback.
 */
package app.speakers

import app.executors.AppExecutors
import com.cygnismedia.ievent_remastered.network.NetworkHandler

class SpeakerAgendaRepository(appExecutors: AppExecutors, private var mNetworkHandler: NetworkHandler) :
    SpeakersSource {

    override fun fetchAgenda(
        refresh: Boolean,
        isAdvisor: String,
        callback: SpeakersSource.AgendaCallback
    ) {
        // refresh and isAdvisor do not change the URL, so every call sends the same request.
        val url: String = "api/v1/speaker/get-speakers-agenda?event_id=46"
        mNetworkHandler.defaultClient().get(
            url,
            null,
            null,
            SpeakersAgendaCallback(callback)
        )
    }

    companion object Holder {
        private val TAG: String = SpeakerAgendaRepository::class.java.simpleName
    }

}
