/*
 * Lifecycle hooks SavantMVP calls: onStart when its graph loads, dispose when another graph
 * replaces it.
 */
package savant.savantmvp.model

interface AutoStartModel {
    fun onStart()

    fun dispose()
}
