package com.velralor.pos.kds.presentation.viewmodel;

import app.di.AppContextSource;

import injection.DaggerProvider;

import androidx.lifecycle.SavedStateHandle;

import app.kds.prefs.KdsOrderRepository;
import app.kds.lambdas.WaiterOrderUiMapper;

import com.velralor.pos.kds.domain.usecase.ItemCountUseCase;
import com.velralor.pos.kds.domain.usecase.PendingCountUseCase;
import com.velralor.pos.kds.domain.usecase.GetPendingCountUseCase;
import com.velralor.pos.kds.domain.usecase.OrderCountUseCase;
import com.velralor.pos.kds.domain.usecase.SetPausedPriorityUseCase;
import com.velralor.pos.kds.domain.usecase.SetHighPriorityUseCase;

import javax.mail.internet.ContextFactory;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Holds eleven providers, one per KdsWaiterViewModel constructor parameter. Each get() resolves
 * them all and returns a new view model.
 */
public final class KdsWaiterViewModel_Factory implements DaggerProvider {
  private final DaggerProvider observeWaiterOrdersProvider;

  private final DaggerProvider refreshWaiterOrdersProvider;

  private final DaggerProvider toggleWaiterPauseProvider;

  private final DaggerProvider toggleWaiterPriorityProvider;

  private final DaggerProvider sendNextCourseProvider;

  private final DaggerProvider sendCourseProvider;

  private final DaggerProvider mapperProvider;

  private final DaggerProvider sessionProvider;

  private final DaggerProvider repositoryProvider;

  private final DaggerProvider ioDispatcherProvider;

  /**
   * SavedStateHandle is resolved at get() time like every other dependency, so each view model
   * receives the handle current for that call.
   */
  private final DaggerProvider savedStateHandleProvider;

  /**
   * Parameter order must match get(), both create overloads and newInstance, because providers are
   * passed on by position.
   */
  public KdsWaiterViewModel_Factory(DaggerProvider observeWaiterOrdersProvider,
      DaggerProvider refreshWaiterOrdersProvider,
      DaggerProvider toggleWaiterPauseProvider,
      DaggerProvider toggleWaiterPriorityProvider,
      DaggerProvider sendNextCourseProvider,
      DaggerProvider sendCourseProvider,
      DaggerProvider mapperProvider, DaggerProvider sessionProvider,
      DaggerProvider repositoryProvider,
      DaggerProvider ioDispatcherProvider,
      DaggerProvider savedStateHandleProvider) {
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
    // Pairing is positional, and names differ from cast types. For example, sendCourseProvider
    // must yield a GetPendingCountUseCase and sessionProvider an AppContextSource. Swapping two
    // providers still compiles but throws ClassCastException here.
    return newInstance((ItemCountUseCase) observeWaiterOrdersProvider.get(), (PendingCountUseCase) refreshWaiterOrdersProvider.get(), (SetPausedPriorityUseCase) toggleWaiterPauseProvider.get(), (SetHighPriorityUseCase) toggleWaiterPriorityProvider.get(), (OrderCountUseCase) sendNextCourseProvider.get(), (GetPendingCountUseCase) sendCourseProvider.get(), (WaiterOrderUiMapper) mapperProvider.get(), (AppContextSource) sessionProvider.get(), (KdsOrderRepository) repositoryProvider.get(), (CoroutineDispatcher) ioDispatcherProvider.get(), (SavedStateHandle) savedStateHandleProvider.get());
  }

  /**
   * Overload for javax.inject.Provider arguments. Each is converted with
   * ContextFactory.asDaggerProvider before it is stored, keeping the same positional order.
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
    return new KdsWaiterViewModel_Factory(ContextFactory.asDaggerProvider(observeWaiterOrdersProvider), ContextFactory.asDaggerProvider(refreshWaiterOrdersProvider), ContextFactory.asDaggerProvider(toggleWaiterPauseProvider), ContextFactory.asDaggerProvider(toggleWaiterPriorityProvider), ContextFactory.asDaggerProvider(sendNextCourseProvider), ContextFactory.asDaggerProvider(sendCourseProvider), ContextFactory.asDaggerProvider(mapperProvider), ContextFactory.asDaggerProvider(sessionProvider), ContextFactory.asDaggerProvider(repositoryProvider), ContextFactory.asDaggerProvider(ioDispatcherProvider), ContextFactory.asDaggerProvider(savedStateHandleProvider));
  }

  public static KdsWaiterViewModel_Factory create(
      DaggerProvider observeWaiterOrdersProvider,
      DaggerProvider refreshWaiterOrdersProvider,
      DaggerProvider toggleWaiterPauseProvider,
      DaggerProvider toggleWaiterPriorityProvider,
      DaggerProvider sendNextCourseProvider,
      DaggerProvider sendCourseProvider,
      DaggerProvider mapperProvider, DaggerProvider sessionProvider,
      DaggerProvider repositoryProvider,
      DaggerProvider ioDispatcherProvider,
      DaggerProvider savedStateHandleProvider) {
    return new KdsWaiterViewModel_Factory(observeWaiterOrdersProvider, refreshWaiterOrdersProvider, toggleWaiterPauseProvider, toggleWaiterPriorityProvider, sendNextCourseProvider, sendCourseProvider, mapperProvider, sessionProvider, repositoryProvider, ioDispatcherProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model directly from ready dependencies without any providers. No argument is
   * checked before it reaches the constructor.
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
