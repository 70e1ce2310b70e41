/*
 * Hilt application-wide component type: SingletonComponent plus orderup's injector,
 * HelpFeatureEntryPoint, the FragmentGetContextFix entry point, and the builders for
 * activity-retained and service components.
 */
package com.velralor.pos.application;

import com.velralor.pos.help.di.HelpFeatureEntryPoint;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * As a SingletonComponent it is the root of Hilt's hierarchy, below which the activity-retained
 * and service components are built.
 */
public abstract class SingletonEntryComponent implements
      orderup_GeneratedInjector,
      HelpFeatureEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
}
