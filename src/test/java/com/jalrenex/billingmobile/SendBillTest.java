/*
 * Tests sending the collector's receipts to the office and printing the slip. The send screen
 * totals the unsent receipts and checks the office user against tblusername. It then marks the
 * receipts sent, records the handover and an event, downloads a PNG slip and starts the printer
 * screen. The printer tests fake a Bluetooth adapter with one bonded device, run the pick through
 * DeviceListActivity and check the print count returned. They also check the toasts shown when no
 * printer is connected or Bluetooth is missing.
 */
package com.jalrenex.billingmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SendBillTest extends OfficeCase {
    @Rule
    public TemporaryFolder download = new TemporaryFolder();

    private void receipts() throws Exception {
        sql("insert into tblusername values ('fin1', 'pw1')");
        // R-0 is already sent (Y) and R-9 belongs to col2, so only R-1 and R-2 count: 2 receipts,
        // and 1000 + 250.5 = 1,250.50. The empty loadder on R-2 is expected to count as unsent,
        // the same as N.
        sql("insert into tblmstbillcollect (receiptno, username, contractno, amount, loadder) values"
                + " ('R-1', 'col1', 'C-1', 1000, 'N'), ('R-2', 'col1', 'C-2', 250.5, ''),"
                + " ('R-0', 'col1', 'C-1', 70, 'Y'), ('R-9', 'col2', 'C-9', 99, 'N')");
        // The slip file is expected to be named from this report number, as PrintSendBill00.png.
        config().edit().putString("dbreportno", "00").commit();
    }

    @Test
    public void sendingHandsReceiptsToOfficeAndOpensSlip() throws Exception {
        receipts();
        // AsyncTask work runs inline on the calling thread, so the send and the download finish
        // inside click and confirm.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainClearbill screen = open(MainClearbill.class);
        assertEquals("2", text(screen, R.id.receiptcount));
        assertEquals("1,250.50", text(screen, R.id.receiptamt));

        // Downloads go into the TemporaryFolder rule's directory, which is deleted after the test.
        screen.gSDCardPath = download.getRoot() + "/";
        type(screen, R.id.UserName, "fin1");
        type(screen, R.id.PassWord, "pw1");
        click(screen, R.id.cmd_isave);
        // The send asks for confirmation before it runs.
        confirm();

        // string_agg over the distinct values returning just Y means every col1 receipt, R-0
        // included, is now marked sent.
        assertEquals("Y", value("select string_agg(distinct loadder, ',') from tblmstbillcollect where username = 'col1'"));
        assertEquals("fin1", value("select finusername from tblsendbill where username = 'col1'"));
        // Another collector's receipts stay untouched.
        assertEquals("N", value("select loadder from tblmstbillcollect where receiptno = 'R-9'"));
        assertEquals("sendbill", value("select event from tblmobileevent where username = 'col1'"));
        byte[] slip = Files.readAllBytes(new File(download.getRoot(), "PrintSendBill00.png").toPath());
        // The first four bytes must be the PNG signature, which shows a real image was saved
        // rather than some other response.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(slip, 4));

        // The printer screen is started for a result with the slip's file name, and the send
        // screen closes.
        ShadowActivity.IntentForResult printer = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PrinterActivity.class.getName(), printer.intent.getComponent().getClassName());
        assertEquals("PrintSendBill00.png", printer.intent.getStringExtra("reportname"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongOfficeUserToasts() throws Exception {
        receipts();
        MainClearbill screen = open(MainClearbill.class);
        type(screen, R.id.UserName, "fin1");
        type(screen, R.id.PassWord, "nope");
        click(screen, R.id.cmd_isave);
        assertTrue(toast().contains("ไม่ถูกต้อง"));
        // A wrong office password raises no confirmation dialog, and nothing is marked sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("N", value("select loadder from tblmstbillcollect where receiptno = 'R-1'"));
    }

    @Test
    public void slipPrintsOnPickedPrinter() throws Exception {
        // Bluetooth is switched on with exactly one bonded device, so the picker has a single row
        // at position 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice device = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("RPP02");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(device));
        // A small slip file is placed in the download folder under the name the printer screen is
        // given.
        Files.write(new File(download.getRoot(), "PrintSendBill00.png").toPath(), new byte[] {1, 2, 3});

        PrinterActivity printer = open(PrinterActivity.class, "reportname", "PrintSendBill00.png");
        printer.gSDCardPath = download.getRoot() + "/";
        // The preview loads the slip from the dbwebreport URL that OfficeCase set.
        assertEquals(site + "Formspdf/PrintSendBill00.png", shadowOf((WebView) printer.findViewById(R.id.webview)).getLastLoadedUrl());
        click(printer, R.id.btn_connect_bluetooth_device);
        ShadowActivity.IntentForResult pick = shadowOf(printer).getNextStartedActivityForResult();

        // The picker is built from the captured intent. Tapping row 0 returns that device's
        // address with RESULT_OK, and the result is then fed back to the printer screen.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.paired_devices);
        devices.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(printer).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle();
        // After connecting, the status label shows the device name.
        assertEquals("RPP02", text(printer, R.id.txtPrinerStatus));

        click(printer, R.id.btn_print);
        click(printer, R.id.btn_exit);
        assertEquals(Activity.RESULT_OK, shadowOf(printer).getResultCode());
        // A single print makes printno "1" in the result set on exit.
        assertEquals("1", shadowOf(printer).getResultIntent().getStringExtra("printno"));
        // BLUETOOTH_PRINTER is static and outlives the screen, so its connection is stopped here
        // to keep it from carrying into later tests.
        PrinterActivity.BLUETOOTH_PRINTER.stop();
        idle();
    }

    @Test
    public void printWithoutPrinterToasts() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrinterActivity printer = open(PrinterActivity.class, "reportname", "PrintSendBill00.png");
        // The shared printer is stopped first, so no connection is left over from another test
        // before print is tried.
        PrinterActivity.BLUETOOTH_PRINTER.stop();
        idle();
        click(printer, R.id.btn_print);
        assertTrue(toast().contains("กรุณา เชื่อมเครื่องพิมพ์"));
        click(printer, R.id.btn_exit);
        // With nothing printed, the result carries printno "0".
        assertEquals("0", shadowOf(printer).getResultIntent().getStringExtra("printno"));
    }

    @Test
    public void deviceWithoutBluetoothToastsInsteadOfCrashing() {
        // With Bluetooth reported as unsupported, both print and connect are expected to show
        // toasts instead of failing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        PrinterActivity printer = open(PrinterActivity.class, "reportname", "PrintSendBill00.png");
        click(printer, R.id.btn_print);
        assertTrue(toast().contains("กรุณา เชื่อมเครื่องพิมพ์"));
        click(printer, R.id.btn_connect_bluetooth_device);
        assertTrue(toast().contains("กรุณาเชื่อมต่อเครื่องพิมพ์"));
    }
}
