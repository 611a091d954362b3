/*
 * Fills a Models holder and yields the models SavantMVP starts on load and disposes on swap.
 */
package savant.savantmvp.injection.models

import savant.savantmvp.model.AutoStartModel
import savant.savantmvp.model.injectables.Models

interface ModelsComponent {
    // Models
    fun inject(model: Models)

    // Auto Start Models
    fun getAutoStartModels(): Set<AutoStartModel>
}
