/*
 * Checks the contract enquiry screen. It looks up a contract and joins in the customer, the
 * guarantor, the vehicle, insurance policies, follow-ups and a reference, and shows dates as
 * dd/MM/yyyy and amounts with grouping and two decimals. Tapping the guarantor's phone asks for
 * confirmation before dialling.
 */
package com.jalrenex.billingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EnquiryTest extends OfficeCase {

    @Test
    public void contractShowsAndGuarantorIsCalled() throws Exception {
        sql("insert into tblcustomer values ('CU-1', 'นาย', 'สมชาย', 'ใจดี', '0811111111'), ('G-1', 'นาง', 'สมศรี', 'ค้ำ', '0899999999')");
        sql("insert into hlp_customer values ('CU-1', '1 หมู่ 2', 'ต.หนึ่ง', 'จ.สอง'), ('G-1', '9 หมู่ 9', 'ต.เก้า', 'จ.เก้า')");
        // The balance shown is hploannet minus hp_paidamount: 10000 − 3000 gives 7,000.00.
        // hp_intbalamount 450 shows as 450.00.
        sql("insert into tblhpcontract (contractno, contractdate, customercode, chassisno, hploannet, hp_paidamount,"
                + " hp_intbalamount, hp_lastpaiddate) values ('C-1', '2025-01-15', 'CU-1', 'CH-1', 10000, 3000, 450, '2026-11-30')");
        sql("insert into tblrequestgurantee values ('C-1', 1, 'G-1')");
        sql("insert into tblstockitem values ('CH-1', 'Wave 110', 'แดง', 'กข 1234', '2027-01-15')");
        // There are two policies for the same chassis, and the screen is expected to show P-NEW,
        // the one with the later date.
        sql("insert into tblpolicyno3 values ('CH-1', 'P-OLD', '2025-01-15'), ('CH-1', 'P-NEW', '2027-01-15')");
        // In the same way, the 2026-12-01 follow-up is expected to be shown rather than the older
        // one, as its date followed by " - " and its note.
        sql("insert into tblfollowup values ('C-1', '2026-12-01', 'นัดชำระ'), ('C-1', '2026-10-01', 'เก่า')");
        sql("insert into hlp_reference values ('CU-1', 'สมปอง', '5 หมู่ 5', 'ต.ห้า', 'จ.ห้า')");

        EnqcontractActivity screen = open(EnqcontractActivity.class, "contractno", "C-1");
        // The title is joined to the first name with no space, and a single space comes before the
        // surname.
        assertEquals("นายสมชาย ใจดี", text(screen, R.id.Arname));
        assertEquals("15/01/2025", text(screen, R.id.contractdate));
        assertEquals("7,000.00", text(screen, R.id.hp_balanceamt));
        assertEquals("450.00", text(screen, R.id.int_balance));
        assertEquals("นางสมศรี ค้ำ", text(screen, R.id.garanteeName));
        // The guarantor's address joins its three parts with single spaces, taken from G-1's
        // hlp_customer row.
        assertEquals("9 หมู่ 9 ต.เก้า จ.เก้า", text(screen, R.id.garantaddress));
        assertEquals("Wave 110", text(screen, R.id.submodel));
        assertEquals("15/01/2027", text(screen, R.id.regexp));
        assertEquals("P-NEW", text(screen, R.id.policyno));
        assertEquals("01/12/2026 - นัดชำระ", text(screen, R.id.followupdtl));
        assertEquals("สมปอง", text(screen, R.id.referName));

        // ACTION_CALL needs CALL_PHONE, so it is granted first. The tap raises a dialog that
        // confirm accepts, and only then is the call started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(screen, R.id.garanteeMobile);
        confirm();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the guarantor's (G-1), not the customer's.
        assertEquals("tel:0899999999", call.getDataString());
    }

    @Test
    public void unknownContractToasts() {
        EnqcontractActivity screen = open(EnqcontractActivity.class, "contractno", "C-404");
        assertTrue(toast().contains("ไม่พบข้อมูล"));
        // For an unknown contract, the fields are expected to stay empty after the toast.
        assertEquals("", text(screen, R.id.Arname));
    }
}
