/*
 * Shows or hides the fragment's custom button configuration, depending on whether the entry load
 * has any button models.
 */
package com.selrono.controlapp.services.entry

import io.reactivex.functions.Consumer
import savant.savantmvp.model.environmental.entry.EntryLoad

class CustomButtonConsumer(val entryLoad: EntryLoad) : Consumer<EntryCallFragment> {

    override fun accept(fragment: EntryCallFragment) {
        val buttonControlModel = entryLoad.buttonControlModel
        if (buttonControlModel != null) {
            // The config is shown only when the model is non-null and has at least one entry. A
            // null model or an empty list hides it.
            if (buttonControlModel.models.size > 0) {
                fragment.showCustomButtonConfig(buttonControlModel)
                fragment.updateCustomButtonVisibility()
            } else {
                fragment.hideCustomButtonConfig()
            }
        } else {
            fragment.hideCustomButtonConfig()
        }
    }

}
