package com.calvero.client.global.inner.gme;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TMG.ITMGContext;

/**
 * Poll timer of the voice engine: the engine hands its events to the delegate only when polled, so
 * after Init this polls it on the main thread every 33 ms. start() starts it, stop() stops it,
 * pause() pauses it (activity paused) and resume() resumes it.
 */
public final class PollTimer {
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
            synchronized (PollTimer.class) {
                if (running && !paused) {
                    HANDLER.postDelayed(this, INTERVAL_MS);
                }
            }
        }
    };

    private PollTimer() {
    }

    public static synchronized void start() {
        running = true;
        schedule();
    }

    public static synchronized void stop() {
        running = false;
        HANDLER.removeCallbacks(TICK);
    }

    public static synchronized void pause() {
        paused = true;
        HANDLER.removeCallbacks(TICK);
    }

    public static synchronized void resume() {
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
