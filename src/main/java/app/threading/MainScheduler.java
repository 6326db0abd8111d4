package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import v3.j_2;

public abstract class MainScheduler {

    private static final j_2 scheduler = w3.a_2.d(new Callable<j_2>() {
        @Override
        public j_2 call() {
            return MainThreadHolder.mainThread;
        }
    });

    public static j_2 mainThread() {
        return w3.a_2.e(scheduler);
    }

    private static abstract class MainThreadHolder {
        /**
         * The holder is initialized once by the JVM on first read, so only one main-looper
         * HandlerScheduler ever exists.
         */
        static final j_2 mainThread =
                new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
