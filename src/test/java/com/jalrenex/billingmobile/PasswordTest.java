/*
 * Checks the password-change screen. The two entries must match. A matching pair updates
 * tblcashier for the signed-in collector and signs them out. A collector missing from tblcashier
 * changes nothing.
 */
package com.jalrenex.billingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordTest extends OfficeCase {

    @Test
    public void matchingPasswordsUpdateCashier() throws Exception {
        sql("insert into tblcashier values ('col1', 'old', 'Somchai')");
        login().edit().putString("loginstatus", "Y").commit();
        MainPassword screen = open(MainPassword.class);
        type(screen, R.id.PassWord, "new1");
        type(screen, R.id.rePassWord, "new2");
        click(screen, R.id.cmd_save);
        // Mismatched entries leave both the table and the screen as they were.
        assertTrue(toast().contains("ไม่เท่ากัน"));
        assertFalse(screen.isFinishing());
        assertEquals("old", value("select passwords from tblcashier"));

        type(screen, R.id.rePassWord, "new1");
        click(screen, R.id.cmd_save);
        assertEquals("new1", value("select passwords from tblcashier"));
        // After a change, loginstatus becomes N, so the next start asks to sign in again, and the
        // stored password is replaced.
        assertEquals("N", login().getString("loginstatus", ""));
        assertEquals("new1", login().getString("passwords", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownCollectorChangesNothing() throws Exception {
        // Only col2 exists, while OfficeCase signs in as col1, so there is no row to update.
        sql("insert into tblcashier values ('col2', 'old', 'Somsri')");
        login().edit().putString("loginstatus", "Y").commit();
        MainPassword screen = open(MainPassword.class);
        type(screen, R.id.PassWord, "new1");
        type(screen, R.id.rePassWord, "new1");
        click(screen, R.id.cmd_save);
        // In this case the toast is expected, the flag keeps its Y and the screen stays open.
        assertTrue(toast().contains("รหัสผ่านไม่ถูกต้อง"));
        assertEquals("Y", login().getString("loginstatus", ""));
        assertFalse(screen.isFinishing());
    }
}
