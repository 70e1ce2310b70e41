/*
 * An abstract Hilt module in the singleton component that declares no abstract bindings.
 */
package com.velralor.pos.kds.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@InstallIn(SingletonComponent::class)
@Module
abstract class KdsWaiterRepositoryModule
