/*
 * Contract for loading the agenda; results and possibly null error messages come back through
 * AgendaCallback.
 */
package app.speakers

import com.cygnismedia.ievent_remastered.models.AgendaItem

interface SpeakersSource {
    fun fetchAgenda(refresh: Boolean, isAdvisor: String, callback: AgendaCallback)

    interface AgendaCallback {
        fun onAgendaLoaded(agenda: List<AgendaItem>)
        fun onError(message: String?)
    }
}
