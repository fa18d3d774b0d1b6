/*
 * Checks the address editor against the office database. An existing hlp_gpsaddress row fills the
 * form. For an unknown customer a toast appears, and saving writes a new row with the typed
 * fields, the signed-in collector and the last GPS fix.
 */
package com.jalrenex.billingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AddressTest extends OfficeCase {

    @Test
    public void savedAddressLoads() throws Exception {
        // bangkokarea stored as Y is expected to show as a ticked checkbox, and each text column
        // is expected in its own field.
        sql("insert into hlp_gpsaddress (customercode, homeno, moo, tambol, province, zipcode, bangkokarea)"
                + " values ('CU-1', '12/3', '4', 'บางรัก', 'กรุงเทพฯ', '10500', 'Y')");
        Editaddress screen = open(Editaddress.class, "customercode", "CU-1");
        assertEquals("12/3", text(screen, R.id.homeno));
        assertEquals("บางรัก", text(screen, R.id.tambol));
        assertEquals("10500", text(screen, R.id.zipcode));
        assertTrue(((CheckBox) screen.findViewById(R.id.bangkokarea)).isChecked());
    }

    @Test
    public void unknownCustomerToastsAndSaveWritesAddressWithPosition() throws Exception {
        // Fine-location permission is granted and a GPS fix at 13.75, 100.5 is planted before the
        // screen opens, because the saved row is expected to carry this position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.75);
        here.setLongitude(100.5);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Editaddress screen = open(Editaddress.class, "customercode", "CU-2");
        // CU-2 has no address row, so opening it is expected to raise the not-found toast while
        // still leaving the form open to fill in.
        assertTrue(toast().contains("ไม่พบข้อมูล"));
        type(screen, R.id.homeno, "99");
        // The quotes in this value must reach the table unchanged, so the save has to treat them
        // as text.
        type(screen, R.id.soi, "ซอย 'ห้า'");
        click(screen, R.id.cmd_save);

        assertEquals("99", value("select homeno from hlp_gpsaddress where customercode = 'CU-2'"));
        assertEquals("ซอย 'ห้า'", value("select soi from hlp_gpsaddress"));
        // col1 is the collector that OfficeCase writes into BillLogin before every test, so the
        // row is expected to be attributed to it.
        assertEquals("col1", value("select username from hlp_gpsaddress"));
        assertEquals("13.75", value("select latitude from hlp_gpsaddress"));
        assertEquals("100.5", value("select longtitude from hlp_gpsaddress"));
        // A successful save closes the editor.
        assertTrue(screen.isFinishing());
    }
}
