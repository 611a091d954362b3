/*
 * Declares the class implementing TilingServiceRepository; it has no body, so it adds no
 * behaviour.
 */
package com.selrono.data.tiling

class TilingServiceRepositoryImpl : TilingServiceRepository
