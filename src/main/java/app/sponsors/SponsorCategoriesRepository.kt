package app.sponsors

import app.sponsors.local.SponsorsLocalRepository
import com.cygnismedia.ievent_remastered.IEventApp
import com.cygnismedia.ievent_remastered.network.NetworkHandler

class SponsorCategoriesRepository(app: IEventApp, private val mNetworkHandler: NetworkHandler,
    val mSponsorsLocalRepo: SponsorsLocalRepository
) : SponsorsSource {

    /**
     * The event id is fixed at 46. The repository itself is handed to the network callback along
     * with the caller's callback.
     */
    override fun fetchCategories(callback: SponsorsSource.CategoriesCallback) {
        mNetworkHandler.defaultClient().get(
                "api/v1/sponsor/listcategory?event_id=46",
                null,
                null,
                CategoriesNetworkCallback(callback, this)
        )
    }

    /**
     * The id is handed to the local callback together with the categories it receives.
     */
    private fun fetchLocalCategories(callback: SponsorsSource.CategoriesCallback, id: String){
        mSponsorsLocalRepo.getCategories(LocalCategoriesCallback(callback, id))
    }

    companion object Holder {
        private val TAG: String = SponsorCategoriesRepository::class.java.simpleName
    }

}
