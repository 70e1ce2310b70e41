/*
 * Builds one application binding per get() call, with the kind chosen by id in a when over 0 to
 * 18. Each branch takes its dependencies either from the application context module or from other
 * provider fields on appComponent. AppComponent wraps these factories in DoubleCheck, so those
 * calls return cached objects, and bindings that share a dependency share the same instance.
 * Several branches cast results to the concrete type they expect, which depends on each id being
 * mapped to the right field.
 */
package com.velralor.pos.application

import android.content.Context
import app.di.ConfigProvider
import app.di.DatabaseProvider
import app.kds.AppContextProvider
import app.kds.ConfigBinding
import app.kds.DatabaseBinding
import app.kds.DatabaseRepository
import app.kds.KitchenOrderLoader
import app.kds.OrderDataSource
import app.kds.lambdas.OrderUiMapper
import app.kds.prefs.ChangeObserver
import app.kds.status.TimeStatusCalculator
import app.ui.labels.ElapsedTimeFormatter
import availabilityimpl.ContextAvailability
import com.velralor.pos.common.ConfigFile
import com.velralor.pos.db.Datenbankzugriff
import com.velralor.pos.kds.data.repository.ColumnCountRepository
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl
import com.velralor.pos.kds.data.repositoryimp.WaiterOrderRepository
import com.velralor.pos.kds.data.source.observer.OrderChangeObserver
import com.velralor.pos.kds.data.source.pref.KdsPreferences
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.Preconditions
import dagger.internal.Provider
import printjobs.PrintJobFactory

/** Creates the binding selected by [id] from the application component's providers. */
class ApplicationProviderFactory(
  @JvmField val appComponent: AppComponent,
  @JvmField val id: Int,
) : Provider<Any> {

  override fun get(): Any {
    // Any id outside 0 to 18 throws an AssertionError carrying the id.
    when (id) {
      0 -> return ContextAvailability(
          ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule))
      // Reads prefSourceProvider, which wraps id 2, so the repository uses the cached
      // KdsPreferences rather than a new one.
      1 -> return ColumnCountRepository(appComponent.prefSourceProvider.get() as KdsPreferences)
      2 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        return KdsPreferences(context)
      }
      // Pulls five cached bindings (ids 4, 6, 7, 8 and 9) and a fresh resource wrapper. Id 8
      // itself reads id 9, so the first get of this entry also runs getErzeugerData.
      3 -> return KitchenOrderRepositoryImpl(appComponent.localDataSourceProvider.get() as OrderDataSource,
          appComponent.localSourceProvider.get() as KitchenOrderLoader,
          appComponent.observerProvider.get() as ChangeObserver,
          appComponent.erzeugerInfoProvider.get() as PrintJobFactory,
          appComponent.databaseProvider.get() as DatabaseProvider,
          AppComponent.provideResourceWrapper(appComponent))
      4 -> {
        // Ids 4 and 9 both read databaseAccessProvider (id 5), so DatabaseRepository and
        // DatabaseBinding wrap one Datenbankzugriff.
        val datenbankzugriff = appComponent.databaseAccessProvider.get() as Datenbankzugriff
        return DatabaseRepository(datenbankzugriff)
      }
      5 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        val instance: Datenbankzugriff = Datenbankzugriff.getInstance(context)
        // Throws if getInstance returns null, instead of handing null to dependents.
        Preconditions.checkNotNullFromProvides(instance)
        return instance
      }
      // Uses the same cached OrderDataSource as ids 3 and 14.
      6 -> return KitchenOrderLoader(appComponent.localDataSourceProvider.get() as OrderDataSource)
      7 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        // Id 3 receives this observer, while id 14 receives the one from id 17.
        return OrderChangeObserver(context)
      }
      8 -> {
        // This cast holds because databaseProvider wraps id 9, which always returns a
        // DatabaseBinding. Making id 9 return another DatabaseProvider would break this line.
        val databaseBinding = appComponent.databaseProvider.get() as DatabaseBinding
        // ausgabestelleId is read when this entry is built, so the PrintJobFactory carries the
        // data for the id current at that moment.
        val ausgabestelleId: Long = Datenbankzugriff.ausgabestelleId
        val erzeugerData = databaseBinding.datenbankzugriff.getErzeugerData(ausgabestelleId)
        return PrintJobFactory(erzeugerData)
      }
      9 -> {
        val datenbankzugriff = appComponent.databaseAccessProvider.get() as Datenbankzugriff
        return DatabaseBinding(datenbankzugriff)
      }
      10 -> {
        // This is the same cached formatter that id 12 passes to TimeStatusCalculator, so both use
        // one ElapsedTimeFormatter.
        val timeFormatter = appComponent.timeFormatterProvider.get() as ElapsedTimeFormatter
        val statusCalculator = appComponent.statusCalculatorProvider.get() as TimeStatusCalculator
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        return OrderUiMapper(timeFormatter, statusCalculator, context)
      }
      11 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        return ElapsedTimeFormatter(context)
      }
      12 -> {
        val timeFormatter = appComponent.timeFormatterProvider.get() as ElapsedTimeFormatter
        return TimeStatusCalculator(timeFormatter)
      }
      // Returned as a boxed Long, so a consumer that casts it to Int gets a ClassCastException.
      13 -> return 60000L
      // Shares ids 4, 6 and 9 with id 3, but takes the config binding (id 15) and the observer
      // from id 17.
      14 -> return WaiterOrderRepository(appComponent.localDataSourceProvider.get() as OrderDataSource,
          appComponent.localSourceProvider.get() as KitchenOrderLoader,
          appComponent.databaseProvider.get() as DatabaseProvider,
          appComponent.configDataSourceProvider.get() as ConfigProvider,
          AppComponent.provideResourceWrapper(appComponent),
          appComponent.lifecycleObserverProvider.get() as ChangeObserver)
      15 -> {
        // configFileProvider wraps id 16, so the ConfigBinding holds the instance that
        // ConfigFile.getInstance returned there.
        val configFile = appComponent.configFileProvider.get() as ConfigFile
        return ConfigBinding(configFile)
      }
      16 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        val instance: ConfigFile = ConfigFile.getInstance(context)
        Preconditions.checkNotNullFromProvides(instance)
        return instance
      }
      17 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        return OrderChangeObserver(context)
      }
      // Wraps the application context taken from the module, as id 0 does with
      // ContextAvailability.
      18 -> return AppContextProvider(
          ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule))
      else -> throw AssertionError(id)
    }
  }
}
