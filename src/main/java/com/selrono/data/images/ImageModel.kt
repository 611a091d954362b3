/*
 * Declares the image model type, which has no members to implement.
 */
package com.selrono.data.images

interface ImageModel {
}
