package com.velralor.pos.application

import android.content.Context
import appcontext.ContextSupplier
import checks.NullChecks
import com.velralor.pos.common.ConfigFile
import com.velralor.pos.db.Datenbankzugriff
import com.velralor.pos.kds.data.repository.ColumnCountRepository
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl
import com.velralor.pos.kds.data.repositoryimp.WaiterOrderRepository
import com.velralor.pos.kds.data.source.observer.OrderChangeObserver
import com.velralor.pos.kds.data.source.pref.KdsPreferences
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import datasource.ConfigProviderImpl
import datasource.DatabaseProviderImpl
import datasource.LocalDataSource
import datasource.LocalDataSourceImpl
import datasource.NetworkSource
import datasource.OrderLocalSource
import erzeugerdata.ErzeugerInfoHolder
import erzeugerinfo.ErzeugerInfoSource
import kds.OrderItemFactory
import app.kds.prefs.ChangeObserver
import app.di.ConfigProvider
import app.di.DatabaseProvider
import scoping.ObjectProvider
import status.StatusCalculator
import timeformat.TimeFormatter

/** Creates the binding selected by [id] from the application component's providers. */
class ApplicationProviderFactory(
  @JvmField val appComponent: AppComponent,
  @JvmField val id: Int,
) : ObjectProvider<Any> {

  /**
   * Ids 0 to 18 each build one binding, and any other id throws an AssertionError. The ids do not
   * follow AppComponent's field order; for example, prefSourceProvider uses 2 and
   * prefRepositoryProvider uses 1.
   */
  override fun get(): Any {
    when (id) {
      0 -> return ContextSupplier(
          ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule))
      // Resolving id 1 first resolves prefSourceProvider (id 2).
      1 -> return ColumnCountRepository(appComponent.prefSourceProvider.get() as KdsPreferences)
      2 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        return KdsPreferences(context)
      }
      // Id 3 resolves five providers. It also builds a new ResourceProvider on every call, because
      // provideResourceWrapper is not behind a provider.
      3 -> return KitchenOrderRepositoryImpl(appComponent.localDataSourceProvider.get() as LocalDataSource,
          appComponent.localSourceProvider.get() as OrderLocalSource,
          appComponent.observerProvider.get() as ChangeObserver,
          appComponent.erzeugerInfoProvider.get() as ErzeugerInfoSource,
          appComponent.databaseProvider.get() as DatabaseProvider,
          AppComponent.provideResourceWrapper(appComponent))
      4 -> {
        val datenbankzugriff = appComponent.databaseAccessProvider.get() as Datenbankzugriff
        return LocalDataSourceImpl(datenbankzugriff)
      }
      5 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        val instance: Datenbankzugriff = Datenbankzugriff.getInstance(context)
        NullChecks.checkNotNull(instance)
        return instance
      }
      6 -> return OrderLocalSource(appComponent.localDataSourceProvider.get() as LocalDataSource)
      7 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        return OrderChangeObserver(context)
      }
      8 -> {
        // This cast holds because databaseProvider wraps id 9, which always returns a
        // DatabaseProviderImpl. Making id 9 return another DatabaseProvider would break this line.
        val databaseProvider = appComponent.databaseProvider.get() as DatabaseProvider
        val databaseProviderImpl = databaseProvider as DatabaseProviderImpl
        // ausgabestelleId is read when this entry is built, so the ErzeugerInfoHolder carries the
        // data for the id current at that moment.
        val ausgabestelleId: Long = Datenbankzugriff.ausgabestelleId
        val erzeugerData = databaseProviderImpl.datenbankzugriff.getErzeugerData(ausgabestelleId)
        return ErzeugerInfoHolder(erzeugerData)
      }
      9 -> {
        val datenbankzugriff = appComponent.databaseAccessProvider.get() as Datenbankzugriff
        return DatabaseProviderImpl(datenbankzugriff)
      }
      10 -> {
        val timeFormatter = appComponent.timeFormatterProvider.get() as TimeFormatter
        val statusCalculator = appComponent.statusCalculatorProvider.get() as StatusCalculator
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        return OrderItemFactory(timeFormatter, statusCalculator, context)
      }
      11 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        return TimeFormatter(context)
      }
      12 -> {
        val timeFormatter = appComponent.timeFormatterProvider.get() as TimeFormatter
        return StatusCalculator(timeFormatter)
      }
      // This is returned as a boxed Long, so consumers of timeoutProvider must cast it to Long,
      // not Int.
      13 -> return 60000L
      // Id 14 takes its ChangeObserver from lifecycleObserverProvider (id 17), while id 3 uses
      // observerProvider (id 7). Both build an OrderChangeObserver, but through separate provider
      // objects.
      14 -> return WaiterOrderRepository(appComponent.localDataSourceProvider.get() as LocalDataSource,
          appComponent.localSourceProvider.get() as OrderLocalSource,
          appComponent.databaseProvider.get() as DatabaseProvider,
          appComponent.configDataSourceProvider.get() as ConfigProvider,
          AppComponent.provideResourceWrapper(appComponent),
          appComponent.lifecycleObserverProvider.get() as ChangeObserver)
      15 -> {
        val configFile = appComponent.configFileProvider.get() as ConfigFile
        return ConfigProviderImpl(configFile)
      }
      16 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        val instance: ConfigFile = ConfigFile.getInstance(context)
        NullChecks.checkNotNull(instance)
        return instance
      }
      17 -> {
        val context: Context =
            ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule)
        return OrderChangeObserver(context)
      }
      18 -> return NetworkSource(
          ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule))
      else -> throw AssertionError(id)
    }
  }
}
