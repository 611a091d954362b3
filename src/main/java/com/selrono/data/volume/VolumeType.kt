package com.selrono.data.volume

/**
 * Chooses whether increment and decrement send a step request or a discrete level.
 */
enum class VolumeType {
  RELATIVE, //Supports VolumeUp/VolumeDown
  DISCRETE //Supports SetVolume
}
