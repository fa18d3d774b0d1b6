/*
 * Takes and shows up to six photos for one contract, with slots A to F each tied to a PhotoView
 * and to a file under a fixed Pictures folder. Tapping a slot stores its letter in gphotono and
 * starts the camera with that slot's file as output. onActivityResult reads gphotono back, so the
 * letter must stay unchanged until the camera returns. getPicture then shows the file and records
 * the slot in picname_a to picname_f, which reload clears and SavePictures walks. On start, photos
 * already on disk are loaded, and the back key is blocked.
 */
package com.jalrenex.billingmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class Main2Picture extends AppCompatActivity {

    public ImageButton cmd_exit,cmd_reload,cmd_save;
    /**
     * gcontractno is the contract number with slashes turned into dashes; gphotono is the letter
     * of the slot whose photo is being taken.
     */
    public String gcontractno,gphotono;
    public String gusername,gpassword,ghostName,gdbname,webconfig;
    public HashMap<String, String> gConfig;
    public SharedPreferences shareConfig;
    public SharedPreferences sharedLogin;
    public PhotoView imagePic1,imagePic2,imagePic3,imagePic4,imagePic5,imagePic6;
    /**
     * Each holds its slot letter once a photo was taken on this screen, and is empty otherwise.
     */
    public String picname_a,picname_b,picname_c,picname_d,picname_e,picname_f;

    /**
     * Every photo path is folder, contract, underscore, letter and .jpg; for contract 12/345 and
     * slot C that gives /mnt/sdcard/Pictures/12-345_C.jpg.
     */
    private String folder = "/mnt/sdcard/Pictures/";
    /**
     * Request code that onActivityResult matches to pick out the camera result.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_picture);

        shareConfig = getSharedPreferences("BillConfig", MODE_PRIVATE);
        sharedLogin = getSharedPreferences("BillLogin", MODE_PRIVATE);
        // The contractno extra is required; replacing slashes keeps the number from adding path
        // segments to the file name.
        gcontractno = getIntent().getStringExtra("contractno").replace('/','-');
        cmd_exit = (ImageButton)findViewById(R.id.cmd_exit);
        cmd_reload = (ImageButton)findViewById(R.id.cmd_reload);
        cmd_save  = (ImageButton)findViewById(R.id.cmd_save);
        imagePic1 = (PhotoView) findViewById(R.id.imagePic1);
        imagePic2 = (PhotoView) findViewById(R.id.imagePic2);
        imagePic3 = (PhotoView) findViewById(R.id.imagePic3);
        imagePic4 = (PhotoView) findViewById(R.id.imagePic4);
        imagePic5 = (PhotoView) findViewById(R.id.imagePic5);
        imagePic6 = (PhotoView) findViewById(R.id.imagePic6);
        gphotono = "";
        picname_a = "";
        picname_b = "";
        picname_c = "";
        picname_d = "";
        picname_e = "";
        picname_f = "";

        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cmd_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload only blanks the views and slot names; the files stay on disk, so they
                // reappear the next time the screen opens.
                imagePic1.setImageBitmap(null);
                imagePic2.setImageBitmap(null);
                imagePic3.setImageBitmap(null);
                imagePic4.setImageBitmap(null);
                imagePic5.setImageBitmap(null);
                imagePic6.setImageBitmap(null);
                picname_a = "";
                picname_b = "";
                picname_c = "";
                picname_d = "";
                picname_e = "";
                picname_f = "";
            }
        });

        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavePictures();
            }
        });

        // imagePic1
        imagePic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The letter must be set before TakePhoto, which builds the file name from it.
                gphotono = "A";
                TakePhoto();
            }
        });
        // imagePic2
        imagePic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gphotono = "B";
                TakePhoto();
            }
        });
        // imagePic3
        imagePic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gphotono = "C";
                TakePhoto();
            }
        });
        imagePic4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gphotono = "D";
                TakePhoto();
            }
        });
        imagePic5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gphotono = "E";
                TakePhoto();
            }
        });
        imagePic6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gphotono = "F";
                TakePhoto();
            }
        });
        // intConfig may finish the screen on failure, but the slot images below are still loaded.
        intConfig();
        imagePic1.setImageBitmap(getImageFileFromSDCard("A"));
        imagePic2.setImageBitmap(getImageFileFromSDCard("B"));
        imagePic3.setImageBitmap(getImageFileFromSDCard("C"));
        imagePic4.setImageBitmap(getImageFileFromSDCard("D"));
        imagePic5.setImageBitmap(getImageFileFromSDCard("E"));
        imagePic6.setImageBitmap(getImageFileFromSDCard("F"));
    }

    public void  TakePhoto(){
        File file = new File(folder + gcontractno + "_" + gphotono + ".jpg");
        // The authority string must match a FileProvider declared for the app, and the file must
        // lie under a path that provider exposes, or getUriForFile throws.
        Uri outputFileUri = FileProvider.getUriForFile(Main2Picture.this,"com.jalrenex.billingmobile.provider",file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,outputFileUri);
        // Even through the chooser, the result comes back under CAMERA_REQUEST.
        startActivityForResult(Intent.createChooser(intent,"Take a picture"),CAMERA_REQUEST);
    }

    public void intConfig(){
        try {
            ghostName = shareConfig.getString("dbhostname","http://www.billing-server.example/");
            gdbname = shareConfig.getString("dbname","MotorDemo");
            gusername = shareConfig.getString("dbusername","sa");
            gpassword = shareConfig.getString("dbpassword","YOUR_DB_PASSWORD");
            webconfig = shareConfig.getString("dbwebhosting","") ;
            gConfig = new HashMap<String, String>();
            gConfig.put("DBhostname",ghostName);
            gConfig.put("DBname",gdbname);
            gConfig.put("DBusername",gusername);
            gConfig.put("DBpassword",gpassword);
        }
        catch (Exception e){
            // On any failure, including an Error, it shows the stored host, blanks the saved login
            // values in BillLogin and closes the screen.
            Toast.makeText(getApplicationContext(),"System error : " + shareConfig.getString("dbhostname",""),Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedLogin.edit();
            editor.putString("dbusername","");
            editor.putString("dbpassword","");
            editor.putString("loginstatus","");
            editor.commit();
            finish();
        }
        catch (Error e){
            Toast.makeText(getApplicationContext(),"System error : " + shareConfig.getString("dbhostname",""),Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedLogin.edit();
            editor.putString("dbusername","");
            editor.putString("dbpassword","");
            editor.putString("loginstatus","");
            editor.commit();
            finish();
        }
    }

    /**
     * Passes the slot names for A to F in that order, then closes the screen.
     */
    public void SavePictures()
    {
        SavePicture(picname_a);
        SavePicture(picname_b);
        SavePicture(picname_c);
        SavePicture(picname_d);
        SavePicture(picname_e);
        SavePicture(picname_f);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the slot untouched; gphotono still holds the letter
        // chosen before the camera opened.
        if(requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK){
            getPicture (gphotono);
        }
    }

    public void SavePicture(String filename){
        if((filename != "") && (!filename.equals(null))){
            finish();
        }
    }

    private void getPicture(String filename) {
        File imgFile = new  File(folder + gcontractno + "_" + filename + ".jpg");
        try {
            // When the file is missing, nothing is shown and the slot name stays empty; a letter
            // outside A to F matches no case.
            if(imgFile.exists()){
                switch (filename ) {
                    case "A" : {
                        // setImageURI reads the new file, so a retaken photo replaces the old
                        // image in the view.
                        imagePic1.setImageURI(Uri.fromFile(imgFile));
                        picname_a = "A";
                        break;
                    }
                    case "B" : {
                        imagePic2.setImageURI(Uri.fromFile(imgFile));
                        picname_b = "B";
                        break;
                    }
                    case "C" : {
                        imagePic3.setImageURI(Uri.fromFile(imgFile));
                        picname_c = "C";
                        break;
                    }
                    case "D" : {
                        imagePic4.setImageURI(Uri.fromFile(imgFile));
                        picname_d = "D";
                        break;
                    }
                    case "E" : {
                        imagePic5.setImageURI(Uri.fromFile(imgFile));
                        picname_e = "E";
                        break;
                    }
                    case "F" : {
                        imagePic6.setImageURI(Uri.fromFile(imgFile));
                        picname_f = "F";
                        break;
                    }
                }
            }
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap getImageFileFromSDCard(String filename){
        Bitmap bitmap = null;
        File imageFile = new File( folder + gcontractno + "_" + filename + ".jpg") ;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the method
            // returns null and the slot stays blank; decodeStream also returns null for data it
            // cannot decode.
            FileInputStream fis = new FileInputStream(imageFile);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed here, so only the exit and save buttons close this screen.
        Toast.makeText(getApplicationContext()," คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ",Toast.LENGTH_SHORT).show();
    }
}
