/*
 * Holds one process-wide set of injected models and lets the app swap between the production and
 * demo model graphs at runtime. initialize builds the root Dagger component once and loads the
 * production graph. loadProductionModels and loadDemoModels each replace the current graph unless
 * it is already of that kind. A swap disposes the old auto-start models and builds a new
 * SavantMVP, which injects Models and UtilsModel and starts the new auto-start models. Readiness
 * is then reported through initializationState. Until initialize runs, both load methods do
 * nothing.
 */
package savant.savantmvp

import android.app.Application
import android.util.Log

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import savant.savantmvp.injection.DaggerMVPComponent
import savant.savantmvp.injection.MVPComponent
import savant.savantmvp.injection.models.DemoModelsComponent
import savant.savantmvp.injection.models.ModelsComponent
import savant.savantmvp.injection.models.ProductionModelsComponent
import savant.savantmvp.injection.utils.ProductionUtilsModule
import savant.savantmvp.model.DemoModelModule
import savant.savantmvp.model.ProductionModelModule
import savant.savantmvp.model.injectables.Models
import savant.savantmvp.model.injectables.UtilsModel
import savant.savantmvp.model.sdk.analytics.AppInfo

class SavantMVP private constructor(component: MVPComponent, modelsComponent: ModelsComponent) {
    companion object {
        /**
         * Root component; it stays null until initialize, and while it is null the load methods
         * skip their work and getMVPComponent throws.
         */
        private var mainComponent: MVPComponent? = null
        /**
         * Models component behind the current instance; its interface type is what the load
         * methods test to skip reloading the graph already active.
         */
        private var previousModelsComponent: ModelsComponent? = null
        /**
         * Being lateinit with no default, reading it through shared before the first load throws.
         */
        private lateinit var instance: SavantMVP

        /**
         * Starts at false, goes false while a graph is torn down, and goes true once the
         * replacement instance exists.
         */
        private val initializationState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

        @JvmStatic
        fun shared(): SavantMVP {
            return instance
        }

        @JvmStatic
        fun initialize(context: Application, appInfo: AppInfo) {
            // A second call, even with a different context or appInfo, keeps the first component
            // and the current graph.
            if (mainComponent == null) {
                mainComponent = DaggerMVPComponent.builder()
                        .productionUtilsModule(ProductionUtilsModule(context, appInfo))
                        .build()

                loadProductionModels()
            }
        }

        @JvmStatic
        fun loadProductionModels() {
            if (previousModelsComponent !is ProductionModelsComponent) {
                mainComponent?.let { main ->
                    val component = main.getModelsComponent(ProductionModelModule())
                    loadModels(main, component)
                }
            }
        }

        @JvmStatic
        fun loadDemoModels() {
            if (previousModelsComponent !is DemoModelsComponent) {
                mainComponent?.let { main ->
                    val component = main.getModelsComponent(DemoModelModule())
                    loadModels(main, component)
                }
            }
        }

        @JvmStatic
        fun getMVPComponent(): MVPComponent {
            return mainComponent!!
        }

        fun observeInitializationState(): Observable<Boolean> {
            // Late subscribers get the latest value first, and equal values in a row are dropped:
            // on the first load the subject emits false (dispose) then true, but a subscriber that
            // joined at start sees false once, then true.
            return initializationState.distinctUntilChanged()
        }

        /**
         * Order matters: old models are disposed before the new instance starts its own, and
         * previousModelsComponent changes only after construction returns, so a throwing
         * constructor leaves the state at false.
         */
        private fun loadModels(component: MVPComponent, modelsComponent: ModelsComponent) {
            disposeModels(previousModelsComponent)
            instance = SavantMVP(component, modelsComponent)
            previousModelsComponent = modelsComponent
            initializationState.onNext(true)
        }

        private fun disposeModels(modelsComponent: ModelsComponent?) {
            initializationState.onNext(false)

            modelsComponent?.let {
                val autoStartModels = it.getAutoStartModels()

                autoStartModels.forEach { model ->
                    Log.d(SavantMVP::class.java.simpleName, "Auto dispose model: " + model.javaClass.simpleName)
                    model.dispose()
                }
            }
        }
    }

    val models: Models
    val utilsModel: UtilsModel

    /**
     * Utils come from the root component and models from the chosen models component, and
     * auto-start models are started only after both injections.
     */
    init {
        utilsModel = UtilsModel()
        component.inject(utilsModel)

        models = Models()
        modelsComponent.inject(models)

        val autoStartModels = modelsComponent.getAutoStartModels()

        autoStartModels.forEach { model ->
            Log.d(SavantMVP::class.java.simpleName, "Auto start model: " + model.javaClass.simpleName)
            model.onStart()
        }
    }
}
