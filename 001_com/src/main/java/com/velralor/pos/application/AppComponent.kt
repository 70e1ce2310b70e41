/*
 * Holds the application-wide bindings as nineteen Provider fields. Each field is a DoubleCheck
 * around an ApplicationProviderFactory with a numeric id, so each binding is built lazily on its
 * first get() and the same object is returned afterwards. Factories read the sibling provider
 * fields of this component when they run, and that is how bindings are wired to each other. The
 * component also hands out builders for activity-retained and service components, and it exposes a
 * helper that wraps the application's Resources.
 */
package com.velralor.pos.application

import android.content.Context
import android.content.res.Resources
import componentbuilders.ActivityRetainedBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import availability.EntryPointHolder
import app.di.ResourcesHolder
import providers.ResourceProvider
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import dagger.internal.Provider

class AppComponent constructor(applicationContextModule: ApplicationContextModule) : ApplicationComponentBase() {
  /**
   * Passed to ActivityRetainedBuilder so that child components reach this instance's providers.
   */
  @JvmField val selfComponent: AppComponent = this

  @JvmField val applicationContextModule: ApplicationContextModule

  @JvmField val contextProvider: Provider<Any>

  @JvmField val prefSourceProvider: Provider<Any>

  @JvmField val prefRepositoryProvider: Provider<Any>

  @JvmField val databaseAccessProvider: Provider<Any>

  @JvmField val localDataSourceProvider: Provider<Any>

  @JvmField val localSourceProvider: Provider<Any>

  @JvmField val observerProvider: Provider<Any>

  @JvmField val databaseProvider: Provider<Any>

  @JvmField val erzeugerInfoProvider: Provider<Any>

  @JvmField val repositoryImplProvider: Provider<Any>

  @JvmField val timeFormatterProvider: Provider<Any>

  @JvmField val statusCalculatorProvider: Provider<Any>

  @JvmField val itemFactoryProvider: Provider<Any>

  @JvmField val timeoutProvider: Provider<Any>

  @JvmField val configFileProvider: Provider<Any>

  @JvmField val configDataSourceProvider: Provider<Any>

  @JvmField val lifecycleObserverProvider: Provider<Any>

  @JvmField val settingsRepositoryProvider: Provider<Any>

  @JvmField val networkSourceProvider: Provider<Any>

  /**
   * This block only wraps factories and calls no get(), so the assignment order here does not
   * matter. A factory that read a provider field before all fields were set would find it null.
   */
  init {
    this.applicationContextModule = applicationContextModule
    contextProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 0))
    prefSourceProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 2))
    // prefRepositoryProvider (id 1) gets its KdsPreferences from prefSourceProvider (id 2), so
    // both share one cached preferences object.
    prefRepositoryProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 1))
    databaseAccessProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 5))
    localDataSourceProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 4))
    localSourceProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 6))
    // observerProvider (id 7) and lifecycleObserverProvider (id 17) each build their own
    // OrderChangeObserver. They are two separately cached instances, not one shared object.
    observerProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 7))
    databaseProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 9))
    erzeugerInfoProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 8))
    repositoryImplProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 3))
    timeFormatterProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 11))
    statusCalculatorProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 12))
    itemFactoryProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 10))
    // Id 13 yields the Long 60000, boxed and cached like the other bindings.
    timeoutProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 13))
    configFileProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 16))
    configDataSourceProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 15))
    lifecycleObserverProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 17))
    settingsRepositoryProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 14))
    networkSourceProvider = DoubleCheck.provider<Any>(ApplicationProviderFactory(this, 18))
  }

  public override fun getAvailability(): EntryPointHolder {
    // Returns the id 0 binding, the ContextAvailability of the application context.
    return contextProvider.get() as EntryPointHolder
  }

  /** No module disables Hilt's fragment getContext fix. */
  public override fun getDisableFragmentGetContextFix(): Set<Boolean> {
    return emptySet()
  }

  public override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder {
    // Each call returns a new builder bound to this same component.
    return ActivityRetainedBuilder(selfComponent)
  }

  public override fun serviceComponentBuilder(): ServiceComponentBuilder {
    // Each call returns a new builder; nothing is shared between calls.
    return ServiceComponentBuilderImpl()
  }

  companion object {
    @JvmStatic
    fun provideResourceWrapper(component: AppComponent): ResourcesHolder {
      val context: Context =
          ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
      val resources: Resources = context.resources
      // Throws if the context returns null Resources, which keeps the non-null contract of a
      // provides method.
      Preconditions.checkNotNullFromProvides(resources)
      return ResourceProvider(resources)
    }
  }
}
