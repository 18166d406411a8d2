/*
 * A background thread, started by its own constructor, that calls on_timer() every interval
 * milliseconds while enabled. It polls every 100 ms while disabled and ends after exit(). status
 * is volatile, so calls from other threads reach the loop. Subclasses override on_timer.
 */
package com.solmerex;

import myutils.thread;

public class Timer extends Thread {

    private volatile int status = 0;
    private int interval = 100;

    public Timer(int interval) {
        this.interval = interval;
        start();
    }

    //重新激活线程
    public final void enable() {
        status = 1;
    }

    public final void disable() {
        status = 0;
    }

    public final void exit() {
        status = -1;
    }

    @Override
    public void run() {
        while (status >= 0) {
            if (status == 0) {//如果没有激活, 休眠
                thread.sleep(100L);
                continue;
            }

            on_timer();

            // Rechecking after on_timer lets an exit() during the callback end the thread without
            // another sleep.
            if (status < 0) {//退出线程
                break;
            } else {
                thread.sleep(interval);
            }
        }
    }

    public void on_timer() {

    }

}
