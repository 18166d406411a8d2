/*
 * Accumulates an event count and a timed total, both only while enabled: every mutator does
 * nothing after disable(). enable() resets both to zero. Callers pair start() with stop() to add
 * the stopwatch reading divided by 1000, or with stopReduce() to subtract it.
 */
package com.solmerex;

import myutils.stopwatch;

public class Counter {

    private boolean counting = false;
    private stopwatch watch = new stopwatch(true);

    public int count = 0;

    public double delay = 0.0;

    public void enable() {
        counting = true;
        count = 0;
        delay = 0;
    }

    public void disable() {
        counting = false;
    }

    public void start() {
        if (counting) {
            watch.start();
        }
    }

    public void stop() {
        if (counting) {
            // Each stop adds the interval since the last start(); calling stop without a fresh
            // start depends on how the stopwatch reports.
            delay += watch.stop() / 1000.0;
        }
    }

    public void stopReduce() {
        if (counting) {
            delay -= watch.stop() / 1000.0;
        }
    }

    public void increment() {
        if (counting) {
            ++count;
        }
    }

    public void increment(int num) {
        if (counting) {
            count += num;
        }
    }

    public void reduce() {
        if (counting) {
            --count;
        }
    }

    public void reduce(int num) {
        if (counting) {
            count -= num;
        }
    }

}
