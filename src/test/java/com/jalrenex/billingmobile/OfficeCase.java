/*
 * Base class for the screen tests. On the first test it starts an OfficeServer with port 0 and
 * keeps it in a static field; later tests reuse it. Before each test it empties the office tables
 * and seeds the BillConfig and BillLogin preferences that point the app at that server. Subclasses
 * drive activities through the static helpers: open builds a screen, type and click act on views,
 * and confirm answers dialogs. sql, value, toast and next read back what happened. click and
 * confirm drain the main looper so that work posted by a listener finishes before the assertions
 * run.
 */
package com.jalrenex.billingmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import office.OfficeServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens run against the office stand-in, on this machine's PostgreSQL, with data each test makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class OfficeCase {
    /**
     * Created lazily in emptyOffice and shared by every later test in the run.
     */
    static OfficeServer office;
    static String site;

    @Before
    public void emptyOffice() throws Exception {
        if (office == null) {
            office = new OfficeServer(0);
            // The actual port is read back after binding with port 0. This base URL builds both
            // the config entries and the values tests expect.
            site = "http://127.0.0.1:" + office.port() + "/";
            // hosts that the code names fixed (the vendor's config server) reach the stand-in too
            System.setProperty("http.proxyHost", "127.0.0.1");
            // The plain-HTTP proxy properties send requests for any host to the local server.
            System.setProperty("http.proxyPort", String.valueOf(office.port()));
        }
        // restart identity also resets the tables' sequences, so generated ids start fresh in each
        // test.
        sql("truncate tblcashier, tblusername, tblcustomer, hlp_customer, hlp_reference, hlp_gpsaddress,"
                + " tblhpcontract, tblrequestgurantee, tblstockitem, tblpolicyno3, tblfollowup, tblprecollect,"
                + " tblmobileevent, tblmstbillcollect, tblsendbill, tblloadconfig, tblloadconfigdtl restart identity");
        // The web hosting and report URLs point at the local server, so the app's HTTP calls and
        // report downloads reach it.
        config().edit()
                .putString("dbwebhosting", site + "Billing/pgConnect.php")
                .putString("dbwebreport", site + "Formspdf/")
                .putString("dbname", "MotorDemo")
                .putString("dbusername", "sa")
                .putString("dbpassword", "DB_PASSWORD_PLACEHOLDER")
                .commit();
        // Every test runs as collector col1 unless it writes another username.
        login().edit().putString("username", "col1").commit();
    }

    /**
     * Each call opens a new JDBC connection, and sql and value close it after their single
     * statement.
     */
    static Connection db() throws SQLException {
        return OfficeServer.connect("MotorDemo", "sa", "DB_PASSWORD_PLACEHOLDER");
    }

    /**
     * JDBC parameters are numbered from 1, hence i + 1. Values bind in order to the ? marks.
     */
    private static PreparedStatement prepare(Connection db, String sql, Object... values) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    /** Runs one statement with its values as parameters. */
    static void sql(String sql, Object... values) throws SQLException {
        try (Connection db = db(); PreparedStatement statement = prepare(db, sql, values)) {
            statement.execute();
        }
    }

    /** The first column of the first row, or null. */
    static String value(String sql, Object... values) throws SQLException {
        try (Connection db = db(); PreparedStatement statement = prepare(db, sql, values);
             ResultSet rs = statement.executeQuery()) {
            // getString turns any column type into text, so count(*) comes back as "1" and a
            // numeric 13.75 as "13.75".
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static SharedPreferences config() {
        // Mode 0 is MODE_PRIVATE. The file names must match the ones the app reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("BillConfig", 0);
    }

    static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BillLogin", 0);
    }

    /**
     * extras must come in name, value pairs. For example, open(X.class, "contractno", "C-1") puts
     * one string extra.
     */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup drives the activity through create, start, resume and visible, so the screen's
        // onCreate work is done on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        // performClick runs the listener, and idle then runs whatever that listener posted to the
        // main looper.
        screen.findViewById(id).performClick();
        idle();
    }

    /** Answers the dialog that is showing with its positive button. */
    static void confirm() {
        // If no dialog was ever shown, getLatestAlertDialog gives null and this throws
        // NullPointerException.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Text of the latest toast, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static Class<?> next(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Consumes the next recorded start, so successive calls see successive starts. Returns
        // null when nothing was started.
        return started == null ? null : shadowOf(started).getIntentClass();
    }
}
