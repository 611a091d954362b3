/*
 * Declares an abstract provider for the set of startup initializers.
 */
package com.selrono.data.initializers

abstract class AppInitializersModule {
    abstract fun appInitializers(): Set<AppInitializer>
}
