/*
 * Unlike the library, which follows activity resumes and pauses and reports background only after
 * a short delay with no new resume, this stub counts started and stopped activities and reports
 * each change at once, with no delay.
 */
package com.sjl.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the foreground-tracking library (no registry here serves it). It counts the
 * application's started activities and tells its listeners when the last one stops (background)
 * and when one starts again (foreground).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = Foreground.class.getName();

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public interface Binding {
        void unbind();
    }

    private static Foreground instance;
    private final Application application;
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int startedActivities;

    private Foreground(Application application) {
        this.application = application;
    }

    public static Foreground get(Application application) {
        if (instance == null || instance.application != application) {
            instance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public Binding addListener(final Listener listener) {
        listeners.add(listener);
        return new Binding() {
            @Override
            public void unbind() {
                listeners.remove(listener);
            }
        };
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedActivities == 1) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
