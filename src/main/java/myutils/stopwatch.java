/*
 * Measures elapsed time in milliseconds on the elapsed-realtime clock, which only moves forward
 * and keeps counting through deep sleep.
 */
package myutils;

import android.os.SystemClock;

public class stopwatch {

    /**
     * 0 until start(), so calling elapsed() before start() counts from boot.
     */
    private long begin;

    public stopwatch() {
        this(false);
    }

    public stopwatch(boolean start_now) {
        if (start_now) {
            start();
        }
    }

    public void start() {
        begin = SystemClock.elapsedRealtimeNanos();
    }

    // Milliseconds since start().
    public double elapsed() {
        // Nanoseconds divided by 1e6, so 1 500 000 ns gives 1.5 ms.
        return (SystemClock.elapsedRealtimeNanos() - begin) / 1e6;
    }

    /**
     * Same as elapsed(). The start point is kept, so a later call still counts from it.
     */
    public double stop() {
        return elapsed();
    }
}
