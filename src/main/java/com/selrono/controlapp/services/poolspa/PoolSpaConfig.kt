/*
 * Maps a configuration string to a pool/spa layout. Only the exact strings for pool only and spa
 * only match; null, different casing or any other text gives POOL_AND_SPA.
 */
package com.selrono.controlapp.services.poolspa

enum class PoolSpaConfig {
    POOL_AND_SPA,
    POOL_ONLY,
    SPA_ONLY;

    companion object {
        private const val POOL_ONLY_VALUE = "Pool Only"
        private const val SPA_ONLY_VALUE = "Spa Only"

        @JvmStatic
        fun getConfigFromString(value: String?): PoolSpaConfig {
            return when(value) {
                POOL_ONLY_VALUE -> POOL_ONLY
                SPA_ONLY_VALUE -> SPA_ONLY
                else -> POOL_AND_SPA
            }
        }
    }
}
