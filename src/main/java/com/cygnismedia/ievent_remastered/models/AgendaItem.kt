/*
 * Gson target for one agenda entry; absent fields stay null.
 */
package com.cygnismedia.ievent_remastered.models

class AgendaItem(val id: String? = null, val title: String? = null, val speaker: String? = null,
                 val startTime: String? = null)
