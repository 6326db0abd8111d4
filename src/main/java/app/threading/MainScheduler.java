/*
 * Supplies the RxJava scheduler for the Android main thread: a HandlerScheduler on the main Looper
 * with non-asynchronous messages, created lazily by the holder class on first use and passed
 * through the RxAndroidPlugins hooks.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

public abstract class MainScheduler {

    private static final Scheduler scheduler = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() {
            return MainThreadHolder.mainThread;
        }
    });

    public static Scheduler mainThread() {
        return RxAndroidPlugins.onMainThreadScheduler(scheduler);
    }

    private static abstract class MainThreadHolder {
        static final Scheduler mainThread =
                new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
