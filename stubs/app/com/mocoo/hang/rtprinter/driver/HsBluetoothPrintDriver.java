// Stand-in for the printer maker's Bluetooth print driver (a device driver that no registry serves):
// it talks to no printer. It keeps the connection state and reports each change to the handler as the
// driver does: a Message whose data holds "flag" 32 and "state" 34 (connecting), 17 (connected) or
// 16 (no connection). Printing on a connection is accepted and goes nowhere.
package com.mocoo.hang.rtprinter.driver;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class HsBluetoothPrintDriver {
    private static final int STATE_CHANGED = 32;
    private static final int CONNECTED = 17;
    private static final int CONNECTING = 34;
    private static final int NO_CONNECTION = 16;

    private static HsBluetoothPrintDriver instance;
    private Handler handler;
    private BluetoothDevice device;

    public static synchronized HsBluetoothPrintDriver getInstance() {
        if (instance == null) {
            instance = new HsBluetoothPrintDriver();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void start() {
    }

    public void connect(BluetoothDevice device) {
        report(CONNECTING);
        this.device = device;
        report(CONNECTED);
    }

    public void stop() {
        device = null;
        report(NO_CONNECTION);
    }

    public boolean IsNoConnection() {
        return device == null;
    }

    public void Begin() {
    }

    public void printImage(Bitmap bitmap) {
    }

    private void report(int state) {
        Bundle data = new Bundle();
        data.putInt("flag", STATE_CHANGED);
        data.putInt("state", state);
        Message message = handler.obtainMessage();
        message.setData(data);
        handler.sendMessage(message);
    }
}
