package com.velralor.pos.help.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt placeholder for the help feature module. Dependencies are supplied via [HelpFeatureEntryPoint].
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class HelpModule
