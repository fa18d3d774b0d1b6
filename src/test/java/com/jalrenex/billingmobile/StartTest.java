package com.jalrenex.billingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends OfficeCase {

    @Test
    public void launcherOpensSignIn() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalrenex.billingmobile");
        assertEquals(MainLogin.class.getName(), launch.getComponent().getClassName());

        MainLogin login = Robolectric.buildActivity(MainLogin.class, launch).setup().get();
        assertEquals("", text(login, R.id.UserName));
        assertFalse(login.isFinishing());
        assertNull(next(login));
    }

    @Test
    public void eachScreenOpensWithWhatItNeeds() {
        Object[][] screens = {
                {MainActivity.class}, {MainsubSetup.class}, {MainConfig.class}, {Maineditconfig.class},
                {Maingetjob.class}, {MainClearbill.class}, {PrinterActivity.class, "reportname", "PrintSendBill00.png"},
                {DeviceListActivity.class}, {MainPassword.class}, {EnqcontractActivity.class, "contractno", "C-1"},
                {Editaddress.class, "customercode", "CU-1"}, {Main2Picture.class, "contractno", "C-1"},
                {WebviewActivity.class, "contractno", "C-1"}, {MainCmpcode.class}, {Main_find.class},
                {Main_follow.class}, {Main_receipt.class}, {Main_setup.class}, {Main_numeric.class},
                {Maincontract.class}, {contract_list.class}, {DTLReceice.class},
        };
        for (Object[] screen : screens) {
            String[] extras = new String[screen.length - 1];
            System.arraycopy(screen, 1, extras, 0, extras.length);
            @SuppressWarnings("unchecked")
            Activity opened = open((Class<? extends Activity>) screen[0], extras);
            assertFalse(screen[0] + " closed", opened.isFinishing());
        }
    }
}
