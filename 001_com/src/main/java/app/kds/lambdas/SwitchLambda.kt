/*
 * Runs one of twenty bodies chosen by kind, casting the captured target and the argument to the
 * types that body expects, so the caller must pair each kind with matching values or a cast
 * throws. Most kinds only pass both values to a helper called on a class and return its result.
 * Kind 0 pairs a course with its order's id, kind 9 logs before building its value, and kind 10
 * sends an event to the view model. Any unmatched kind, including negatives and values above 18,
 * trims stored preference sets to the current date and records how many remain.
 */
package app.kds.lambdas

import android.util.Log
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.room.AmbiguousColumnResolver
import androidx.room.CoroutinesRoom
import androidx.room.RoomConnectionManager
import androidx.room.RoomSQLiteQuery
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.impl.WorkDatabase
import androidx.work.impl.utils.StatusRunnable
import com.google.firebase.sessions.O
import com.google.firebase.sessions.P_2
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.TypeReference
import kotlinx.coroutines.future.FutureKt
import kotlinx.coroutines.tasks.TasksKt
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.modules.SerializersModuleCollector
import prefs.PreferenceCounter
import tasks.CompleterState

/**
 * A lambda capturing one value; [kind] selects which body runs on invocation.
 */
class SwitchLambda(val target: Any?, val kind: Int) : Function1<Any?, Any?> {

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p: Any?): Any? {
    return when (kind) {
      0 -> {
        val order = target as OrderUiModel
        val course = p as OrderCourseUiModel
        // Returns the course paired with the captured order's id, so each course mapped this way
        // keeps the order it belongs to.
        Pair(course, order.id)
      }
      1 -> {
        val ref = target as Ref.ObjectRef<*>
        val list = p as List<*>
        AmbiguousColumnResolver.c(ref, list)
      }
      2 -> CoroutinesRoom.Companion.a(target as Callable<*>, p as SQLiteConnection)
      3 -> RoomConnectionManager.a(target as RoomConnectionManager, p as SupportSQLiteDatabase)
      4 -> {
        val stmt = p as androidx.sqlite.SQLiteStatement
        RoomSQLiteQuery.G(this.target as RoomSQLiteQuery, stmt)
      }
      5 -> {
        val nullCheckedDatabase = p as androidx.sqlite.db.SupportSQLiteDatabase
        AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.J(target as Locale, nullCheckedDatabase)
      }
      6 -> {
        val uuid = target as UUID
        val nullCheckedWorkDatabase = p as WorkDatabase
        StatusRunnable.f(uuid, nullCheckedWorkDatabase)
      }
      7 -> {
        val query = target as androidx.work.WorkQuery
        val nullCheckedWorkDatabase = p as WorkDatabase
        StatusRunnable.c(query , nullCheckedWorkDatabase)
      }
      8 -> {
        val tags = target as List<*>
        val nullCheckedWorkDatabase = p as WorkDatabase
        StatusRunnable.d(tags, nullCheckedWorkDatabase)
      }
      9 -> {
        // The corruption is only logged as a warning and not rethrown; the branch then returns a
        // new O built from the captured source.
        val ex = p as androidx.datastore.core.CorruptionException
        Log.w("FirebaseSessions", "CorruptionException in session data DataStore", ex)
        val source = target as P_2
        O(source.a.a(null), null, null)
      }
      10 -> {
        val event = p as AusgabestelleEvent
        (target as AusgabestelleViewModel).onEvent(event)
        // onEvent's result is dropped and Unit returned, so this kind yields the same value for
        // every event.
        Unit
      }
      11 -> {
        val projection = p as kotlin.reflect.KTypeProjection
        TypeReference.a(target as TypeReference, projection)
      }
      12 -> {
        val jvmFuture = target as CompletableFuture<*>
        // p is nullable here and in kind 13, so a null argument is passed on rather than failing
        // the cast.
        val cancel = p as Throwable?
        FutureKt.a(jvmFuture, cancel)
      }
      13 -> {
        val state = target as CompleterState
        val cancel1 = p as Throwable?
        TasksKt.c(state, cancel1)
      }
      14 -> {
        val descriptor = target as SerialDescriptorImpl
        val index = p as Int
        SerialDescriptorImpl.b(descriptor, index)
      }
      15 -> {
        val serializer = target as ObjectSerializer<*>
        val builder = p as ClassSerialDescriptorBuilder
        ObjectSerializer.a(serializer, builder)
      }
      16 -> {
        val descriptor1 = target as PluginGeneratedSerialDescriptor
        val index1 = p as Int
        PluginGeneratedSerialDescriptor.a(descriptor1, index1)
      }
      17 -> {
        val serializer1 = target as TripleSerializer<*, *, *>
        val builder1 = p as ClassSerialDescriptorBuilder
        TripleSerializer.a(serializer1, builder1)
      }
      18 -> {
        val serializer2 = target as KSerializer<*>
        val list = p as List<*>
        SerializersModuleCollector.DefaultImpls.a(serializer2, list)
      }
      else -> {
        val prefs = p as MutablePreferences
        val counter = target as PreferenceCounter
        var count = 0L
        // Keeps only the current date in each stored set and drops sets without it
        for (entry in prefs.asMap().entries) {
          // Entries whose value is not a set are left as they are, such as the Long stored under
          // countKey.
          if (entry.value is Set<*>) {
            val key = entry.key as Preferences.Key<Set<String>>
            val value = entry.value as Set<*>
            // The date string comes from the counter's formatDate for the current time and is
            // matched by equality against the set's elements.
            val date = counter.formatDate(System.currentTimeMillis())
            // Example: with sets {d1, today} and {d1}, the first becomes {today} and raises count
            // to 1, while the second is removed.
            if (value.contains(date)) {
              prefs[key] = setOf(date)
              count += 1L
              continue
            }
            prefs.remove(key)
          }
        }
        val countKey = PreferenceCounter.countKey
        // In that example count is 1 and gets stored; when no set holds today's date, the key is
        // removed instead of set to zero.
        if (count == 0L) {
          prefs.remove(countKey)
        } else {
          prefs[countKey] = count
        }
        // prefs is changed in place, so this branch returns null.
        null
      }
    }
  }
}
