/*
 * Drives the app's main and settings screens under Robolectric and checks, byte for byte, the
 * frames written to the simulated rail link, along with the toasts and labels each action leaves.
 * Expected frames come from withCrc, which stamps a checksum into the last two bytes of a 12-value
 * frame, or from STOP. Clicks and touches go straight to the views, and timePasses advances both
 * the simulated clock and real time so that the run timer's updates land before the assertions.
 * Each test starts the app itself, connected or not.
 */
package com.solmerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import myutils.codec;

/** The rail link: frames the app writes to a simulated HC-08 from its own buttons. */
public class RailTest extends AppTest {

    // A frame with its CRC-16/MODBUS, low byte first.
    private static byte[] withCrc(int... bytes) {
        // The last two values passed in are placeholders; only the first ten bytes go into the
        // checksum, and the result then overwrites bytes 10 and 11.
        byte[] frame = frame(bytes);
        int crc = codec.crc16(frame, 10);
        // The narrowing cast keeps bits 0 to 7, so the low byte goes first and bits 8 to 15 follow
        // in byte 11.
        frame[10] = (byte) crc;
        frame[11] = (byte) (crc >> 8);
        return frame;
    }

    private static final byte[] STOP = withCrc(0xa5, 0x5a, 0x40, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // The press and release are dispatched straight to the view, so a touch listener sees them
        // without any click being synthesised.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    // Advances the clock, then lets the run's timer thread post its tick and the views take it.
    private static void timePasses(long ms) {
        idleFor(ms);
        try {
            // The real-time wait gives the timer thread, which the simulated clock does not drive,
            // time to post its tick; idle() then runs whatever it posted.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupt is rethrown so that the test fails instead of asserting on a tick that
            // never arrived.
            throw new AssertionError(e);
        }
        idle();
    }

    @Test
    public void startConnectsAndToasts() {
        startConnected();
        assertEquals(app.getString(R.string.connected), toast());
    }

    @Test
    public void withNoRailTheAppRunsOnAndRunStaysRun() {
        // start() rather than startConnected(), so no link exists, and the test expects no frame
        // to be recorded at all.
        start();
        View m = main();
        click(m, R.id.btn_run);
        assertEquals(app.getString(R.string.run), text(m, R.id.btn_run));
        click(m, R.id.btn_shutter);
        assertEquals(0, frames.size());
    }

    @Test
    public void saveSendsTheConfigFrame() {
        startConnected();
        click(settings(), R.id.btn_save);
        assertArrayEquals(frame(0xa5, 0x5a, 0x80, 0xff, 0, 0, 0, 0, 0x19, 0, 0xe8, 0xc9), lastFrame());
        assertEquals(app.getString(R.string.save_success), toast());

        // After the shadow reports the disconnection, the same save is expected to give the error
        // toast instead.
        shadowOf(gatt()).notifyDisconnection(device.getAddress());
        click(settings(), R.id.btn_save);
        assertEquals(app.getString(R.string.save_error), toast());
    }

    @Test
    public void runCountsDownAndStop() {
        startConnected();
        View s = settings();
        type(s, R.id.txt_total_steps, "100");
        click(s, R.id.btn_save);
        View m = main();
        click(m, R.id.btn_run);
        // 100 steps of 1 mm, 1 s wait, 1 shutter, 1 s interval: 302 s
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x10, 1, 1, 1, 0, 0, 0, 100, 0, 0), lastFrame());
        assertEquals(app.getString(R.string.stop), text(m, R.id.btn_run));

        // After 10.5 s of the 302 s the display shows 291, not 291.5, and three steps of roughly 3
        // s each (302 / 100) have gone, which leaves 97.
        timePasses(10_500);
        assertEquals("291", text(m, R.id.txt_lefttime));
        assertEquals("97", text(m, R.id.txt_total_steps1));
        assertEquals("97.0000", text(m, R.id.left_distance_tv));

        click(m, R.id.btn_run);
        assertArrayEquals(STOP, lastFrame());
        assertEquals(app.getString(R.string.run), text(m, R.id.btn_run));
    }

    @Test
    public void aRunThatEndsShowsDone() {
        startConnected();
        View m = main();
        click(m, R.id.btn_run); // defaults: 5 s
        // 6.1 s is just past the default 5 s run, so the final tick has to switch the label and
        // show Done.
        timePasses(6_100);
        assertEquals("Done", text(m, R.id.txt_lefttime));
        assertEquals(app.getString(R.string.run), text(m, R.id.btn_run));
    }

    @Test
    public void stepsGoAndBackByTheirMultiple() {
        startConnected();
        View m = main();
        click(m, R.id.main_step10_ll);
        click(m, R.id.btn_step_forward);
        // 10 x 1 mm x 6400 = 64000 pulses
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x20, 1, 1, 1, 0, 0, 0xfa, 0, 0, 0), lastFrame());
        click(m, R.id.main_step20_ll);
        click(m, R.id.btn_step_backward);
        // 20 x 6400 = 128000 = 0x0001f400.
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x30, 1, 1, 1, 0, 1, 0xf4, 0, 0, 0), lastFrame());
        assertEquals("20 " + app.getString(R.string.step_backward), text(m, R.id.btn_step_backward));
    }

    @Test
    public void beepAndReverseRideOnEveryCommand() {
        startConnected();
        View s = settings();
        click(s, R.id.chk_beep);
        click(s, R.id.chk_return);
        click(s, R.id.btn_save);
        // 0x8a does not fit in a signed byte, so it is masked; the smaller command values below
        // compare directly. Each one is its base command (0x20, 0x50, 0x30, 0x40) with 0x0a added,
        // and that is how the saved beep and return choices show up.
        assertEquals(0x8a, lastFrame()[2] & 0xff);
        View m = main();
        click(m, R.id.btn_step_forward);
        assertEquals(0x2a, lastFrame()[2]);
        click(m, R.id.btn_shutter);
        assertEquals(0x5a, lastFrame()[2]);
        touch(m.findViewById(R.id.btn_backward), MotionEvent.ACTION_DOWN);
        assertEquals(0x3a, lastFrame()[2]);
        touch(m.findViewById(R.id.btn_backward), MotionEvent.ACTION_UP);
        assertEquals(0x4a, lastFrame()[2]);
    }

    @Test
    public void holdingMovesUntilRelease() {
        startConnected();
        View m = main();
        touch(m.findViewById(R.id.btn_forward), MotionEvent.ACTION_DOWN);
        // A held button sends 0x7fffffff pulses, the largest positive int, and leaves it to the
        // STOP frame on release to halt the rail.
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x20, 1, 0, 1, 0x7f, 0xff, 0xff, 0xff, 0, 0), lastFrame());
        touch(m.findViewById(R.id.btn_forward), MotionEvent.ACTION_UP);
        assertArrayEquals(STOP, lastFrame());
        touch(m.findViewById(R.id.btn_backward), MotionEvent.ACTION_DOWN);
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x30, 1, 0, 1, 0x7f, 0xff, 0xff, 0xff, 0, 0), lastFrame());
        // A cancel is expected to stop the rail just as a release does.
        touch(m.findViewById(R.id.btn_backward), MotionEvent.ACTION_CANCEL);
        assertArrayEquals(STOP, lastFrame());
    }

    @Test
    public void measureStartToEnd() {
        startConnected();
        View s = settings();
        click(s, R.id.chk_end);
        click(s, R.id.btn_save);
        View m = main();
        assertTrue(m.findViewById(R.id.btn_as_start).isEnabled());

        click(m, R.id.btn_as_start);
        assertEquals(app.getString(R.string.asEnd), text(m, R.id.btn_as_start));
        // Ending at the start point with no movement in between is expected to give the alert7
        // toast rather than a measurement.
        click(m, R.id.btn_as_start);
        assertEquals(app.getString(R.string.alert7), toast());

        click(m, R.id.btn_as_start);
        touch(m.findViewById(R.id.btn_forward), MotionEvent.ACTION_DOWN);
        // The button is held for 2 s of simulated time, which is what the 7.092 mm below is based
        // on.
        idleFor(2_000);
        touch(m.findViewById(R.id.btn_forward), MotionEvent.ACTION_UP);
        // Counting the frames first lets the next assertion prove that ending the measurement
        // sends exactly one frame.
        int before = frames.size();
        click(m, R.id.btn_as_start);
        // 2 s held: 2 x 3.546 = 7.092 mm back, 45389 pulses, no shutter; 8 steps of 1 mm
        assertEquals(before + 1, frames.size());
        // 7.092 x 6400 = 45388.8, which rounds to 45389 = 0xb14d.
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x30, 1, 0, 1, 0, 0, 0xb1, 0x4d, 0, 0), lastFrame());
        assertEquals("8", text(m, R.id.txt_total_steps1));
        assertEquals(app.getString(R.string.asStart), text(m, R.id.btn_as_start));
    }

    @Test
    public void calibrateAndShutter() {
        startConnected();
        View m = main();
        // The frames are cleared so that the count of three covers only what calibration sends.
        frames.clear();
        click(m, R.id.btn_calibrate);
        // backlash 180 um: 1152 pulses back, then forward, then the config again
        assertEquals(3, frames.size());
        // 180 um x 6.4 pulses per um = 1152 = 0x0480.
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x30, 1, 0, 1, 0, 0, 0x04, 0x80, 0, 0), frames.get(0));
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x20, 1, 0, 1, 0, 0, 0x04, 0x80, 0, 0), frames.get(1));
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x80, 0xff, 0, 0, 0, 0, 0x19, 0, 0, 0), frames.get(2));

        click(m, R.id.btn_shutter);
        assertArrayEquals(withCrc(0xa5, 0x5a, 0x50, 1, 1, 1, 0, 0, 0, 0, 0, 0), lastFrame());
    }
}
