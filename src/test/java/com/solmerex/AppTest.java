/*
 * Base for the Robolectric tests: gives each subclass the application, a list of written frames
 * and helpers to start MainActivity, move through its pager and work its views. railAround grants
 * the Bluetooth permissions and puts a device named HC-08 in the scan results. startConnected then
 * starts the app and gives the device's connection the FFE0 service, with an FFE1 characteristic
 * that records each value set on it. It then reports the connection so BtHC08 finds the service.
 * Helpers that act on views run the main looper afterwards, so posted work is done before any
 * assert.
 */
package com.solmerex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.solmerex.activity.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Starts MainActivity as the manifest does, with an HC-08 rail simulated through Robolectric's
 * Bluetooth shadows; every frame the app writes lands in frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // A spinner tells its listener once, at the layout after setSelection, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the characteristic built in startConnected; stays empty when no rail is connected.
     */
    protected final List<byte[]> frames = new ArrayList<>();
    /**
     * Null unless railAround ran.
     */
    protected BluetoothDevice device;
    protected MainActivity activity;

    // An HC-08 in range, found by the scan the app starts.
    protected void railAround() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The address is a fixed test value; BtHC08 matches the device by name only.
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("HC-08");
        // The result is added before start, so the scan the app starts on creation finds it.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -40, 0L));
    }

    protected MainActivity start() {
        return start(null);
    }

    protected MainActivity start(Intent intent) {
        // setup runs create, start and resume; a null intent is a plain launch.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    // Starts the app with the rail around and lets the module answer its connection.
    protected MainActivity startConnected() {
        railAround();
        start();
        BluetoothGatt gatt = gatt();
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                // Copied so a later change to the caller's array cannot alter the recorded frame.
                frames.add(value.clone());
                return super.setValue(value);
            }
        });
        shadowOf(gatt).addDiscoverableService(service);
        // Reports the connected state to BtHC08's callback, which then asks for services; idleFor
        // lets those callbacks and any writes at start run.
        shadowOf(gatt).notifyConnection(device.getAddress());
        idleFor(200);
        return activity;
    }

    protected BluetoothGatt gatt() {
        // Index 0 is the first connection made to the device.
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Shows a pager page and returns it; pages are found by a view only they hold.
    protected View page(int position, int id) {
        ViewPager pager = activity.findViewById(R.id.main_vp);
        // false skips the scroll animation. The pager keeps only nearby pages as children, and
        // their order need not match positions, hence the search.
        pager.setCurrentItem(position, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("page " + position + " not shown");
    }

    protected View settings() {
        // Positions are 0 for settings, 1 for main and 2 for calculator.
        return page(0, R.id.btn_save);
    }

    protected View main() {
        return page(1, R.id.btn_run);
    }

    protected View calculator() {
        return page(2, R.id.calculate_btn);
    }

    protected static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Sets text directly without moving focus, so listeners that depend on focus see whichever
     * field already holds it.
     */
    protected static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    protected static void select(View page, int id, int position) {
        ((Spinner) page.findViewById(id)).setSelection(position);
        idle();
    }

    /**
     * Runs the looper after the click so handlers that post work finish before the asserts.
     */
    protected static void click(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    protected static String toast() {
        // Null when no toast was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static byte[] frame(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Each int is narrowed to a byte, so 0xFF is stored as -1 and frames can be written in
            // hex.
            frame[i] = (byte) bytes[i];
        }
        return frame;
    }

    protected byte[] lastFrame() {
        // Throws IndexOutOfBoundsException when nothing has been written.
        return frames.get(frames.size() - 1);
    }
}
