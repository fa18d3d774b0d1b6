/*
 * Settings screen for document numbering and for the print, SMS, GPS and phone flags kept in the
 * BillConfig preferences. onCreate binds every widget and both preference handles, then calls
 * intConfig, which reads each key with a default and fills the widgets. The save button runs
 * SaveConfig, which writes the widgets' current state back. Flags are stored as the strings Y and
 * N and are converted in both directions by StringToboolean and booleanToString.
 */
package com.jalrenex.billingmobile;

import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class Maineditconfig extends AppCompatActivity {

    public TextView StringDocno;
    public TextView reportno;
    public TextView RunningNo;
    public TextView Mobileno;
    public CheckBox cBoxfindall;
    public CheckBox cBoxPrintfollow;
    public CheckBox cBoxPrintRecipt;
    public CheckBox cBoxSMS;
    public CheckBox cBoxGPS;
    public CheckBox cBoxPhone;
    public ImageButton cmd_exit;
    public ImageButton cmd_reload;
    public ImageButton cmd_save;

    public SharedPreferences sharedLogin;
    public SharedPreferences shareConfig;
    public String greportno = "";
    public String gstringdocno = "";
    public String gmobileno = "";
    public String gloginstatus ="";
    public String grunningno = "";
    public boolean glocal = false;
    public boolean gmobile = false;
    public boolean gfindall = false;
    public boolean gprintfollow = false;
    public boolean gprintreceipt = false;
    public boolean gsendsms = false;
    public boolean ggps = false;

    protected LocationManager locationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // permitAll lifts StrictMode's main-thread checks, and that also covers SaveConfig's
        // synchronous commit to disk.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maineditconfig);

        // Every widget must be bound before intConfig runs at the end of onCreate, since it writes
        // straight into them.
        StringDocno = (TextView) findViewById(R.id.StringDocno);
        RunningNo = (TextView) findViewById(R.id.RunningNo);
        reportno= (TextView) findViewById(R.id.reportno);

        cBoxPrintfollow = (CheckBox) findViewById(R.id.cBoxPrintfollow);
        cBoxPrintRecipt = (CheckBox) findViewById(R.id.cBoxPrintRecipt);
        cBoxfindall = (CheckBox) findViewById(R.id.cBoxfindall);
        cBoxSMS = (CheckBox) findViewById(R.id.cBoxSMS);
        Mobileno = (TextView) findViewById(R.id.Mobileno);
        cBoxGPS = (CheckBox) findViewById(R.id.cBoxGPS);
        cBoxPhone= (CheckBox) findViewById(R.id.cBoxPhone);

        cmd_exit = (ImageButton)findViewById(R.id.cmd_exit);
        cmd_reload = (ImageButton)findViewById(R.id.cmd_reload);
        cmd_save = (ImageButton)findViewById(R.id.cmd_save);

        sharedLogin = getSharedPreferences("BillLogin", MODE_PRIVATE);
        shareConfig = getSharedPreferences("BillConfig", MODE_PRIVATE);



        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Saving does not close the screen; the user stays to edit further or leaves with
        // cmd_exit.
        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveConfig();
            }
        });

        // Runs last so the widgets show the stored values the first time the screen appears.
        intConfig();
    }

    /**
     * Reads every key with a fallback, turns the Y/N flags into booleans, then copies the values
     * into the widgets. An exception at any step, for example getString meeting a non-string
     * value, shows a toast and leaves the remaining widgets at their layout defaults.
     */
    public void  intConfig(){
        try {
            // On a fresh install the form shows running number 0001, prefix MOB60-12-, report
            // number 00, an empty mobile number and every box unchecked.
            grunningno = shareConfig.getString("dbrunningno", "0001");
            gstringdocno = shareConfig.getString("dbstringdocno", "MOB60-12-");
            // Only an exact Y yields true; y, an empty string or any other text loads as false.
            glocal =  StringToboolean(shareConfig.getString("dblocal", "N"));
            gfindall =  StringToboolean(shareConfig.getString("dbfinall", "N"));
            gprintfollow =  StringToboolean(shareConfig.getString("dbprintfollow", "N"));
            gprintreceipt = StringToboolean(shareConfig.getString("dbprintreceipt", "N"));
            gsendsms =  StringToboolean(shareConfig.getString("dbsendsms", "N"));
            ggps =  StringToboolean(shareConfig.getString("dbgps", "N"));
            gmobile =  StringToboolean(shareConfig.getString("dbphone", "N"));
            gmobileno = shareConfig.getString("dbmobileno", "");
            greportno = shareConfig.getString("dbreportno", "00");

            gloginstatus = sharedLogin.getString("loginstatus","N");

            StringDocno.setText(gstringdocno);
            RunningNo.setText(grunningno);
            cBoxPrintfollow.setChecked(gprintfollow);
            cBoxPrintRecipt.setChecked(gprintreceipt);
            cBoxSMS.setChecked(gsendsms);
            cBoxGPS.setChecked(ggps);
            Mobileno.setText(gmobileno);
            cBoxPhone.setChecked(gmobile);
            cBoxfindall.setChecked(gfindall);
            reportno.setText(greportno);


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "System error : "+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each text field as typed and each checkbox as Y or N into one editor, then commits
     * them together. An exception shows its message instead of the confirmation toast.
     */
    public void SaveConfig(){
        try {
            SharedPreferences.Editor  editconfig = shareConfig.edit();
            editconfig.putString("dbrunningno", RunningNo.getText().toString());
            editconfig.putString("dbstringdocno",  StringDocno.getText().toString());
            // The flag goes under the key dbfinall, the same key intConfig reads it from.
            editconfig.putString("dbfinall",  booleanToString(cBoxfindall.isChecked()));
            editconfig.putString("dbprintfollow",  booleanToString(cBoxPrintfollow.isChecked()));
            editconfig.putString("dbprintreceipt",  booleanToString(cBoxPrintRecipt.isChecked()));
            editconfig.putString("dbsendsms", booleanToString(cBoxSMS.isChecked()));
            editconfig.putString("dbmobileno", Mobileno.getText().toString());
            editconfig.putString("dbgps",  booleanToString(cBoxGPS.isChecked()));
            editconfig.putString("dbphone",  booleanToString(cBoxPhone.isChecked()));
            editconfig.putString("dbreportno", reportno.getText().toString());
            editconfig.commit();
            Toast.makeText(getApplicationContext()," จัดเก็บเป็นที่เรียบร้อย ...", Toast.LENGTH_SHORT).show();
        }catch(Exception e) {
          Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Case-sensitive: Y gives true, while N, y or any other text gives false.
     */
    public boolean StringToboolean(String sboolean){
       return sboolean.equals("Y");
    }

    /**
     * The inverse of StringToboolean, so a flag survives a save and a reload: true becomes Y and
     * reads back as true.
     */
    public String booleanToString(boolean sboolean){
        if (sboolean){
            return "Y";
        }else{
            return "N";
        }
    }

    /**
     * Back shows a toast and keeps the screen; cmd_exit is the way out.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
    }
}
