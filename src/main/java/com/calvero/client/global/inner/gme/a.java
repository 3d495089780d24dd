package com.calvero.client.global.inner.gme;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TMG.ITMGContext;

/**
 * Poll timer of the voice engine: the engine hands its events to the delegate only when polled, so
 * after Init this polls it on the main thread every 33 ms. a() starts it, b() stops it, c() pauses it
 * (activity paused) and d() resumes it.
 */
public final class a {
    private static final long INTERVAL_MS = 33;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean running;
    private static boolean paused;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            ITMGContext context = ITMGContext.GetInstance(null);
            if (context != null) {
                context.Poll();
            }
            synchronized (a.class) {
                if (running && !paused) {
                    HANDLER.postDelayed(this, INTERVAL_MS);
                }
            }
        }
    };

    private a() {
    }

    public static synchronized void a() {
        running = true;
        schedule();
    }

    public static synchronized void b() {
        running = false;
        HANDLER.removeCallbacks(TICK);
    }

    public static synchronized void c() {
        paused = true;
        HANDLER.removeCallbacks(TICK);
    }

    public static synchronized void d() {
        paused = false;
        schedule();
    }

    private static void schedule() {
        HANDLER.removeCallbacks(TICK);
        if (running && !paused) {
            HANDLER.postDelayed(TICK, INTERVAL_MS);
        }
    }
}
