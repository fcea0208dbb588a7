/*
 * Loads sponsor categories for event 46 from the network, saves them locally and passes them to
 * the caller. The stored categories are read instead when the request fails, returns a non-200
 * code or no body, or cannot be parsed. Only those of event 46 are kept, and an error is reported
 * if none remain.
 */
package app.sponsors

import app.sponsors.local.SponsorsLocalRepository
import app.utils.JsonParser
import com.cygnismedia.ievent_remastered.IEventApp
import com.cygnismedia.ievent_remastered.models.SponsorCategory
import com.cygnismedia.ievent_remastered.network.NetworkHandler
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SponsorCategoriesRepository(app: IEventApp, private val mNetworkHandler: NetworkHandler,
    val mSponsorsLocalRepo: SponsorsLocalRepository
) : SponsorsSource {

    override fun fetchCategories(callback: SponsorsSource.CategoriesCallback) {
        mNetworkHandler.defaultClient().get(
                "api/v1/sponsor/listcategory?event_id=46",
                null,
                null,
                CategoriesNetworkCallback(callback, this)
        )
    }

    /**
     * LocalCategoriesCallback does the filtering by id and reports an error when nothing matches.
     */
    private fun fetchLocalCategories(callback: SponsorsSource.CategoriesCallback, id: String){
        mSponsorsLocalRepo.getCategories(LocalCategoriesCallback(callback, id))
    }

    /** Fetched categories are stored; any other answer falls back to those stored for event 46. */
    class CategoriesNetworkCallback(val callback: SponsorsSource.CategoriesCallback,
                                    val repository: SponsorCategoriesRepository) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                if (response.body() != null && response.code() == 200) {
                    // Expects {"data":[...]}, and each array element becomes a SponsorCategory in
                    // order. A missing key or malformed JSON throws into the catch below.
                    val data = JSONObject(response.body()!!.string()).getJSONArray("data")
                    val categories = (0 until data.length()).map {
                        JsonParser.fromJson(data.getJSONObject(it), SponsorCategory::class.java)
                    }
                    // Categories are stored before they are delivered, so an exception while
                    // saving also ends in the local fallback.
                    repository.mSponsorsLocalRepo.saveCategories(categories)
                    callback.onCategoriesLoaded(categories)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            repository.fetchLocalCategories(callback, "46")
        }

        /**
         * A network failure takes the same local fallback as a bad response.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            repository.fetchLocalCategories(callback, "46")
        }
    }

    class LocalCategoriesCallback(val callback: SponsorsSource.CategoriesCallback, val id: String) :
        SponsorsLocalRepository.CategoriesLoadCallback {
        override fun onCategoriesLoaded(categories: List<SponsorCategory>) {
            // Example: stored event IDs "46", "12", "46" give two categories to the caller. With
            // no "46" match, the caller gets onError instead.
            val ofEvent = categories.filter { it.eventId == id }
            if (ofEvent.isNotEmpty()) callback.onCategoriesLoaded(ofEvent) else onCategoriesEmpty()
        }

        override fun onCategoriesEmpty() {
            callback.onError("No sponsor categories available")
        }
    }

    companion object Holder {
        private val TAG: String = SponsorCategoriesRepository::class.java.simpleName
    }

}
