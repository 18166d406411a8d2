package myutils;

public class thread {

    /**
     * The interrupt is caught, so the sleep may end early and the thread's interrupt flag is left
     * cleared.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
