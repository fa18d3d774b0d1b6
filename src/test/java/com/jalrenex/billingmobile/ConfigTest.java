/*
 * Exercises the two settings screens. The connection screen saves preferences and a device row to
 * the office, asks the licence server on reload, and gives up when a preference has the wrong
 * type. The document-numbering screen shows and saves its fields through BillConfig.
 */
package com.jalrenex.billingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;

public class ConfigTest extends OfficeCase {

    @Test
    public void saveStoresSettingsAndRecordsDevice() throws Exception {
        MainConfig screen = open(MainConfig.class);
        type(screen, R.id.dbLincense, "LIC-7");
        type(screen, R.id.HostName, "office-db");
        type(screen, R.id.saUser, "2468");
        ((CheckBox) screen.findViewById(R.id.cBoxGPS)).setChecked(true);
        click(screen, R.id.cmd_save);
        assertTrue(toast().contains("จัดเก็บ"));
        // Besides the preferences, saving is expected to record exactly one tblloadconfigdtl row
        // for the licence.
        assertEquals("1", value("select count(*) from tblloadconfigdtl where dblicenseno = ?", "LIC-7"));

        // A fresh screen must read back what the first one saved. The WebApp field shows the
        // dbwebhosting URL that OfficeCase set.
        MainConfig again = open(MainConfig.class);
        assertEquals("LIC-7", text(again, R.id.dbLincense));
        assertEquals("office-db", text(again, R.id.HostName));
        assertEquals("2468", text(again, R.id.saUser));
        assertEquals(site + "Billing/pgConnect.php", text(again, R.id.WebApp));
        assertTrue(((CheckBox) again.findViewById(R.id.cBoxGPS)).isChecked());
    }

    @Test
    public void unreadableSettingsShowTheHostAndClose() {
        // dbname is written as an int, and SharedPreferences.getString rejects a key stored with
        // another type by throwing ClassCastException. The screen is expected to turn that failure
        // into a toast ending with the host name and then close.
        config().edit().putString("dbhostname", "office-db").putInt("dbname", 7).commit();
        MainConfig screen = open(MainConfig.class);
        assertEquals("System error : office-db", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reloadIsRefusedByTheLicenceServer() throws Exception {
        MainConfig screen = open(MainConfig.class);
        type(screen, R.id.dbLincense, "LIC-7");
        // The licence server is reached through the HTTP proxy set in OfficeCase and refuses this
        // licence. The database field therefore keeps the MotorDemo value preset by OfficeCase,
        // and no tblloadconfig row is written.
        click(screen, R.id.cmd_reload);
        assertTrue(toast().contains("ไม่พบสิทธิ์"));
        assertEquals("MotorDemo", text(screen, R.id.DataBase));
        assertNull(value("select dblicenseno from tblloadconfig"));
    }

    @Test
    public void documentSettingsShowAndSave() {
        config().edit().putString("dbstringdocno", "MOB-").putString("dbreportno", "07").commit();
        Maineditconfig screen = open(Maineditconfig.class);
        assertEquals("MOB-", text(screen, R.id.StringDocno));
        assertEquals("07", text(screen, R.id.reportno));
        // With no dbsendsms stored, the SMS box starts unchecked. Ticking it must store Y.
        assertFalse(((CheckBox) screen.findViewById(R.id.cBoxSMS)).isChecked());

        type(screen, R.id.RunningNo, "0042");
        ((CheckBox) screen.findViewById(R.id.cBoxSMS)).setChecked(true);
        click(screen, R.id.cmd_save);
        assertEquals("0042", config().getString("dbrunningno", ""));
        assertEquals("Y", config().getString("dbsendsms", ""));
        // Fields the test did not touch, such as the document prefix, keep their loaded values
        // through the save.
        assertEquals("MOB-", config().getString("dbstringdocno", ""));
    }
}
