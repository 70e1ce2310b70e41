package com.velralor.pos.application

import android.content.Context
import android.content.res.Resources
import checks.NullChecks
import com.google.common.collect.c0_2
import com.google.common.collect.k1_2
import componentbuilders.ActivityRetainedBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import entrypoints.EntryPointHolder
import providers.ResourceProvider
import scoping.ObjectProvider
import scoping.ScopedProvider
import app.wrapper.WrapperHolder

/**
 * Holds one provider per binding, each wrapping an ApplicationProviderFactory with a fixed id.
 * ApplicationProviderFactory.get reads these fields back to wire dependencies.
 */
class AppComponent constructor(applicationContextModule: ApplicationContextModule) : ApplicationComponentBase() {
  @JvmField val selfComponent: AppComponent = this

  @JvmField val applicationContextModule: ApplicationContextModule

  @JvmField val contextProvider: ObjectProvider<Any>

  @JvmField val prefSourceProvider: ObjectProvider<Any>

  @JvmField val prefRepositoryProvider: ObjectProvider<Any>

  @JvmField val databaseAccessProvider: ObjectProvider<Any>

  @JvmField val localDataSourceProvider: ObjectProvider<Any>

  @JvmField val localSourceProvider: ObjectProvider<Any>

  @JvmField val observerProvider: ObjectProvider<Any>

  @JvmField val databaseProvider: ObjectProvider<Any>

  @JvmField val erzeugerInfoProvider: ObjectProvider<Any>

  @JvmField val repositoryImplProvider: ObjectProvider<Any>

  @JvmField val timeFormatterProvider: ObjectProvider<Any>

  @JvmField val statusCalculatorProvider: ObjectProvider<Any>

  @JvmField val itemFactoryProvider: ObjectProvider<Any>

  @JvmField val timeoutProvider: ObjectProvider<Any>

  @JvmField val configFileProvider: ObjectProvider<Any>

  @JvmField val configDataSourceProvider: ObjectProvider<Any>

  @JvmField val lifecycleObserverProvider: ObjectProvider<Any>

  @JvmField val settingsRepositoryProvider: ObjectProvider<Any>

  @JvmField val networkSourceProvider: ObjectProvider<Any>

  /**
   * applicationContextModule must be assigned before any provider's get() runs, because most
   * factory ids read it. The factories only capture `this` here and resolve on the first get(), so
   * no get() may be called inside this block.
   */
  init {
    this.applicationContextModule = applicationContextModule
    // Each id chooses what its field returns, so the field-to-id pairing below must match the
    // cases in ApplicationProviderFactory.get. Swapping two ids silently changes the object types,
    // and the casts there then fail at runtime.
    contextProvider = ScopedProvider.of(ApplicationProviderFactory(this, 0))
    prefSourceProvider = ScopedProvider.of(ApplicationProviderFactory(this, 2))
    prefRepositoryProvider = ScopedProvider.of(ApplicationProviderFactory(this, 1))
    databaseAccessProvider = ScopedProvider.of(ApplicationProviderFactory(this, 5))
    localDataSourceProvider = ScopedProvider.of(ApplicationProviderFactory(this, 4))
    localSourceProvider = ScopedProvider.of(ApplicationProviderFactory(this, 6))
    observerProvider = ScopedProvider.of(ApplicationProviderFactory(this, 7))
    databaseProvider = ScopedProvider.of(ApplicationProviderFactory(this, 9))
    erzeugerInfoProvider = ScopedProvider.of(ApplicationProviderFactory(this, 8))
    repositoryImplProvider = ScopedProvider.of(ApplicationProviderFactory(this, 3))
    timeFormatterProvider = ScopedProvider.of(ApplicationProviderFactory(this, 11))
    statusCalculatorProvider = ScopedProvider.of(ApplicationProviderFactory(this, 12))
    itemFactoryProvider = ScopedProvider.of(ApplicationProviderFactory(this, 10))
    timeoutProvider = ScopedProvider.of(ApplicationProviderFactory(this, 13))
    configFileProvider = ScopedProvider.of(ApplicationProviderFactory(this, 16))
    configDataSourceProvider = ScopedProvider.of(ApplicationProviderFactory(this, 15))
    lifecycleObserverProvider = ScopedProvider.of(ApplicationProviderFactory(this, 17))
    settingsRepositoryProvider = ScopedProvider.of(ApplicationProviderFactory(this, 14))
    networkSourceProvider = ScopedProvider.of(ApplicationProviderFactory(this, 18))
  }

  public override fun getAvailability(): EntryPointHolder {
    // Returns the id 0 binding. The cast succeeds only if the ContextSupplier built there is an
    // EntryPointHolder.
    return contextProvider.get() as EntryPointHolder
  }

  /**
   * The element type is not checked at runtime, so a set holding non-Boolean values would fail
   * only when an element is read.
   */
  @Suppress("UNCHECKED_CAST")
  public override fun getDisableFragmentGetContextFix(): Set<Boolean> {
    c0_2.c
    return k1_2.m as Set<Boolean>
  }

  public override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder {
    // Each call creates a new builder that keeps a reference to this component.
    return ActivityRetainedBuilder(selfComponent, 24)
  }

  public override fun serviceComponentBuilder(): ServiceComponentBuilder {
    // Each call returns a new WrapperHolder; nothing is shared between calls.
    return WrapperHolder()
  }

  companion object {
    @JvmStatic
    fun provideResourceWrapper(component: AppComponent): ResourceProvider {
      val context: Context =
          ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
      val resources: Resources = context.resources
      NullChecks.checkNotNull(resources)
      return ResourceProvider(resources)
    }
  }
}
