/*
 * Tests the settings menu's file actions end to end. menu() mounts external storage, grants the
 * menu's permissions and opens the popup. A tap on load or save as starts FileChooserActivity for
 * a result, while save writes at once. choose() builds the chooser from that started intent, lets
 * the test act on it and hands its result back to MainActivity. Files are checked through
 * myutils.file in the home folder, where config.dat holds the path of the current settings file.
 */
package com.solmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hjq.permissions.Permission;
import com.solmerex.activity.FileChooserActivity;
import com.solmerex.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import myutils.file;

/** The menu's Load, Save and Save as through FileChooserActivity, behind the permissions. */
public class FilesTest extends AppTest {

    /**
     * Used both to grant the permissions and, in the same order, to answer the request as denied.
     */
    private static final String[] MENU_PERMISSIONS = {
            Permission.WRITE_EXTERNAL_STORAGE, Permission.BLUETOOTH_SCAN, Permission.BLUETOOTH_CONNECT,
            Permission.BLUETOOTH_ADVERTISE, Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION};

    // The home folder as the file system names it, with a separator to append names to.
    private String home() {
        // Passing the path through File drops any trailing separator from getHomePath, so exactly
        // one separator comes before each name.
        return new File(Common.getHomePath(app)).getPath() + File.separator;
    }

    // Opens the menu with its permissions granted and returns its content.
    private View menu() {
        // Load checks the storage state, and mounted storage is needed to reach the chooser.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(MENU_PERMISSIONS);
        click(settings(), R.id.menu_btn);
        // The newest popup, which must be the menu this click opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    // Runs the chooser MainActivity started and hands its result back.
    private Activity choose(java.util.function.Consumer<Activity> user) {
        // The intent MainActivity started for a result, including the "type" extra it chose.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileChooserActivity.class.getName(), intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
        user.accept(chooser);
        assertTrue(chooser.isFinishing());
        // Hands back the code and data the chooser set; after Back that is RESULT_CANCELED with no
        // data.
        shadowOf(activity).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        return chooser;
    }

    @Test
    public void menuNeedsThePermissions() {
        start();
        click(settings(), R.id.menu_btn);
        // Without the permissions, the click asks for them and shows no menu yet.
        assertNull(shadowOf(app).getLatestPopupWindow());
        // the system answers the request: all denied
        Fragment request = activity.getFragmentManager().findFragmentByTag("XXPermissions");
        int[] denied = new int[MENU_PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        request.onRequestPermissionsResult(1024, MENU_PERMISSIONS, denied);
        idle();
        assertEquals("Please manually grant permission to the application to use it properly", toast());
        assertNull(shadowOf(app).getLatestPopupWindow());

        // Once they are granted, the same button opens the menu.
        assertTrue(menu().findViewById(R.id.load_layout) != null);
    }

    @Test
    public void loadPutsTheChosenFileOnTheSettingsPage() {
        // Fields are separated by commas; the first is the shutter waiting time and the tenth the
        // total steps, as the asserts below read.
        file.write(home() + "a.wm", "1,1,1,180,false,false,0,0,1.0,1,false");
        file.write(home() + "b.wm", "9,2,3,100,false,true,0,0,0.5,12,false");
        // Not a .wm file, so the chooser leaves it out and shows two rows.
        file.write(home() + "c.txt", "");
        start();
        click(menu(), R.id.load_layout);
        choose(chooser -> {
            ListView list = chooser.findViewById(R.id.file_list);
            assertEquals(2, list.getAdapter().getCount());
            // Names are sorted, so b.wm is row 1.
            assertEquals("b.wm", list.getAdapter().getItem(1));
            shadowOf(list).performItemClick(1);
        });
        View s = settings();
        assertEquals("9", text(s, R.id.txt_shutter_waiting_time));
        assertEquals("12", text(s, R.id.txt_total_steps));

        click(menu(), R.id.save_layout);
        // Loading made b.wm the current file, so saving points config.dat at it.
        assertEquals(home() + "b.wm", file.read(home() + "config.dat"));
    }

    @Test
    public void loadCancelledOrNotAWmFile() {
        start();
        View menu = menu();
        // Set after the menu is open, so the load tap itself meets unmounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(menu, R.id.load_layout);
        assertEquals(app.getString(R.string.sdcard_unmonted_hint), toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        click(menu(), R.id.load_layout);
        // Back returns no file, which toasts open_file_none.
        choose(Activity::onBackPressed);
        assertEquals(app.getString(R.string.open_file_none), toast());

        click(menu(), R.id.load_layout);
        // No chooser runs here: a result naming a .txt path goes straight to MainActivity, which
        // refuses it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra(MainActivity.EXTRA_FILE_CHOOSER, home() + "notes.txt"));
        assertEquals(app.getString(R.string.open_file_failed), toast());
    }

    @Test
    public void saveAsWritesTheNamedFile() {
        start();
        type(settings(), R.id.txt_total_steps, "77");
        click(menu(), R.id.saveas_layout);
        choose(chooser -> {
            chooser.findViewById(R.id.save_btn).performClick();
            // A blank name leaves the chooser open.
            assertFalse(chooser.isFinishing()); // no name, nothing returned
            // The chooser's content root serves as the page that holds the name field.
            type(chooser.findViewById(android.R.id.content), R.id.file_name_et, "moth");
            chooser.findViewById(R.id.save_btn).performClick();
        });
        // Default values except the typed 77 total steps, written under the given name with .wm
        // added.
        assertEquals("1,1,1,180,false,false,0,0,1.0,77,false", file.read(home() + "moth.wm"));
        assertEquals(home() + "moth.wm", file.read(home() + "config.dat"));
    }

    @Test
    public void saveFromTheMenuWritesTheCurrentFile() {
        start();
        type(settings(), R.id.txt_total_steps, "33");
        click(menu(), R.id.save_layout);
        // With no config.dat, the current file is default.wm.
        assertEquals("1,1,1,180,false,false,0,0,1.0,33,false", file.read(home() + "default.wm"));
    }
}
