/*
 * Builds one Hilt binding per instance, with the int id fixed at construction choosing in get()
 * which object to make. The view-model cases take part of their dependencies from singleton-scoped
 * providers on AppComponent and part from providers held by the ViewModelComponentImpl. The
 * use-case cases wrap one of two repositories fetched from the singleton component. Nothing is
 * cached here: each get() on cases 2 to 18 calls a constructor and so returns a new object.
 */
package com.velralor.pos.application;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import app.di.AppContextSource;
import app.kds.beep.OrderBeepNotifier;
import app.kds.intent.GetNewOrderIntentUseCase;
import app.kds.lambdas.OrderUiMapper;
import app.kds.lambdas.WaiterOrderUiMapper;
import app.kds.prefs.KdsOrderRepository;
import app.kds.prefs.PreferencesRepository;

import com.velralor.pos.kds.data.repository.KdsRepositoryMarker;
import com.velralor.pos.kds.data.repository.RepositoryBase;
import com.velralor.pos.kds.data.source.pref.KdsPreferences;
import com.velralor.pos.kds.domain.usecase.GetPendingCountUseCase;
import com.velralor.pos.kds.domain.usecase.ItemCountUseCase;
import com.velralor.pos.kds.domain.usecase.LoadActiveOrdersUseCase;
import com.velralor.pos.kds.domain.usecase.OrderCountUseCase;
import com.velralor.pos.kds.domain.usecase.OrderListUseCase;
import com.velralor.pos.kds.domain.usecase.OrderRepositoryUseCase;
import com.velralor.pos.kds.domain.usecase.OrderStatusUseCase;
import com.velralor.pos.kds.domain.usecase.OrderStatusUseCase2;
import com.velralor.pos.kds.domain.usecase.OrderSyncUseCase;
import com.velralor.pos.kds.domain.usecase.PendingCountUseCase;
import com.velralor.pos.kds.domain.usecase.SetHighPriorityUseCase;
import com.velralor.pos.kds.domain.usecase.SetOrderStatusFlagsUseCase;
import com.velralor.pos.kds.domain.usecase.SetPausedPriorityUseCase;
import com.velralor.pos.kds.domain.usecase.UpdateChangesUseCase;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel_Factory;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel_Factory;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterViewModel_Factory;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;
import kotlinx.coroutines.Dispatchers;

/**
 * The bindings of one view-model component, chosen by id: 0, 1 and 12 are the three view models,
 * 2 to 11 the use cases of AusgabestelleViewModel, 13 to 18 those of KdsWaiterViewModel. The
 * singleton bindings come from AppComponent.
 */
public final class SwitchingProvider implements Provider<Object> {
  /**
   * Source of the app-wide providers and of the application context module; it is read on every
   * get().
   */
  public final AppComponent singletonComponent;
  /**
   * Holds the per-view-model providers (viewModelScopedProvider2 to 18) and the savedStateHandle
   * passed to KdsWaiterViewModel.
   */
  public final ViewModelComponentImpl viewModelComponent;
  /**
   * Selector for get(); a value outside 0 to 18 fails only when get() is called, not at
   * construction.
   */
  public final int id;

  public SwitchingProvider(AppComponent singletonComponent, ViewModelComponentImpl viewModelComponent, int id) {
    this.singletonComponent = singletonComponent;
    this.viewModelComponent = viewModelComponent;
    this.id = id;
  }

  /**
   * Kitchen repository for the Ausgabestelle use cases; the cast throws ClassCastException if
   * repositoryImplProvider yields something that is not a KdsRepositoryMarker.
   */
  private KdsRepositoryMarker kitchenRepository() {
    return (KdsRepositoryMarker) singletonComponent.repositoryImplProvider.get();
  }

  /**
   * Repository shared by cases 13 to 18 and by KdsWaiterViewModel, fetched again from
   * settingsRepositoryProvider on each call.
   */
  private KdsOrderRepository waiterRepository() {
    return (KdsOrderRepository) singletonComponent.settingsRepositoryProvider.get();
  }

  /**
   * Application context from Hilt's ApplicationContextModule; only the WaiterOrderUiMapper in case
   * 12 uses it.
   */
  private Context context() {
    return ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule);
  }

  @Override
  public Object get() {
    ViewModelComponentImpl vm = viewModelComponent;
    switch (id) {
      case 0:
        // Settings view model: it needs only the preference repository and the IO dispatcher, with
        // no view-model-scoped bindings.
        return AusgabestelleSettingViewModel_Factory.newInstance(
            (PreferencesRepository) singletonComponent.prefRepositoryProvider.get(), Dispatchers.getIO());
      case 1:
        // With id 1, repositoryImplProvider is read twice, once cast to KdsRepositoryMarker
        // through kitchenRepository() and once to RepositoryBase, so that provider's object must
        // be both types. The use cases come through the vm provider fields rather than being built
        // here, and the timeout is cast to Long.
        return AusgabestelleViewModel_Factory.newInstance(kitchenRepository(),
            (RepositoryBase) singletonComponent.repositoryImplProvider.get(),
            (OrderStatusUseCase) vm.viewModelScopedProvider2.get(),
            (UpdateChangesUseCase) vm.viewModelScopedProvider3.get(),
            (OrderSyncUseCase) vm.viewModelScopedProvider4.get(),
            (OrderListUseCase) vm.viewModelScopedProvider5.get(),
            (LoadActiveOrdersUseCase) vm.viewModelScopedProvider6.get(),
            (OrderStatusUseCase2) vm.viewModelScopedProvider7.get(),
            (OrderRepositoryUseCase) vm.viewModelScopedProvider8.get(),
            (SetOrderStatusFlagsUseCase) vm.viewModelScopedProvider9.get(),
            (PreferencesRepository) singletonComponent.prefRepositoryProvider.get(),
            (OrderBeepNotifier) vm.viewModelScopedProvider10.get(),
            (OrderUiMapper) singletonComponent.itemFactoryProvider.get(),
            (GetNewOrderIntentUseCase) vm.viewModelScopedProvider11.get(),
            Dispatchers.getIO(),
            (Long) singletonComponent.timeoutProvider.get());
      case 2:
        return new OrderStatusUseCase(kitchenRepository());
      case 3:
        return new UpdateChangesUseCase(kitchenRepository());
      case 4:
        return new OrderSyncUseCase(kitchenRepository());
      case 5:
        return new OrderListUseCase(kitchenRepository());
      case 6:
        return new LoadActiveOrdersUseCase(kitchenRepository());
      case 7:
        return new OrderStatusUseCase2(kitchenRepository());
      case 8:
        return new OrderRepositoryUseCase(kitchenRepository());
      case 9:
        return new SetOrderStatusFlagsUseCase(kitchenRepository());
      case 10:
        // The beep notifier is built over KdsPreferences from prefSourceProvider, not over the
        // kitchen repository like cases 2 to 9.
        return new OrderBeepNotifier((KdsPreferences) singletonComponent.prefSourceProvider.get());
      case 11:
        // Takes no dependencies, so this case reads neither component.
        return new GetNewOrderIntentUseCase();
      case 12:
        // Waiter view model: its six use cases come from vm providers 13 to 18, while the
        // WaiterOrderUiMapper is built here, so each call creates a new mapper.
        return KdsWaiterViewModel_Factory.newInstance(
            (ItemCountUseCase) vm.viewModelScopedProvider13.get(),
            (PendingCountUseCase) vm.viewModelScopedProvider14.get(),
            (SetPausedPriorityUseCase) vm.viewModelScopedProvider15.get(),
            (SetHighPriorityUseCase) vm.viewModelScopedProvider16.get(),
            (OrderCountUseCase) vm.viewModelScopedProvider17.get(),
            (GetPendingCountUseCase) vm.viewModelScopedProvider18.get(),
            new WaiterOrderUiMapper(context()),
            (AppContextSource) singletonComponent.networkSourceProvider.get(),
            waiterRepository(),
            Dispatchers.getIO(),
            vm.savedStateHandle);
      case 13:
        return new ItemCountUseCase(waiterRepository());
      case 14:
        return new PendingCountUseCase(waiterRepository());
      case 15:
        return new SetPausedPriorityUseCase(waiterRepository());
      case 16:
        return new SetHighPriorityUseCase(waiterRepository());
      case 17:
        return new OrderCountUseCase(waiterRepository());
      case 18:
        return new GetPendingCountUseCase(waiterRepository());
      default:
        // The unknown id becomes the error's message, so a bad selector shows in the stack trace.
        throw new AssertionError(id);
    }
  }
}
