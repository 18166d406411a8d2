/*
 * Checks MainActivity's pages, mostly without a rail. Settings come from the .wm file named in
 * config.dat. The settings page edits them, checks each against its range before saving, and keeps
 * step length, total steps and distance in step. The main page labels its step buttons from the
 * saved step length, the calculator page fills results from its inputs, and Back asks before
 * finishing. Each test writes its files in the home folder before starting the activity, since
 * they are read at creation.
 */
package com.solmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solmerex.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import myutils.file;

/** The app's start, settings page, main page, calculator and back key, without the rail. */
public class MainActivityTest extends AppTest {

    // The home folder as the file system names it, with a separator to append names to.
    private String home() {
        return new File(Common.getHomePath(app)).getPath() + File.separator;
    }

    @Test
    public void startShowsTheSettingsConfigDatNames() {
        // Eleven comma-separated fields; the asserts below show which field fills which view.
        file.write(home() + "macro.wm", "5,3,7,50,true,false,0,1,25.0,40,true");
        // config.dat holds only the full path of the file to load at start.
        file.write(home() + "config.dat", home() + "macro.wm");
        start();

        // Five pages, though the helpers reach only the first three.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.main_vp)).getAdapter().getCount());
        View s = settings();
        assertEquals("5", text(s, R.id.txt_shutter_waiting_time));
        assertEquals("3", text(s, R.id.txt_shutters_per_step));
        assertEquals("7", text(s, R.id.txt_shutter_interval));
        assertEquals("50", text(s, R.id.txt_backlash));
        assertEquals("25.0", text(s, R.id.txt_step_length));
        assertEquals("40", text(s, R.id.txt_total_steps));
        // txt_distance is worked out from step length and total steps, not read from a field of
        // its own.
        assertEquals("1", text(s, R.id.txt_distance)); // 40 x 25 um = 1 mm
        assertTrue(((CheckBox) s.findViewById(R.id.chk_beep)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.chk_return)).isChecked());
        // The eleventh field, true, ticks setting_hcbc.
        assertTrue(((CheckBox) s.findViewById(R.id.setting_hcbc)).isChecked());
    }

    @Test
    public void startKeepsTheDefaultsWhenTheNamedFileDoesNotParse() {
        // Three fields instead of eleven, so loading fails and the defaults stay.
        file.write(home() + "broken.wm", "5,3,7");
        file.write(home() + "config.dat", home() + "broken.wm");
        start();
        assertEquals("1", text(settings(), R.id.txt_shutter_waiting_time));
        click(settings(), R.id.btn_save);
        // The save went elsewhere, so the unreadable file did not become the current one and keeps
        // its text.
        assertEquals("5,3,7", file.read(home() + "broken.wm"));
    }

    @Test
    public void saveWritesTheFileAndConfigDat() {
        start();
        View s = settings();
        type(s, R.id.txt_shutter_waiting_time, "2");
        type(s, R.id.txt_total_steps, "30");
        click(s, R.id.btn_save);

        // Defaults apart from the two typed fields: 1 for shutters per step and interval, 180
        // backlash, 1.0 step length, and false for the beep, return and hcbc boxes.
        assertEquals("2,1,1,180,false,false,0,0,1.0,30,false", file.read(home() + "default.wm"));
        assertEquals(home() + "default.wm", file.read(home() + "config.dat"));
        // Without a connected rail, the save still writes both files yet toasts save_error.
        assertEquals(app.getString(R.string.save_error), toast());
    }

    @Test
    public void saveStartedWithoutPermissionsToastsTheError() {
        start(new Intent(app, MainActivity.class).putExtra("noPermission", true));
        click(settings(), R.id.btn_save);
        assertEquals(app.getString(R.string.save_error), toast());
    }

    @Test
    public void saveRefusesEachValueOutOfRange() {
        start();
        View s = settings();
        // Each row holds a field, a value that field refuses and the alert it toasts.
        int[][] cases = {
                {R.id.txt_shutter_waiting_time, 101, R.string.alert1},
                {R.id.txt_shutters_per_step, 0, R.string.alert2},
                {R.id.txt_shutter_interval, 0, R.string.alert3},
                {R.id.txt_backlash, 4, R.string.alert4},
                {R.id.txt_step_length, 0, R.string.alert5},
                {R.id.txt_total_steps, 2001, R.string.alert6},
        };
        for (int[] c : cases) {
            // The good value is restored after each case, so only one field is out of range at a
            // time.
            String good = text(s, c[0]);
            type(s, c[0], String.valueOf(c[1]));
            click(s, R.id.btn_save);
            assertEquals(app.getString(c[2]), toast());
            // A refused save writes nothing, not even default.wm.
            assertFalse(new File(home() + "default.wm").exists());
            type(s, c[0], good);
        }
    }

    @Test
    public void stepLengthStepsAndDistanceFollowEachOther() {
        start();
        View s = settings();
        select(s, R.id.total_distance_unit_sp, 1); // um: 1 mm shows as 1000
        assertEquals("1000", text(s, R.id.txt_distance));

        type(s, R.id.txt_total_steps, "200");
        type(s, R.id.txt_distance, "");
        // Focus decides which value is worked out. While step length has focus, distance follows
        // step length times total steps.
        s.findViewById(R.id.txt_step_length).requestFocus();
        type(s, R.id.txt_step_length, "0.05");
        // 0.05 mm × 200 steps = 10 mm, shown as 10000 in micrometres.
        assertEquals("10000", text(s, R.id.txt_distance));

        s.findViewById(R.id.txt_distance).requestFocus();
        // With distance focused, steps follow distance ÷ step length: 20000 um is 20 mm, and 20 ÷
        // 0.05 = 400.
        type(s, R.id.txt_distance, "20000");
        assertEquals("400", text(s, R.id.txt_total_steps));

        select(s, R.id.total_distance_unit_sp, 0); // mm
        // Switching back to mm converts the shown value, 20000 um to 20.0, and lets the field take
        // decimals.
        assertEquals("20.0", text(s, R.id.txt_distance));
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                ((TextView) s.findViewById(R.id.txt_distance)).getInputType());
        s.findViewById(R.id.txt_step_length).requestFocus();
        type(s, R.id.txt_distance, "");
        type(s, R.id.txt_step_length, "0.1");
        assertEquals("40.0", text(s, R.id.txt_distance)); // 0.1 mm x 400
    }

    @Test
    public void stepLengthIsTrimmedToTwoDecimals() {
        start();
        View s = settings();
        type(s, R.id.txt_step_length, ".5");
        // ".5" gains a leading zero, "1.234" loses its third decimal and "05" loses its leading
        // zero.
        assertEquals("0.5", text(s, R.id.txt_step_length));
        type(s, R.id.txt_step_length, "1.234");
        assertEquals("1.23", text(s, R.id.txt_step_length));
        type(s, R.id.txt_step_length, "05");
        assertEquals("5", text(s, R.id.txt_step_length));
    }

    @Test
    public void startToEndHidesTheStepRows() {
        start();
        View s = settings();
        // Ticking chk_end hides both step rows; ticking chk_distance shows linearlayout111 again.
        click(s, R.id.chk_end);
        assertEquals(View.GONE, s.findViewById(R.id.linearlayout111).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.linearlayout112).getVisibility());
        click(s, R.id.chk_distance);
        assertEquals(View.VISIBLE, s.findViewById(R.id.linearlayout111).getVisibility());
    }

    @Test
    public void calculatorWorksOutBothMethods() {
        start();
        View c = calculator();
        // With the default inputs, both methods fill all their results.
        click(c, R.id.calculate_btn);
        assertEquals("5.58", text(c, R.id.mag_tv));
        assertEquals("0.021", text(c, R.id.dof_tv));
        assertEquals("18.4", text(c, R.id.effective_tv));
        assertEquals("0.017", text(c, R.id.step_size_tv));
        assertEquals("55.0", text(c, R.id.dof2_tv));
        assertEquals("20.0", text(c, R.id.effective2_tv));
        assertEquals("44.0", text(c, R.id.step_size2_tv));

        type(c, R.id.sensor_width_et, "10");
        type(c, R.id.na_et, "0.2");
        // Clear restores the default inputs, 22.3 sensor width and 0.1 NA, and empties the
        // results.
        click(c, R.id.clear_btn);
        assertEquals("22.3", text(c, R.id.sensor_width_et));
        assertEquals("0.1", text(c, R.id.na_et));
        assertEquals("", text(c, R.id.mag_tv));
        assertEquals("", text(c, R.id.step_size2_tv));

        // cut_btn swaps the first magnification row for the spinner row.
        click(c, R.id.cut_btn);
        assertEquals(View.VISIBLE, c.findViewById(R.id.mag_ll2).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.mag_ll1).getVisibility());
        // Position 3 of mag_sp gives a magnification of 4.0.
        select(c, R.id.mag_sp, 3);
        click(c, R.id.calculate_btn);
        assertEquals("4.0", text(c, R.id.mag_tv));
    }

    @Test
    public void calculatorToastsBadInput() {
        start();
        View c = calculator();
        type(c, R.id.target_width_et, "0");
        click(c, R.id.calculate_btn);
        // A zero target width stops the whole calculation: a toast and no results.
        assertEquals("Abnormal input", toast());
        assertEquals("", text(c, R.id.dof_tv));

        type(c, R.id.target_width_et, "4");
        type(c, R.id.na_et, "2");
        click(c, R.id.calculate_btn);
        // An NA of 2 fails only the second method, so the first still fills dof_tv.
        assertEquals("na Value Abnormal input", toast());
        assertEquals("0.021", text(c, R.id.dof_tv));
        assertEquals("", text(c, R.id.dof2_tv));
    }

    @Test
    public void mainPageLabelsAndDistanceUnit() {
        startConnected();
        View s = settings();
        type(s, R.id.txt_step_length, "0.6");
        type(s, R.id.txt_total_steps, "10");
        click(s, R.id.btn_save);

        View m = main();
        // Each label is steps × step length with the unit on a second line: 1 × 0.6 and 10 × 0.6 =
        // 6.
        assertEquals("0.6\nmm", text(m, R.id.main_step1_tv));
        assertEquals("6\nmm", text(m, R.id.main_step10_tv));
        // 20 × 0.6 = 12 is more steps than the 10 set, so its label gets "!" and turns red, while
        // the 10-step label stays black.
        assertEquals("12\nmm!", text(m, R.id.main_step20_tv));
        assertEquals(Color.RED, ((TextView) m.findViewById(R.id.main_step20_tv)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) m.findViewById(R.id.main_step10_tv)).getCurrentTextColor());

        // The main page shows distance in mm to four decimals, 10 × 0.6 = 6.0000; switched to
        // micrometres it shows 6000.0.
        assertEquals("6.0000", text(m, R.id.txt_distance));
        select(m, R.id.total_distance_unit_sp2, 1);
        assertEquals("6000.0", text(m, R.id.txt_distance));
    }

    @Test
    public void backAsksAndYesFinishes() {
        start();
        // true means the key was consumed: the activity stays and a confirm dialog shows.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
