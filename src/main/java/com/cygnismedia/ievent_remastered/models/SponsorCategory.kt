/*
 * Gson form of a sponsor category; JSON event_id maps to eventId.
 */
package com.cygnismedia.ievent_remastered.models

import com.google.gson.annotations.SerializedName

class SponsorCategory(val id: String? = null, val name: String? = null,
                      @SerializedName("event_id") val eventId: String? = null)
