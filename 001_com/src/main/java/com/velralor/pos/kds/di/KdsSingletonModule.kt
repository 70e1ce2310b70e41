/*
 * A Hilt object module for the singleton component whose body provides nothing.
 */
package com.velralor.pos.kds.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object KdsSingletonModule
