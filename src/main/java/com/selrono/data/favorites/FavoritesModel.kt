/*
 * Declares the favorites model type, which has no members to implement.
 */
package com.selrono.data.favorites

interface FavoritesModel {
}
