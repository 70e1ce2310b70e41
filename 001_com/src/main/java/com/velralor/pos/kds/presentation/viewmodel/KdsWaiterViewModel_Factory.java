/*
 * Assembles KdsWaiterViewModel from eleven dependencies: six use cases, a WaiterOrderUiMapper, an
 * AppContextSource, a KdsOrderRepository, an I/O CoroutineDispatcher and a SavedStateHandle. The
 * create overloads store one Provider per dependency. get resolves them all and passes them to
 * newInstance, which calls the constructor. Providers are matched to constructor parameters by
 * position only, and each provider's type is checked solely by the cast in get.
 */
package com.velralor.pos.kds.presentation.viewmodel;

import app.di.AppContextSource;

import dagger.internal.Provider;

import androidx.lifecycle.SavedStateHandle;

import app.kds.prefs.KdsOrderRepository;
import app.kds.lambdas.WaiterOrderUiMapper;

import com.velralor.pos.kds.domain.usecase.ItemCountUseCase;
import com.velralor.pos.kds.domain.usecase.PendingCountUseCase;
import com.velralor.pos.kds.domain.usecase.GetPendingCountUseCase;
import com.velralor.pos.kds.domain.usecase.OrderCountUseCase;
import com.velralor.pos.kds.domain.usecase.SetPausedPriorityUseCase;
import com.velralor.pos.kds.domain.usecase.SetHighPriorityUseCase;

import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class KdsWaiterViewModel_Factory implements Provider {
  /**
   * Raw Provider. get casts its value to ItemCountUseCase and passes it as observeWaiterOrders, so
   * a provider of the wrong type fails there with ClassCastException.
   */
  private final Provider observeWaiterOrdersProvider;

  /**
   * Cast to PendingCountUseCase and passed as refreshWaiterOrders.
   */
  private final Provider refreshWaiterOrdersProvider;

  /**
   * Cast to SetPausedPriorityUseCase and passed as toggleWaiterPause.
   */
  private final Provider toggleWaiterPauseProvider;

  /**
   * Cast to SetHighPriorityUseCase and passed as toggleWaiterPriority.
   */
  private final Provider toggleWaiterPriorityProvider;

  /**
   * Cast to OrderCountUseCase and passed as sendNextCourse.
   */
  private final Provider sendNextCourseProvider;

  /**
   * Cast to GetPendingCountUseCase and passed as sendCourse.
   */
  private final Provider sendCourseProvider;

  /**
   * Cast to WaiterOrderUiMapper and passed as mapper.
   */
  private final Provider mapperProvider;

  /**
   * Cast to AppContextSource and passed as session.
   */
  private final Provider sessionProvider;

  /**
   * Cast to KdsOrderRepository and passed as repository.
   */
  private final Provider repositoryProvider;

  private final Provider ioDispatcherProvider;

  /**
   * Cast to SavedStateHandle. It is asked again on every get, so each new view model receives
   * whatever handle this provider yields at that moment.
   */
  private final Provider savedStateHandleProvider;

  /**
   * Stores the eleven providers without calling any of them. Their order must match the fields,
   * and a null provider only fails later, when get calls it.
   */
  public KdsWaiterViewModel_Factory(Provider observeWaiterOrdersProvider,
      Provider refreshWaiterOrdersProvider,
      Provider toggleWaiterPauseProvider,
      Provider toggleWaiterPriorityProvider,
      Provider sendNextCourseProvider,
      Provider sendCourseProvider,
      Provider mapperProvider, Provider sessionProvider,
      Provider repositoryProvider,
      Provider ioDispatcherProvider,
      Provider savedStateHandleProvider) {
    this.observeWaiterOrdersProvider = observeWaiterOrdersProvider;
    this.refreshWaiterOrdersProvider = refreshWaiterOrdersProvider;
    this.toggleWaiterPauseProvider = toggleWaiterPauseProvider;
    this.toggleWaiterPriorityProvider = toggleWaiterPriorityProvider;
    this.sendNextCourseProvider = sendNextCourseProvider;
    this.sendCourseProvider = sendCourseProvider;
    this.mapperProvider = mapperProvider;
    this.sessionProvider = sessionProvider;
    this.repositoryProvider = repositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public KdsWaiterViewModel get() {
    // Arguments are evaluated left to right, so observeWaiterOrdersProvider is asked first and
    // savedStateHandleProvider last. The first provider or cast that throws aborts the call before
    // the constructor runs. Nothing is cached, so every call fetches fresh values.
    return newInstance((ItemCountUseCase) observeWaiterOrdersProvider.get(), (PendingCountUseCase) refreshWaiterOrdersProvider.get(), (SetPausedPriorityUseCase) toggleWaiterPauseProvider.get(), (SetHighPriorityUseCase) toggleWaiterPriorityProvider.get(), (OrderCountUseCase) sendNextCourseProvider.get(), (GetPendingCountUseCase) sendCourseProvider.get(), (WaiterOrderUiMapper) mapperProvider.get(), (AppContextSource) sessionProvider.get(), (KdsOrderRepository) repositoryProvider.get(), (CoroutineDispatcher) ioDispatcherProvider.get(), (SavedStateHandle) savedStateHandleProvider.get());
  }

  /**
   * Overload for javax.inject.Provider arguments. Each is converted with
   * Providers.asDaggerProvider before it is stored, keeping the same positional order.
   */
  public static KdsWaiterViewModel_Factory create(
      javax.inject.Provider<ItemCountUseCase> observeWaiterOrdersProvider,
      javax.inject.Provider<PendingCountUseCase> refreshWaiterOrdersProvider,
      javax.inject.Provider<SetPausedPriorityUseCase> toggleWaiterPauseProvider,
      javax.inject.Provider<SetHighPriorityUseCase> toggleWaiterPriorityProvider,
      javax.inject.Provider<OrderCountUseCase> sendNextCourseProvider,
      javax.inject.Provider<GetPendingCountUseCase> sendCourseProvider,
      javax.inject.Provider<WaiterOrderUiMapper> mapperProvider,
      javax.inject.Provider<AppContextSource> sessionProvider,
      javax.inject.Provider<KdsOrderRepository> repositoryProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider,
      javax.inject.Provider<SavedStateHandle> savedStateHandleProvider) {
    return new KdsWaiterViewModel_Factory(Providers.asDaggerProvider(observeWaiterOrdersProvider), Providers.asDaggerProvider(refreshWaiterOrdersProvider), Providers.asDaggerProvider(toggleWaiterPauseProvider), Providers.asDaggerProvider(toggleWaiterPriorityProvider), Providers.asDaggerProvider(sendNextCourseProvider), Providers.asDaggerProvider(sendCourseProvider), Providers.asDaggerProvider(mapperProvider), Providers.asDaggerProvider(sessionProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(ioDispatcherProvider), Providers.asDaggerProvider(savedStateHandleProvider));
  }

  /**
   * Stores the providers exactly as given, with no wrapping, in the same positional order as the
   * constructor.
   */
  public static KdsWaiterViewModel_Factory create(
      Provider observeWaiterOrdersProvider,
      Provider refreshWaiterOrdersProvider,
      Provider toggleWaiterPauseProvider,
      Provider toggleWaiterPriorityProvider,
      Provider sendNextCourseProvider,
      Provider sendCourseProvider,
      Provider mapperProvider, Provider sessionProvider,
      Provider repositoryProvider,
      Provider ioDispatcherProvider,
      Provider savedStateHandleProvider) {
    return new KdsWaiterViewModel_Factory(observeWaiterOrdersProvider, refreshWaiterOrdersProvider, toggleWaiterPauseProvider, toggleWaiterPriorityProvider, sendNextCourseProvider, sendCourseProvider, mapperProvider, sessionProvider, repositoryProvider, ioDispatcherProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model from values that are already resolved, so it can be used without any
   * Provider.
   */
  public static KdsWaiterViewModel newInstance(ItemCountUseCase observeWaiterOrders,
      PendingCountUseCase refreshWaiterOrders, SetPausedPriorityUseCase toggleWaiterPause,
      SetHighPriorityUseCase toggleWaiterPriority, OrderCountUseCase sendNextCourse,
      GetPendingCountUseCase sendCourse, WaiterOrderUiMapper mapper, AppContextSource session,
      KdsOrderRepository repository, CoroutineDispatcher ioDispatcher,
      SavedStateHandle savedStateHandle) {
    return new KdsWaiterViewModel(observeWaiterOrders, refreshWaiterOrders, toggleWaiterPause, toggleWaiterPriority, sendNextCourse, sendCourse, mapper, session, repository, ioDispatcher, savedStateHandle);
  }
}
