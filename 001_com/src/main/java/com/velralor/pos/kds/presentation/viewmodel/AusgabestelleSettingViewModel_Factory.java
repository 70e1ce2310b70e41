/*
 * Builds AusgabestelleSettingViewModel instances for dependency injection from a
 * PreferencesRepository provider and a CoroutineDispatcher provider. Either create overload wraps
 * the two providers in a factory. get then takes one value from each provider and passes them to
 * newInstance, which calls the constructor.
 */
package com.velralor.pos.kds.presentation.viewmodel;

import app.kds.prefs.PreferencesRepository;

import dagger.internal.Provider;

import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AusgabestelleSettingViewModel_Factory implements Provider {
  /**
   * Raw Provider. get casts its value to PreferencesRepository, so a provider of another type
   * fails there with ClassCastException rather than when the factory is built.
   */
  private final Provider prefsRepoProvider;

  private final Provider ioDispatcherProvider;

  public AusgabestelleSettingViewModel_Factory(
      Provider prefsRepoProvider,
      Provider ioDispatcherProvider) {
    this.prefsRepoProvider = prefsRepoProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public AusgabestelleSettingViewModel get() {
    // Each call asks both providers again, in argument order. Whether view models share an
    // instance therefore depends only on the bindings behind the providers.
    return newInstance((PreferencesRepository) prefsRepoProvider.get(), (CoroutineDispatcher) ioDispatcherProvider.get());
  }

  /**
   * Each javax.inject.Provider is converted with Providers.asDaggerProvider, so the stored
   * fields have the same type whichever create overload is used.
   */
  public static AusgabestelleSettingViewModel_Factory create(
      javax.inject.Provider<PreferencesRepository> prefsRepoProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new AusgabestelleSettingViewModel_Factory(Providers.asDaggerProvider(prefsRepoProvider), Providers.asDaggerProvider(ioDispatcherProvider));
  }

  public static AusgabestelleSettingViewModel_Factory create(
      Provider prefsRepoProvider,
      Provider ioDispatcherProvider) {
    return new AusgabestelleSettingViewModel_Factory(prefsRepoProvider, ioDispatcherProvider);
  }

  public static AusgabestelleSettingViewModel newInstance(PreferencesRepository prefsRepo,
      CoroutineDispatcher ioDispatcher) {
    return new AusgabestelleSettingViewModel(prefsRepo, ioDispatcher);
  }
}
