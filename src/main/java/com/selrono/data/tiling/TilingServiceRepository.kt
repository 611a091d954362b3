/*
 * Declares an interface with no members, which TilingServiceRepositoryImpl implements.
 */
package com.selrono.data.tiling

interface TilingServiceRepository
