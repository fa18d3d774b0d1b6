/*
 * Covers the sign-in screen. A matching tblcashier pair opens the main menu and stores the
 * collector in BillLogin, and a wrong pair is refused. A stored signed-in flag skips the form
 * entirely. The setup menu opens only when the password field holds the dbsauser code and the
 * header is tapped.
 */
package com.jalrenex.billingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends OfficeCase {

    @Test
    public void rightPairOpensMainScreenAndRemembersCollector() throws Exception {
        sql("insert into tblcashier values ('col9', 'pw9', 'Somchai')");
        MainLogin screen = open(MainLogin.class);
        type(screen, R.id.UserName, "col9");
        type(screen, R.id.PassWord, "pw9");
        click(screen, R.id.cmd_isave);

        assertEquals(MainActivity.class, next(screen));
        assertTrue(screen.isFinishing());
        // The username, password, full name and a Y flag are all kept in BillLogin for later
        // screens.
        assertEquals("col9", login().getString("username", ""));
        assertEquals("pw9", login().getString("passwords", ""));
        assertEquals("Somchai", login().getString("fullname", ""));
        assertEquals("Y", login().getString("loginstatus", ""));
    }

    @Test
    public void wrongPairToastsAndStays() throws Exception {
        sql("insert into tblcashier values ('col9', 'pw9', 'Somchai')");
        MainLogin screen = open(MainLogin.class);
        type(screen, R.id.UserName, "col9");
        // A password made of quotes must be compared as plain text, so this pair still fails.
        type(screen, R.id.PassWord, "x' or ''='");
        click(screen, R.id.cmd_isave);

        assertTrue(toast().contains("ไม่ถูกต้อง"));
        assertNull(next(screen));
        assertFalse(screen.isFinishing());
        // Nothing is written on failure, so loginstatus stays unset.
        assertEquals("", login().getString("loginstatus", ""));
    }

    @Test
    public void signedInGoesStraightOn() {
        // With loginstatus Y already stored, the screen forwards at once without the form being
        // used.
        login().edit().putString("loginstatus", "Y").commit();
        MainLogin screen = open(MainLogin.class);
        assertEquals(MainActivity.class, next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void setupCodeAndHeaderTapOpenSetupMenu() {
        config().edit().putString("dbsauser", "2468").commit();
        MainLogin screen = open(MainLogin.class);
        type(screen, R.id.PassWord, "1357");
        // 1357 does not match dbsauser 2468, so tapping the header starts nothing.
        click(screen, R.id.LayoutTop);
        assertNull(next(screen));
        type(screen, R.id.PassWord, "2468");
        click(screen, R.id.LayoutTop);
        assertEquals(MainsubSetup.class, next(screen));

        // The setup menu's two buttons lead to the connection settings screen and the document
        // settings screen.
        MainsubSetup setup = open(MainsubSetup.class);
        click(setup, R.id.cmd_sSetup);
        assertEquals(MainConfig.class, next(setup));
        click(setup, R.id.cmd_sEditConfig);
        assertEquals(Maineditconfig.class, next(setup));
    }
}
