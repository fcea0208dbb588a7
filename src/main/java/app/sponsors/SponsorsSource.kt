/*
 * Contract for loading sponsor categories, answered through CategoriesCallback with a list or a
 * nullable message.
 */
package app.sponsors

import com.cygnismedia.ievent_remastered.models.SponsorCategory

interface SponsorsSource {
    fun fetchCategories(callback: CategoriesCallback)

    interface CategoriesCallback {
        fun onCategoriesLoaded(categories: List<SponsorCategory>)
        fun onError(message: String?)
    }
}
