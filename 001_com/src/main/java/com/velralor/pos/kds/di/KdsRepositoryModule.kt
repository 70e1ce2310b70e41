/*
 * An empty Hilt module installed in the singleton component, so it declares no bindings.
 */
package com.velralor.pos.kds.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class KdsRepositoryModule
