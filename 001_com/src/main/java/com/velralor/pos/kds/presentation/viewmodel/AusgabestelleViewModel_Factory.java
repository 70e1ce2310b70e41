/*
 * Assembles AusgabestelleViewModel from sixteen dependencies: a KdsRepositoryMarker, a
 * RepositoryBase, eight use cases, a PreferencesRepository, an OrderBeepNotifier, an
 * OrderUiMapper, a GetNewOrderIntentUseCase, an I/O CoroutineDispatcher and a refresh interval in
 * milliseconds. Either create overload wraps one Provider per dependency in a factory, and nothing
 * is resolved until get is called. get then asks every provider for a value, casts it and passes
 * the results to newInstance, which calls the view model constructor. Matching is purely
 * positional: a provider's field, its cast in get and the parameter it reaches in newInstance line
 * up by position, not by name.
 */
package com.velralor.pos.kds.presentation.viewmodel;

import app.kds.lambdas.OrderUiMapper;

import dagger.internal.Provider;

import com.velralor.pos.kds.data.repository.KdsRepositoryMarker;
import com.velralor.pos.kds.data.repository.RepositoryBase;
import com.velralor.pos.kds.domain.usecase.LoadActiveOrdersUseCase;
import com.velralor.pos.kds.domain.usecase.OrderListUseCase;
import com.velralor.pos.kds.domain.usecase.OrderStatusUseCase;
import com.velralor.pos.kds.domain.usecase.OrderRepositoryUseCase;
import com.velralor.pos.kds.domain.usecase.OrderStatusUseCase2;
import com.velralor.pos.kds.domain.usecase.SetOrderStatusFlagsUseCase;
import com.velralor.pos.kds.domain.usecase.UpdateChangesUseCase;
import com.velralor.pos.kds.domain.usecase.OrderSyncUseCase;

import app.kds.prefs.PreferencesRepository;
import app.kds.beep.OrderBeepNotifier;
import app.kds.intent.GetNewOrderIntentUseCase;

import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AusgabestelleViewModel_Factory implements Provider {
  /**
   * Raw Provider, like every field here. get casts its value to KdsRepositoryMarker, so a provider
   * of another type fails there with ClassCastException rather than when the factory is built.
   */
  private final Provider repositoryProvider;

  /**
   * get casts this value to RepositoryBase and passes it as the lifecycle argument.
   */
  private final Provider lifecycleProvider;

  /**
   * get casts this value to OrderStatusUseCase and passes it as observeKitchenOrders.
   */
  private final Provider observeKitchenOrdersProvider;

  /**
   * Cast to UpdateChangesUseCase and passed as markKitchenItemsDone.
   */
  private final Provider markKitchenItemsDoneProvider;

  /**
   * Cast to OrderSyncUseCase and passed as refreshKitchenOrders.
   */
  private final Provider refreshKitchenOrdersProvider;

  /**
   * Cast to OrderListUseCase and passed as loadOrdersPage.
   */
  private final Provider loadOrdersPageProvider;

  /**
   * Cast to LoadActiveOrdersUseCase and passed as loadAllActiveOrders.
   */
  private final Provider loadAllActiveOrdersProvider;

  /**
   * Cast to OrderStatusUseCase2 and passed as setOrderPaused.
   */
  private final Provider setOrderPausedProvider;

  /**
   * Cast to OrderRepositoryUseCase and passed as setOrderHighPriority.
   */
  private final Provider setOrderHighPriorityProvider;

  /**
   * Cast to SetOrderStatusFlagsUseCase and passed as setOrderStatusFlag.
   */
  private final Provider setOrderStatusFlagProvider;

  /**
   * Cast to PreferencesRepository and passed as preferencesRepository.
   */
  private final Provider preferencesRepositoryProvider;

  /**
   * Cast to OrderBeepNotifier and passed as orderBeepNotifier.
   */
  private final Provider orderBeepNotifierProvider;

  /**
   * Cast to OrderUiMapper and passed as orderUiMapper.
   */
  private final Provider orderUiMapperProvider;

  /**
   * Cast to GetNewOrderIntentUseCase and passed as getNewOrderIntentUseCase.
   */
  private final Provider getNewOrderIntentUseCaseProvider;

  /**
   * Cast to CoroutineDispatcher and passed as ioDispatcher. The factory itself never runs any work
   * on it.
   */
  private final Provider ioDispatcherProvider;

  /**
   * Must yield a non-null Long. get casts to Long and newInstance takes a primitive long, so a
   * null value throws NullPointerException on unboxing. For example, a provider returning 2000L
   * gives the view model uiRefreshIntervalMs = 2000.
   */
  private final Provider uiRefreshIntervalMsProvider;

  /**
   * Only stores the providers and calls none of them. The sixteen arguments must come in field
   * order, because nothing checks that a provider fits the slot it lands in. A null provider is
   * stored and fails later, in get.
   */
  public AusgabestelleViewModel_Factory(Provider repositoryProvider,
      Provider lifecycleProvider,
      Provider observeKitchenOrdersProvider,
      Provider markKitchenItemsDoneProvider,
      Provider refreshKitchenOrdersProvider,
      Provider loadOrdersPageProvider,
      Provider loadAllActiveOrdersProvider,
      Provider setOrderPausedProvider,
      Provider setOrderHighPriorityProvider,
      Provider setOrderStatusFlagProvider,
      Provider preferencesRepositoryProvider,
      Provider orderBeepNotifierProvider,
      Provider orderUiMapperProvider,
      Provider getNewOrderIntentUseCaseProvider,
      Provider ioDispatcherProvider,
      Provider uiRefreshIntervalMsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.observeKitchenOrdersProvider = observeKitchenOrdersProvider;
    this.markKitchenItemsDoneProvider = markKitchenItemsDoneProvider;
    this.refreshKitchenOrdersProvider = refreshKitchenOrdersProvider;
    this.loadOrdersPageProvider = loadOrdersPageProvider;
    this.loadAllActiveOrdersProvider = loadAllActiveOrdersProvider;
    this.setOrderPausedProvider = setOrderPausedProvider;
    this.setOrderHighPriorityProvider = setOrderHighPriorityProvider;
    this.setOrderStatusFlagProvider = setOrderStatusFlagProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.orderBeepNotifierProvider = orderBeepNotifierProvider;
    this.orderUiMapperProvider = orderUiMapperProvider;
    this.getNewOrderIntentUseCaseProvider = getNewOrderIntentUseCaseProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.uiRefreshIntervalMsProvider = uiRefreshIntervalMsProvider;
  }

  @Override
  public AusgabestelleViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in field order, from
    // repositoryProvider to uiRefreshIntervalMsProvider. An exception from any provider or cast
    // stops the rest, and no view model is built. Values are fetched afresh on each call and
    // nothing is cached in the factory, so sharing between view models depends only on the
    // bindings behind the providers.
    return newInstance((KdsRepositoryMarker) repositoryProvider.get(), (RepositoryBase) lifecycleProvider.get(), (OrderStatusUseCase) observeKitchenOrdersProvider.get(), (UpdateChangesUseCase) markKitchenItemsDoneProvider.get(), (OrderSyncUseCase) refreshKitchenOrdersProvider.get(), (OrderListUseCase) loadOrdersPageProvider.get(), (LoadActiveOrdersUseCase) loadAllActiveOrdersProvider.get(), (OrderStatusUseCase2) setOrderPausedProvider.get(), (OrderRepositoryUseCase) setOrderHighPriorityProvider.get(), (SetOrderStatusFlagsUseCase) setOrderStatusFlagProvider.get(), (PreferencesRepository) preferencesRepositoryProvider.get(), (OrderBeepNotifier) orderBeepNotifierProvider.get(), (OrderUiMapper) orderUiMapperProvider.get(), (GetNewOrderIntentUseCase) getNewOrderIntentUseCaseProvider.get(), (CoroutineDispatcher) ioDispatcherProvider.get(), (Long) uiRefreshIntervalMsProvider.get());
  }

  /**
   * Overload for javax.inject.Provider arguments. Each one goes through
   * Providers.asDaggerProvider, so the stored fields have one type regardless of entry point.
   * The argument order must match the constructor.
   */
  public static AusgabestelleViewModel_Factory create(
      javax.inject.Provider<KdsRepositoryMarker> repositoryProvider,
      javax.inject.Provider<RepositoryBase> lifecycleProvider,
      javax.inject.Provider<OrderStatusUseCase> observeKitchenOrdersProvider,
      javax.inject.Provider<UpdateChangesUseCase> markKitchenItemsDoneProvider,
      javax.inject.Provider<OrderSyncUseCase> refreshKitchenOrdersProvider,
      javax.inject.Provider<OrderListUseCase> loadOrdersPageProvider,
      javax.inject.Provider<LoadActiveOrdersUseCase> loadAllActiveOrdersProvider,
      javax.inject.Provider<OrderStatusUseCase2> setOrderPausedProvider,
      javax.inject.Provider<OrderRepositoryUseCase> setOrderHighPriorityProvider,
      javax.inject.Provider<SetOrderStatusFlagsUseCase> setOrderStatusFlagProvider,
      javax.inject.Provider<PreferencesRepository> preferencesRepositoryProvider,
      javax.inject.Provider<OrderBeepNotifier> orderBeepNotifierProvider,
      javax.inject.Provider<OrderUiMapper> orderUiMapperProvider,
      javax.inject.Provider<GetNewOrderIntentUseCase> getNewOrderIntentUseCaseProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider,
      javax.inject.Provider<Long> uiRefreshIntervalMsProvider) {
    return new AusgabestelleViewModel_Factory(Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(lifecycleProvider), Providers.asDaggerProvider(observeKitchenOrdersProvider), Providers.asDaggerProvider(markKitchenItemsDoneProvider), Providers.asDaggerProvider(refreshKitchenOrdersProvider), Providers.asDaggerProvider(loadOrdersPageProvider), Providers.asDaggerProvider(loadAllActiveOrdersProvider), Providers.asDaggerProvider(setOrderPausedProvider), Providers.asDaggerProvider(setOrderHighPriorityProvider), Providers.asDaggerProvider(setOrderStatusFlagProvider), Providers.asDaggerProvider(preferencesRepositoryProvider), Providers.asDaggerProvider(orderBeepNotifierProvider), Providers.asDaggerProvider(orderUiMapperProvider), Providers.asDaggerProvider(getNewOrderIntentUseCaseProvider), Providers.asDaggerProvider(ioDispatcherProvider), Providers.asDaggerProvider(uiRefreshIntervalMsProvider));
  }

  /**
   * Overload that stores the given Provider arguments unchanged, in the same positional
   * order as the constructor.
   */
  public static AusgabestelleViewModel_Factory create(
      Provider repositoryProvider, Provider lifecycleProvider,
      Provider observeKitchenOrdersProvider,
      Provider markKitchenItemsDoneProvider,
      Provider refreshKitchenOrdersProvider,
      Provider loadOrdersPageProvider,
      Provider loadAllActiveOrdersProvider,
      Provider setOrderPausedProvider,
      Provider setOrderHighPriorityProvider,
      Provider setOrderStatusFlagProvider,
      Provider preferencesRepositoryProvider,
      Provider orderBeepNotifierProvider,
      Provider orderUiMapperProvider,
      Provider getNewOrderIntentUseCaseProvider,
      Provider ioDispatcherProvider,
      Provider uiRefreshIntervalMsProvider) {
    // A null argument is accepted here and only surfaces as a NullPointerException when get calls
    // that provider.
    return new AusgabestelleViewModel_Factory(repositoryProvider, lifecycleProvider, observeKitchenOrdersProvider, markKitchenItemsDoneProvider, refreshKitchenOrdersProvider, loadOrdersPageProvider, loadAllActiveOrdersProvider, setOrderPausedProvider, setOrderHighPriorityProvider, setOrderStatusFlagProvider, preferencesRepositoryProvider, orderBeepNotifierProvider, orderUiMapperProvider, getNewOrderIntentUseCaseProvider, ioDispatcherProvider, uiRefreshIntervalMsProvider);
  }

  /**
   * Takes values that are already resolved and calls the constructor directly, so the view model
   * can be built without any Provider. get reaches this method after the interval Long is unboxed.
   */
  public static AusgabestelleViewModel newInstance(KdsRepositoryMarker repository,
      RepositoryBase lifecycle, OrderStatusUseCase observeKitchenOrders,
      UpdateChangesUseCase markKitchenItemsDone, OrderSyncUseCase refreshKitchenOrders,
      OrderListUseCase loadOrdersPage, LoadActiveOrdersUseCase loadAllActiveOrders,
      OrderStatusUseCase2 setOrderPaused, OrderRepositoryUseCase setOrderHighPriority,
      SetOrderStatusFlagsUseCase setOrderStatusFlag, PreferencesRepository preferencesRepository,
      OrderBeepNotifier orderBeepNotifier, OrderUiMapper orderUiMapper,
      GetNewOrderIntentUseCase getNewOrderIntentUseCase, CoroutineDispatcher ioDispatcher,
      long uiRefreshIntervalMs) {
    return new AusgabestelleViewModel(repository, lifecycle, observeKitchenOrders, markKitchenItemsDone, refreshKitchenOrders, loadOrdersPage, loadAllActiveOrders, setOrderPaused, setOrderHighPriority, setOrderStatusFlag, preferencesRepository, orderBeepNotifier, orderUiMapper, getNewOrderIntentUseCase, ioDispatcher, uiRefreshIntervalMs);
  }
}
