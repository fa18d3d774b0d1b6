/*
 * Shows a server-rendered report for the report name passed in the launching intent, lets the user
 * choose and connect a Bluetooth printer, and prints an image file with the same name from the
 * download folder. onCreate reads the config and the intent and then calls InitUIControl, which
 * wires the buttons and loads the WebView. onStart makes sure Bluetooth is on and that the shared
 * driver exists, and onActivityResult handles the device picker and the enable request. The driver
 * reports connection changes through BluetoothHandler, which updates the static status views. The
 * exit button returns the count of successful prints to the caller.
 */
package com.jalrenex.billingmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mocoo.hang.rtprinter.driver.HsBluetoothPrintDriver;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class PrinterActivity extends AppCompatActivity {
    private static final String TAG = "BloothPrinterActivity";

    /**
     * Process-wide driver, created by initializeBluetoothDevice and used by every connect and
     * print path, so those paths assume it is already non-null.
     */
    public static HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Views are kept in static fields so the static BluetoothHandler and the static printImage
     * methods can reach them; they point at the views of the most recently created instance.
     */
    private static Button mBtnConnetBluetoothDevice = null;
    private static Button mBtnPrint = null;
    private static Button mbtn_exit = null;
    private static Button mbtn_rerun = null;
    private static TextView txtPrinterStatus = null;
    private static ImageView mImgPosPrinter = null;
    private static Context CONTEXT = null;
    /**
     * Set to true by the handler on the connected state; nothing in this class sets it back to
     * false.
     */
    public static boolean isPrinterConnected = false;
    public SharedPreferences shareConfig;
    public SharedPreferences sharedLogin;

    private AlertDialog.Builder alertDlgBuilder;

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Device chosen in the picker; onStart and the handler read its name, so both rely on a pick
     * having happened first.
     */
    private static BluetoothDevice device = null;

    /**
     * Folder that the print button reads the image from; the file name is mreportname.
     */
    public String gSDCardPath = "/mnt/sdcard/Download/" ;
    private String mreportname = "";
    private String gWebReport = "";
    /**
     * Counts print presses for which printImage returned true; it is returned to the caller as the
     * "printno" extra on exit.
     */
    private int printno = 0;

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "+++ ON CREATE +++");
        shareConfig = getSharedPreferences("BillConfig", MODE_PRIVATE);
        setContentView(R.layout.activity_printer);

        // A permit-all thread policy lets disk and network work run on the main thread without
        // StrictMode penalties.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // On API 23 and later, storage permissions are requested at runtime and the result is not
        // awaited; until they are granted, opening the print file fails and printImage returns
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this
                    , android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||

                    ContextCompat.checkSelfPermission(this
                            , android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
        // The launching intent must carry a "reportname" extra; without it getStringExtra returns
        // null and the toString call throws.
        mreportname = getIntent().getStringExtra("reportname").toString();
        CONTEXT = getApplicationContext();
        alertDlgBuilder = new AlertDialog.Builder(this);

        gWebReport = shareConfig.getString("dbwebreport","http://reports.example/Formspdf/");

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Must run after mreportname, gWebReport and mBluetoothAdapter are set, because
        // InitUIControl uses all three.
        InitUIControl();
    }

    private void InitUIControl() {
        txtPrinterStatus = (TextView) findViewById(R.id.txtPrinerStatus);

        mBtnConnetBluetoothDevice = (Button) findViewById(R.id.btn_connect_bluetooth_device);
        mBtnConnetBluetoothDevice.setOnClickListener(mBtnConnetBluetoothDeviceOnClickListener);

        mBtnPrint = (Button) findViewById(R.id.btn_print);
        mBtnPrint.setOnClickListener(mBtnPrintOnClickListener);

        mImgPosPrinter = (ImageView) findViewById(R.id.printer_imgPOSPrinter);

        mbtn_exit = (Button) findViewById(R.id.btn_exit);
        mbtn_exit.setOnClickListener(mBtnExitOnClickListener);

        mbtn_rerun = (Button) findViewById(R.id.btn_rerun);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Renders the report at 55 percent scale.
        webView.setInitialScale(55);
        webView.loadUrl(gWebReport + mreportname);
        // Reload reloads the same base-plus-report-name URL that was loaded at start.
        mbtn_rerun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(gWebReport + mreportname);
            }
        });

        // A null adapter means the device has no Bluetooth; otherwise the status shows the
        // connected title and the online image even before any printer is connected.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "กรุณาเชื่อมต่อเครื่องพิมพ์...", Toast.LENGTH_LONG).show();
        }
        else {
            txtPrinterStatus.setText(R.string.title_connected_to);
            mImgPosPrinter.setImageResource(R.drawable.pos_printer);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // If Bluetooth is off, the user is asked to turn it on, and in that case the driver is
        // created in onActivityResult on success rather than here.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            // When an existing driver is reused, only the status is refreshed from its connection
            // state.
            if (BLUETOOTH_PRINTER == null)
                initializeBluetoothDevice();
            else {
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    mImgPosPrinter.setImageResource(R.drawable.pos_printer_offliine);
                }
                else {
                    txtPrinterStatus.setText(R.string.title_connected_to);
                    // Relies on device having been set by an earlier picker result.
                    txtPrinterStatus.append(device.getName());
                    mImgPosPrinter.setImageResource(R.drawable.pos_printer);
                }
            }
        }
    }

    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");

        // The driver comes from getInstance, and its handler is pointed at this activity so that
        // state messages update this instance.
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    View.OnClickListener mBtnPrintOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The path is folder plus report name; the count rises only when printing was started,
            // and a false result (no connection or unreadable file) shows a toast.
            if ( printImage(gSDCardPath + mreportname) ) {
                printno++;
            }
            else {
                Toast.makeText(CONTEXT, " กรุณา เชื่อมเครื่องพิมพ์ ...", Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener mBtnExitOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            // The count is sent as a plain integer string, for example 3 becomes "3".
            intent.putExtra("printno", intToString(printno));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener mBtnConnetBluetoothDeviceOnClickListener = new View.OnClickListener() {
        Intent serverIntent = null;
        public void onClick(View v) {

            // Four cases: no Bluetooth hardware, Bluetooth off, no connection (open the picker),
            // or already connected (ask before dropping the connection and picking again).
            if (mBluetoothAdapter == null) {
                Toast.makeText(CONTEXT, "กรุณาเชื่อมต่อเครื่องพิมพ์...", Toast.LENGTH_LONG).show();
            }
            else if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
            else if (BLUETOOTH_PRINTER.IsNoConnection()) {
                serverIntent = new Intent(PrinterActivity.this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
            else{
                alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The current connection is stopped before the picker opens, so that the
                        // new connect starts from a stopped driver.
                        BLUETOOTH_PRINTER.stop();
                        serverIntent = new Intent(PrinterActivity.this, DeviceListActivity.class);
                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                    }
                });
                alertDlgBuilder.show();
            }

        }
    };

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE: {

                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the device address; start and connect only begin the
                    // attempt, and the outcome arrives later through BluetoothHandler.
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    device = mBluetoothAdapter.getRemoteDevice(address);

                    BLUETOOTH_PRINTER.start();
                    BLUETOOTH_PRINTER.connect(device);

                }
                break;
            }
            // If the user refuses to enable Bluetooth, the activity finishes without calling
            // setResult, so the caller receives RESULT_CANCELED and no print count.
            case REQUEST_ENABLE_BT: {
                if (resultCode == Activity.RESULT_OK) {
                    initializeBluetoothDevice();
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    mImgPosPrinter.setImageResource(R.drawable.pos_printer_offliine);
                    finish();
                }
            }
        }
    }

    @Override   
    protected void onDestroy() {
        super.onDestroy();

        // The shared driver is stopped only when it reports no connection, so a connected driver
        // keeps running after this activity is destroyed.
        if (BLUETOOTH_PRINTER != null && BLUETOOTH_PRINTER.IsNoConnection()){
            BLUETOOTH_PRINTER.stop();
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed activity
     * alive; messages are dropped once the activity has been collected.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PrinterActivity> myWeakReference;

        BluetoothHandler(PrinterActivity activity) {
            myWeakReference = new WeakReference<PrinterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PrinterActivity bluetoothPrinterActivity = myWeakReference.get();
            if (bluetoothPrinterActivity != null) {

                super.handleMessage(msg);
                Bundle data = msg.getData();

                // The driver puts the message type in "flag" and, for state changes, the new state
                // in "state"; unmatched values fall through with no effect.
                switch (data.getInt("flag")) {
                    // connection state changed
                    case 32:
                        int state = data.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            // connected
                            case 17:
                                txtPrinterStatus.setText("");
                                // After connecting, the status shows only the device name.
                                txtPrinterStatus.append(device.getName());
                                isPrinterConnected=true;

                                Toast.makeText(CONTEXT, "Connection successful.", Toast.LENGTH_SHORT).show();
                                mImgPosPrinter.setImageResource(R.drawable.pos_printer);

                                break;
                            // connecting
                            case 34:
                                txtPrinterStatus.setText(R.string.title_connecting);
                                break;

                            // no connection
                            case 16:
                                txtPrinterStatus.setText(R.string.no_printer_connected);
                                break;
                        }
                        break;

                    // connecting
                    case 34:
                        txtPrinterStatus.setText(R.string.title_connecting);
                        break;

                    // connection failed
                    case 33:
                        // A failure shows a toast and the offline image, but the status text keeps
                        // its previous value.
                        Toast.makeText(CONTEXT, "มีปัญหา เครื่องพิมพ์ ...", Toast.LENGTH_SHORT).show();
                        mImgPosPrinter.setImageResource(R.drawable.pos_printer_offliine);
                        break;
                }
            }

        }
    }
    /**
     * Begin is called before each image, and the method returns false only when there is no
     * connection.
     */
    public static boolean printImage(Bitmap bmp) {
        if (BLUETOOTH_PRINTER.IsNoConnection()){
            return false;
        }
        else{
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.printImage(bmp);
            return true;
        }

    }

    /**
     * Returns false when there is no connection or the file cannot be opened; a file that does not
     * decode gives a null bitmap, which is still passed to the driver and reported as true.
     */
    public static boolean printImage(String filename) {
        if (BLUETOOTH_PRINTER.IsNoConnection()){
            return false;
        }
        else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filename);
            } catch (IOException e) {
                return false;
            }
            BufferedInputStream bis = new BufferedInputStream(fis);
            Bitmap bmap = BitmapFactory.decodeStream(bis);
            // Closing the buffered stream also closes the file stream, and a close error is
            // ignored because the bitmap is already decoded.
            try {
                bis.close();
            } catch (IOException e) {
            }

            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.printImage(bmap);
            return true;
        }
    }

    public String intToString(int amt){
        // The pattern "####0" prints whole numbers with no grouping and at least one digit: 0
        // gives "0", and 12345 gives "12345".
        DecimalFormat decim = new DecimalFormat("####0");
        String formattedPrice = decim.format(amt);
        return formattedPrice;
    }

    @Override
    public void onBackPressed() {
        // Back is blocked with a toast, so the exit button is the only way out that returns the
        // print count.
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ",Toast.LENGTH_SHORT).show();
    }


}
