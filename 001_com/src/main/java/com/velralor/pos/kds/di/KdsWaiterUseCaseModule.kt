/*
 * A Hilt module for the ViewModel component; being empty, it adds no bindings.
 */
package com.velralor.pos.kds.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
object KdsWaiterUseCaseModule {
}
