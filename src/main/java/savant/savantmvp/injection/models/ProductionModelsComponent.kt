/*
 * Marks the production models graph so loadProductionModels skips reloading it.
 */
package savant.savantmvp.injection.models

interface ProductionModelsComponent : ModelsComponent
