package com.velralor.pos.kds.presentation.viewmodel;

import app.kds.prefs.PreferencesRepository;

import injection.DaggerProvider;

import javax.mail.internet.ContextFactory;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Builds AusgabestelleSettingViewModel from two providers and caches nothing, so every get() call
 * returns a new view model.
 */
public final class AusgabestelleSettingViewModel_Factory implements DaggerProvider {
  private final DaggerProvider prefsRepoProvider;

  private final DaggerProvider ioDispatcherProvider;

  public AusgabestelleSettingViewModel_Factory(
      DaggerProvider prefsRepoProvider,
      DaggerProvider ioDispatcherProvider) {
    this.prefsRepoProvider = prefsRepoProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public AusgabestelleSettingViewModel get() {
    // The providers are untyped, so a binding of the wrong type shows up here as a
    // ClassCastException at runtime rather than at compile time.
    return newInstance((PreferencesRepository) prefsRepoProvider.get(), (CoroutineDispatcher) ioDispatcherProvider.get());
  }

  /**
   * Each javax.inject.Provider is converted with ContextFactory.asDaggerProvider, so the stored
   * fields have the same type whichever create overload is used.
   */
  public static AusgabestelleSettingViewModel_Factory create(
      javax.inject.Provider<PreferencesRepository> prefsRepoProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new AusgabestelleSettingViewModel_Factory(ContextFactory.asDaggerProvider(prefsRepoProvider), ContextFactory.asDaggerProvider(ioDispatcherProvider));
  }

  public static AusgabestelleSettingViewModel_Factory create(
      DaggerProvider prefsRepoProvider,
      DaggerProvider ioDispatcherProvider) {
    return new AusgabestelleSettingViewModel_Factory(prefsRepoProvider, ioDispatcherProvider);
  }

  public static AusgabestelleSettingViewModel newInstance(PreferencesRepository prefsRepo,
      CoroutineDispatcher ioDispatcher) {
    return new AusgabestelleSettingViewModel(prefsRepo, ioDispatcher);
  }
}
