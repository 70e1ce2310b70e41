/*
 * Builds one of two objects on each get call, chosen by kind: kind 0 builds a new TransportRuntime
 * from three dependency factories, and any other kind builds a WorkScheduler from a context, a
 * persistent store and a scheduler config. The three dependency fields are cast to the types that
 * kind expects, so a factory built with the wrong kind or the wrong dependencies fails with
 * ClassCastException.
 */
package app.transport;

import android.content.Context;

import clock.WallClock;
import inject.DependencyFactory;
import scheduling.EventScheduler;
import scheduling.ModuleFactory;
import settings.SettingsJsonTransform;
import storage.PersistentStore;
import upload.ReportFactory;
import upload.SchedulerConfig;
import upload.ServiceFactory;
import upload.StartupTask;
import upload.UploadWorker;
import upload.WorkScheduler;
import util.ContextProvider;

import javax.inject.Provider;

public final class RuntimeFactory
implements DependencyFactory
{
    public final DependencyFactory first;
    public final int kind;
    public final Provider second;
    public final DependencyFactory third;
    
    @Override
    public final Object get()
    {
        // Each call builds a new object, and nothing is cached here.
        switch (this.kind)
        {
        default: 
            Object localObject1 = ((ContextProvider)this.first).context;
            PersistentStore localD = (PersistentStore)this.second.get();
            SchedulerConfig p = (SchedulerConfig)((TextDisplay)this.third).get();
            return new WorkScheduler((Context)localObject1, localD, p);
        case 0:
            break;
        }
        // A new WallClock fills the wallClock slot of TransportRuntime and a new
        // SettingsJsonTransform fills the monotonicClock slot, both passed as TimeSource.
        WallClock localF = new WallClock();
        SettingsJsonTransform localSettingsJsonTransform = new SettingsJsonTransform();
        EventScheduler eventStore = (EventScheduler)((ModuleFactory)this.first).get();
        UploadWorker urlConnectionFactory = (UploadWorker)((ServiceFactory)this.second).get();
        StartupTask stringUtils = (StartupTask)((ReportFactory)this.third).get();
        return new TransportRuntime(localF, localSettingsJsonTransform, eventStore, urlConnectionFactory, stringUtils);
    }
    
    public RuntimeFactory(DependencyFactory first, Provider second, DependencyFactory third, int paramInt)
    {
        this.kind = paramInt;
        this.first = first;
        this.second = second;
        this.third = third;
    }
    
}
