package com.selrono.controlapp.di

import com.selrono.data.initializers.AppInitializer
import dagger.MapKey
import kotlin.reflect.KClass

/**
 * Map key for the app initializers bound in [ControlAppInitializersModule].
 */
@MapKey
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class AppInitializerKey(val value: KClass<out AppInitializer>)
