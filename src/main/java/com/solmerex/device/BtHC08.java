/*
 * Finds and drives an HC-08 Bluetooth LE module as a Connect link. open starts a scan, and the
 * first result named HC-08 stops it and connects. A connected state asks for services, and finding
 * service FFE0 stores its characteristic FFE1; from then on opened is true and write sends bytes
 * through it. A disconnect clears the characteristic and drops the connection. A
 * SecurityException, raised when a Bluetooth permission is missing, ends the step it hits and is
 * not passed on.
 */
package com.solmerex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.UUID;

/**
 * The rail's HC-08 Bluetooth LE serial module. open() scans for the first device named HC-08,
 * connects and keeps its serial characteristic; without an adapter, with Bluetooth off or a
 * permission missing it stays closed.
 */
public class BtHC08 implements Connect {

    private static final String NAME = "HC-08";
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private Context context;
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    /**
     * volatile so a value set in a Bluetooth callback is seen by opened and write on another
     * thread.
     */
    private volatile BluetoothGattCharacteristic characteristic;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            try {
                // gatt == null keeps later results, from a scan not yet stopped, from opening a
                // second connection.
                if (gatt == null && NAME.equals(device.getName())) {
                    stopScan();
                    // autoConnect false makes one direct attempt rather than waiting for the
                    // device to come into range.
                    gatt = device.connectGatt(context, false, gattCallback);
                }
            } catch (SecurityException e) {
                stopScan();
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            try {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    characteristic = null;
                    g.close();
                    // Clears the field only while it still holds this connection, so a late
                    // disconnect of an older connection cannot drop a newer one.
                    if (gatt == g) {
                        gatt = null;
                    }
                }
            } catch (SecurityException e) {
                characteristic = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            if (service != null) {
                characteristic = service.getCharacteristic(CHARACTERISTIC);
            }
        }
    };

    @Override
    public void open(Context context) {
        // A scan or connection already under way makes a second open do nothing.
        if (gatt != null || scanner != null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        this.context = context;
        try {
            // Kept only while scanning; stopScan sets it back to null.
            scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(scanCallback);
            }
        } catch (SecurityException e) {
            scanner = null;
        }
    }

    @Override
    public boolean opened() {
        return characteristic != null;
    }

    @Override
    public int write(byte[] data) {
        // Reads both fields once, so a close on another thread between the check and the write
        // cannot make them null mid-call.
        BluetoothGattCharacteristic c = characteristic;
        BluetoothGatt g = gatt;
        if (c == null || g == null) {
            return -1;
        }
        try {
            c.setValue(data);
            // writeCharacteristic only starts the write, so data.length means the write was
            // accepted, not that it was delivered.
            return g.writeCharacteristic(c) ? data.length : -1;
        } catch (SecurityException e) {
            return -1;
        }
    }

    @Override
    public void close() {
        stopScan();
        characteristic = null;
        BluetoothGatt g = gatt;
        // Cleared before disconnect so the disconnect callback finds gatt != g and leaves the
        // field alone.
        gatt = null;
        if (g != null) {
            try {
                g.disconnect();
                g.close();
            } catch (SecurityException e) {
            }
        }
    }

    private void stopScan() {
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
            }
            scanner = null;
        }
    }
}
