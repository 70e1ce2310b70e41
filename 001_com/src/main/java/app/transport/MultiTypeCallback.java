/*
 * Implements many unrelated callback interfaces in one class, and the kind number given at
 * construction picks how each method behaves. Methods that switch on kind use their default branch
 * for any kind they do not list, and every other method except accept ignores kind. The cursor
 * branches of apply turn query results into either a yes/no answer or a list of
 * DialogActionListener objects, each holding a backend name, payload bytes and a priority.
 */
package app.transport;

import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.colorspace.ColorSpaces;
import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextInclusionStrategy;
import androidx.compose.ui.text.input.TransformedText;
import androidx.compose.ui.text.input.VisualTransformation;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.impl.model.WorkSpec;

import com.google.firebase.concurrent.ExecutorsRegistrar;

import components.InstanceFactory;
import components.LazyValue;
import events.EventPriority;
import events.PayloadEncoding;
import events.ScheduleCallback;
import executors.DefaultExecutor;
import listeners.FailureListener;
import lookup.DependencyLookup;
import mapping.PriorityMapping;
import providers.ProviderHandler;
import providers.ValueProvider;
import storage.SqlEventStore;
import storage.StoreFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class MultiTypeCallback
  implements ScheduleCallback, StoreFunction, ProviderHandler, InstanceFactory, FailureListener, DoubleFunction, TextInclusionStrategy, VisualTransformation, CallbackToFutureAdapter.Resolver, Function, com.google.android.material.textfield.w_2
{
  // selects which of the implemented callbacks this instance behaves as
  public final int kind;
  
  public MultiTypeCallback(int paramInt)
  {
    this.kind = paramInt;
  }
  
  private final void ignore(ValueProvider provider) {}
  
  @Override
  public final void accept(ValueProvider provider)
  {
    if (this.kind != 7)
    {
      provider.get().getClass();
      throw new ClassCastException();
    }
  }
  
  @Override
  public final Object apply(Object paramObject)
  {
    // Kind 2 reports whether the cursor has any row, kind 1 reads the rows into a list, and any
    // other kind passes the argument to WorkSpec.a as a list.
    switch (this.kind)
    {
    default: 
      return WorkSpec.a((List)paramObject);
    case 2: 
      PayloadEncoding storeEncoding = SqlEventStore.DEFAULT_ENCODING;
      if (((Cursor)paramObject).getCount() > 0) {
        return Boolean.valueOf(true);
      }
      return Boolean.valueOf(false);
    case 1:
      break;
    }
    // Rows are read from the cursor's current position onward: column 1 is the backend name,
    // column 2 an int mapped to a priority, and column 3 an optional Base64 payload.
    paramObject = (Cursor)paramObject;
    PayloadEncoding defaultEncoding = SqlEventStore.DEFAULT_ENCODING;
    ArrayList localArrayList = new ArrayList();
    while (((Cursor)paramObject).moveToNext())
    {
      String str = ((Cursor)paramObject).getString(1);
      if (str != null)
      {
        EventPriority priority = PriorityMapping.fromValue(((Cursor)paramObject).getInt(2));
        Object localObject = ((Cursor)paramObject).getString(3);
        // A null payload column stays null and is not decoded; other values are decoded with
        // default Base64 flags.
        if (localObject == null) {
          localObject = null;
        } else {
          localObject = Base64.decode((String)localObject, 0);
        }
        localArrayList.add(new DialogActionListener(str, (byte[])localObject, priority));
      }
      else
      {
        // A row with a null backend name ends the whole read, and the rows already collected are
        // discarded.
        throw new NullPointerException("Null backendName");
      }
    }
    return localArrayList;
  }
  
  @Override
  public final Object attachCompleter(CallbackToFutureAdapter.Completer paramCompleter)
  {
    return ListenableWorker.a(paramCompleter);
  }
  
  @Override
  public final Object getExecutor(DependencyLookup lookup)
  {
    // Kinds 8, 9 and 10 return scheduled executors from ExecutorsRegistrar.a, c and b
    // respectively; any other kind returns DefaultExecutor.INSTANCE.
    switch (this.kind)
    {
    default: 
      // touches ExecutorsRegistrar so that its static state is initialised
      LazyValue registrarExecutor = ExecutorsRegistrar.a;
      return DefaultExecutor.INSTANCE;
    case 10: 
      return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
    case 9: 
      return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
    case 8:
      break;
    }
    return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
  }
  
  @Override
  public final void onError(Exception paramException) {}
  
  @Override
  public final void logFetchError(Exception paramException)
  {
    Log.e("FirebaseCrashlytics", "Error fetching settings.", paramException);
  }
  
  @Override
  public final TransformedText filter(AnnotatedString paramAnnotatedString)
  {
    return VisualTransformation.Companion.a(paramAnnotatedString);
  }
  
  @Override
  public final double invoke(double paramDouble)
  {
    // Kind 15 uses ColorSpaces.a, kind 16 ColorSpaces.b, and any other kind Rgb.h.
    switch (this.kind)
    {
    default: 
      return Rgb.h(paramDouble);
    case 16: 
      return ColorSpaces.b(paramDouble);
    case 15:
      break;
    }
    return ColorSpaces.a(paramDouble);
  }
  
  @Override
  public final boolean isIncluded(Rect paramRect1, Rect paramRect2)
  {
    // Kind 18 uses Companion.c, kind 19 Companion.a, and any other kind Companion.b.
    switch (this.kind)
    {
    default: 
      return TextInclusionStrategy.Companion.b(paramRect1, paramRect2);
    case 19: 
      return TextInclusionStrategy.Companion.a(paramRect1, paramRect2);
    case 18:
      break;
    }
    return TextInclusionStrategy.Companion.c(paramRect1, paramRect2);
  }
}
