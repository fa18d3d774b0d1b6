/*
 * Tests screens that need no office data: the photo slots for a contract, the close when the
 * settings can't be read, the contract web page, the company chooser and the main menu. The photo
 * test writes real JPEG files into the pictures folder, named from the contract number, and
 * deletes them in finally. A slot counts as showing a picture only if it holds a bitmap; otherwise
 * the test checks the uri the view was given.
 */
package com.jalrenex.billingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The screens that work without the office. */
public class ScreensTest extends OfficeCase {

    /** Whether the slot shows a picture (an empty slot holds a drawable without a bitmap). */
    private static boolean shows(Activity screen, int id) {
        Drawable picture = ((ImageView) screen.findViewById(id)).getDrawable();
        // instanceof is false for null, so an ImageView with nothing set also counts as empty.
        return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null;
    }

    /** The picture file that the slot was given (Robolectric's graphics can't decode a file uri into it). */
    private static Uri given(Activity screen, int id) throws Exception {
        // A uri set with setImageURI is kept in ImageView's private mUri field, which is read here
        // by reflection.
        Field uri = ImageView.class.getDeclaredField("mUri");
        uri.setAccessible(true);
        return (Uri) uri.get(screen.findViewById(id));
    }

    @Test
    public void photosAreTakenIntoTheirSlots() throws Exception {
        File folder = new File("/mnt/sdcard/Pictures/");
        folder.mkdirs();
        // For contract HP/7/1 the test expects file names with the slashes turned into dashes,
        // plus _A for slot 1 and _B for slot 2.
        File taken = new File(folder, "HP-7-1_B.jpg");
        File before = new File(folder, "HP-7-1_A.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", before);
        // Any B file left over from an earlier run is removed, so slot 2 starts empty while slot 1
        // finds its A file.
        taken.delete();
        try {
            Main2Picture screen = open(Main2Picture.class, "contractno", "HP/7/1");
            assertTrue(shows(screen, R.id.imagePic1));
            assertFalse(shows(screen, R.id.imagePic2));

            click(screen, R.id.imagePic2);
            ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
            // The camera capture intent travels inside the started intent as its EXTRA_INTENT.
            Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The output uri uses the app's provider authority and targets the B file.
            assertEquals("com.jalrenex.billingmobile.provider", output.getAuthority());
            assertTrue(output.getPath().endsWith("/HP-7-1_B.jpg"));

            // The file is written as if the camera had saved it, and then the result is delivered.
            // The slot is expected to be given that file's uri.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", taken);
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
            assertEquals(Uri.fromFile(taken), given(screen, R.id.imagePic2));

            // Reload is expected to clear both slots.
            click(screen, R.id.cmd_reload);
            assertFalse(shows(screen, R.id.imagePic1));
            assertFalse(shows(screen, R.id.imagePic2));
        } finally {
            before.delete();
            taken.delete();
        }
    }

    @Test
    public void unreadableSettingsCloseThePhotosAndSignOut() {
        // The same wrong-typed dbname as in ConfigTest. Here the screen is also expected to reset
        // loginstatus to an empty string; the default "N" would come back only if the key were
        // removed.
        config().edit().putString("dbhostname", "office-db").putInt("dbname", 7).commit();
        login().edit().putString("loginstatus", "Y").commit();
        Main2Picture screen = open(Main2Picture.class, "contractno", "C-1");
        assertEquals("System error : office-db", toast());
        assertEquals("", login().getString("loginstatus", "N"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contractPageLoadsAndExits() {
        config().edit().putString("dbwebcontract", site + "contract.php?p_contractno=").commit();
        WebviewActivity screen = open(WebviewActivity.class, "contractno", "C-1");
        // The page URL is the dbwebcontract prefix, then the contract number, then p_dbname with
        // the configured database name.
        assertEquals(site + "contract.php?p_contractno=C-1&p_dbname=MotorDemo",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        click(screen, R.id.cmd_mapexit);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void companyChoiceOpensMainScreenWithItsName() {
        MainCmpcode screen = open(MainCmpcode.class);
        // Choosing a company is expected to store its database name in dbname and start the main
        // menu with the company label as the cmpname extra.
        click(screen, R.id.Yaso);
        assertEquals("YASODBMS", config().getString("dbname", ""));
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The menu is built from the captured intent, so the cmpname extra carries over and
        // MainActivity shows it.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("YASO", text(shown, R.id.cmpname));
    }

    @Test
    public void mainScreenOpensEachJob() {
        // Each button starts its screen, and next consumes each start in turn.
        MainActivity screen = open(MainActivity.class);
        click(screen, R.id.cmd_getjob);
        assertEquals(Maingetjob.class, next(screen));
        click(screen, R.id.cmd_clearbill);
        assertEquals(MainClearbill.class, next(screen));
        click(screen, R.id.cmd_password);
        assertEquals(MainPassword.class, next(screen));
    }
}
