/*
 * Root injection graph: it hands out a demo or production models component, chosen by the static
 * type of the module passed, and fills a UtilsModel's fields.
 */
package savant.savantmvp.injection

import savant.savantmvp.injection.models.DemoModelsComponent
import savant.savantmvp.injection.models.ProductionModelsComponent
import savant.savantmvp.model.DemoModelModule
import savant.savantmvp.model.ProductionModelModule
import savant.savantmvp.model.injectables.UtilsModel

interface MVPComponent {
    fun getModelsComponent(module: DemoModelModule): DemoModelsComponent

    fun getModelsComponent(module: ProductionModelModule): ProductionModelsComponent

    // Utils Models
    fun inject(model: UtilsModel)
}
