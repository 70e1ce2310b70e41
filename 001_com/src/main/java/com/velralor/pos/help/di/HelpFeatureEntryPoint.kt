package com.velralor.pos.help.di

import availability.EntryPointHolder
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Gives classes that are not injected, such as the view model factory, access to the help availability.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface HelpFeatureEntryPoint {

    /**
     * Supplies the holder that HelpMenuViewModel casts to ContextAvailability to read the help
     * URL.
     */
    fun getAvailability(): EntryPointHolder
}
