/*
 * Implements the image model, which has no members, with an empty class body.
 */
package com.selrono.data.images

class ImageModelImpl : ImageModel {
}
