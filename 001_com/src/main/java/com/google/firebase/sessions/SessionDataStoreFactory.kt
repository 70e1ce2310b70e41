/*
 * Builds, on every get() call, either a session-data DataStore through DataStoreCreator or a
 * LocalSettingsCache, with the branch fixed by which constructor set id. Each dependency is read
 * from an InstanceHolder's instance or from another provider's get(), then cast to the expected
 * type, so a wrongly typed dependency fails with ClassCastException only when get() runs. Nothing
 * is cached here.
 */
package com.google.firebase.sessions

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import binding.BindingFactory
import binding.BindingProvider
import com.google.firebase.sessions.settings.LocalSettingsCache
import app.kds.lambdas.SwitchLambda
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** Provides the session data store (id 0) or the local settings cache (id 1). */
class SessionDataStoreFactory : BindingFactory<Any> {
  @JvmField val id: Int

  @JvmField val instanceHolder: InstanceHolder

  @JvmField val secondProvider: BindingProvider<*>

  @JvmField val thirdProvider: BindingProvider<*>

  /**
   * Sets id 1, the LocalSettingsCache branch: instanceHolder must hold a CoroutineContext,
   * secondProvider must yield a SettingsSource and thirdProvider a DataStore.
   */
  constructor(
    instanceHolder: InstanceHolder,
    secondProvider: BindingProvider<*>,
    thirdProvider: BindingProvider<*>,
  ) {
    id = 1
    this.instanceHolder = instanceHolder
    this.secondProvider = secondProvider
    this.thirdProvider = thirdProvider
  }

  /**
   * Sets id 0. The parameter order differs from the other overload: the dispatcher holder comes
   * second and the serializer provider last.
   */
  constructor(
    instanceHolder: InstanceHolder,
    thirdProvider: InstanceHolder,
    secondProvider: BindingProvider<*>,
  ) {
    id = 0
    this.instanceHolder = instanceHolder
    this.thirdProvider = thirdProvider
    this.secondProvider = secondProvider
  }

  override fun get(): Any {
    when (id) {
      0 -> {
        val appContext = instanceHolder.instance as Context
        // This cast to InstanceHolder holds only for id 0, because only the id-0 constructor types
        // thirdProvider as InstanceHolder.
        val blockingDispatcher = (thirdProvider as InstanceHolder).instance as CoroutineContext
        val sessionDataSerializer = secondProvider.get() as SessionDataSerializer
        val store: DataStore<*>? =
          DataStoreCreator.create(
            sessionDataSerializer,
            ReplaceFileCorruptionHandler<Any?>(SwitchLambda(sessionDataSerializer, 9)),
            CoroutineScope(blockingDispatcher),
            DataStoreFileLambda(appContext, 1),
          )
        if (store == null) {
          throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return store
      }
      else -> {
        val backgroundDispatcher = instanceHolder.instance as CoroutineContext
        val settingsSource = secondProvider.get() as SettingsSource
        val store = thirdProvider.get() as DataStore<*>
        return LocalSettingsCache(backgroundDispatcher, settingsSource, store)
      }
    }
  }
}
