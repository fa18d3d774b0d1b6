/*
 * Runs a screen where a collector confirms handing over their collected bills. On create it loads
 * connection settings and the logged-in user from shared preferences. GetData then queries the
 * remote service for that user's pending receipt count and total, and enables save only if the
 * query succeeds. Save checks the typed credentials with LoginOK, asks for confirmation, then
 * ProcessOK runs the send procedures, optionally with a geocoded address. On success it downloads
 * a receipt image and opens PrinterActivity to print it, with every remote call going
 * synchronously through WebService using the shared gConfig map.
 */
package com.jalrenex.billingmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainClearbill extends AppCompatActivity {

    public LinearLayout layout_Top;
    protected LocationManager locationManager;
    /**
     * Report number suffix from config, default "00"; it is appended to the receipt file name, so
     * "PrintSendBill.php" becomes "PrintSendBill00.png".
     */
    public String greportno;

    public TextView UserName;
    public TextView PassWord;
    public TextView receiptcount;
    public TextView receiptamt;

    public ImageButton cmd_exit;
    public ImageButton cmd_clear;
    public ImageButton cmd_save;

    public SharedPreferences  sharedLogin;
    public SharedPreferences  shareConfig;
    public String gloginstatus;
    /**
     * Name typed on this screen, set by LoginOK when the credentials match and cleared when they
     * do not; ProcessOK passes it as the second sp_sendbill argument.
     */
    public String gfinusername = "";
    public String gWebReport = "";
    public String gprintreceiptname = "PrintSendBill.php";
    public String gwebhosting = "";
    public String ghostName = "";
    public String gdbname = "";
    public String gusername = "";
    public String gpassword = "";
    public String gLicenseno= "";

    /**
     * Address line from getLocation, sent as the third sp_sendbill argument; it stays empty until
     * a geocode succeeds and ProcessOK does not reset it.
     */
    public String gaddressName= "";
    public Double glatiude= 0.0;
    public Double glongtitude= 0.0;

    /**
     * Connection settings passed to every WebService call; built once in onCreate, so later
     * changes to the g fields do not reach it.
     */
    public HashMap<String, String>  gConfig;

    /**
     * When true, ProcessOK looks up the device location before sending; when false the address
     * sent stays as it was.
     */
    public boolean gLocationGPS = false;

    public String gSDCardPath = "/mnt/sdcard/Download/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Permitting all thread checks lets the WebService and Report calls run directly on the UI
        // thread without StrictMode rejecting them as main-thread network access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Storage access is needed because DownloadFile writes the receipt image under
        // gSDCardPath; the request is asynchronous, so onCreate carries on without waiting for the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clearbill);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        this.sharedLogin    = getSharedPreferences("BillLogin", MODE_PRIVATE);
        this.shareConfig    = getSharedPreferences("BillConfig", MODE_PRIVATE);
        this.gloginstatus  = sharedLogin.getString("loginstatus", "N");

        this.UserName  =  (TextView) findViewById(R.id.UserName);
        this.PassWord  =  (TextView) findViewById(R.id.PassWord);

        this.ghostName     = shareConfig.getString("dbhostname", "http://billing.example");
        this.gdbname  = shareConfig.getString("dbname", "MotorDemo");
        this.gusername  = shareConfig.getString("dbusername", "sa");
        this.gpassword  = shareConfig.getString("dbpassword", "<DB_PASSWORD>");
        this.gLicenseno = shareConfig.getString("dblicenseno", "FREE");

        this.gwebhosting   = shareConfig.getString("dbwebhosting", "http://billing.example/pgConnect.php");
        this.gWebReport     = shareConfig.getString("dbwebreport", "http://billing.example/Formspdf/");
        this.greportno     = shareConfig.getString("dbreportno", "00");

        // Built from the config values before gusername and gpassword are replaced below, so
        // DBusername and DBpassword keep the database account values.
        gConfig = new HashMap<String, String>();
        gConfig.put("DBhostname",   ghostName);
        gConfig.put("DBname",       gdbname);
        gConfig.put("DBusername",   gusername);
        gConfig.put("DBpassword",   gpassword);
        gConfig.put("DBlicenseno",  gLicenseno);

        layout_Top = (LinearLayout) findViewById(R.id.LayoutTop);

        cmd_exit = (ImageButton) findViewById(R.id.cmd_iexit);
        cmd_clear = (ImageButton) findViewById(R.id.cmd_iclear);
        cmd_save = (ImageButton) findViewById(R.id.cmd_isave);

        receiptamt = (TextView)  findViewById(R.id.receiptamt);
        receiptcount = (TextView)  findViewById(R.id.receiptcount);

        // From here gusername holds the logged-in user name that GetData and ProcessOK put into
        // their SQL; the values already copied into gConfig are unaffected.
        gusername = sharedLogin.getString("username", "sa");
        gpassword = sharedLogin.getString("passwords", "sa");

        cmd_exit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        layout_Top.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The config screen opens only when the password field holds exactly the string
                // compared here; any other tap on the top area does nothing.
                if (PassWord.getText().toString().equals("<CONFIG_UNLOCK_CODE>")) {
                    // Create the Intent for our new Activity
                    Intent iNew = new Intent(getApplicationContext(), MainConfig.class);
                    startActivity(iNew);
                }
            }
        });

        cmd_clear.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                UserName.setText("");
                PassWord.setText("");
            }
        });

        cmd_save.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Credentials are checked before the dialog appears; only the positive answer runs
                // ProcessOK, and the screen closes only when it returns true.
                if (LoginOK()) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(MainClearbill.this);
                    adb.setTitle("รับเงินนำส่งจริง ?");
                    adb.setNegativeButton("ไม่", null);
                    adb.setPositiveButton("ใช่", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            if (ProcessOK()) {
                                finish();
                            }
                        }
                    });
                    adb.show();
                }


            }
        });

        // Runs after cmd_save is looked up, because GetData enables or disables that button.
        GetData();
    }

    public void GetData() {

        // Counts and sums this user's receipts whose loadder is empty or N; the single-user filter
        // with group by means at most one row comes back.
        String sql = "select username ,count(*) as receiptcount, sum(amount) as receiptamt from tblmstbillcollect where username = '"
                    + sqlText(this.gusername) + "' and loadder in ('','N') group by 1";

        WebService webservice  = new WebService();

        try {
            // If the reply is the text null, as LoginOK expects for no match, it does not parse as
            // a JSON array, so the catch disables save and shows a toast.
            JSONArray Rs = new JSONArray(webservice.Execute(gwebhosting, gConfig, "select", sql));
            for (int irows = 0; irows < Rs.length(); irows++) {
                JSONObject rows = Rs.getJSONObject(irows);
                // Values are shown with grouping: a count of "12" shows as 12 and an amount of
                // "1234.5" as 1,234.50.
                this.receiptcount.setText(this.ToIntformat(rows.getString("receiptcount")));
                this.receiptamt.setText(this.ToDoubleformat(rows.getString("receiptamt")));
            }
            // Save is enabled only when both the query and the parsing succeed.
            cmd_save.setEnabled(true);
        } catch (Exception e) {
            cmd_save.setEnabled(false);
            Toast.makeText(getApplicationContext(), "สัณญาณ Inter Net มัปัญหา " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public Boolean LoginOK () {
        Boolean r = false;
        // Quotes are doubled so the typed values stay inside the SQL string literals
        String sql = "select * from tblusername where username ='" + this.UserName.getText().toString().replace("'", "''") + "' and passwords = '";
        sql = sql + this.PassWord.getText().toString().replace("'", "''") + "';";

        try {
            WebService webservice  = new WebService();

            String data = webservice.Execute(gwebhosting, gConfig, "select", sql);

            // Any returned rows count as a match; only the exact reply text null means no user has
            // that name and password.
            if (data.toString().equals("null")) {
                Toast.makeText(getApplicationContext(), "  รหัสผู้ใบ้งาน หรือ รหัสผ่านไม่ถูกต้อง  ", Toast.LENGTH_SHORT).show();
                gfinusername = "";
                r = false;
            } else  {
                gfinusername = this.UserName.getText().toString();
                r = true;
            }
        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            // A network or service error also gives false, leaving gfinusername as it was.
            r = false;
        }

        return r;
    }

    public Boolean ProcessOK () {
        Boolean r = false;
        // Coordinates are cleared on each send so a lookup without permission does not leave
        // earlier ones behind.
        glatiude= 0.0;
        glongtitude= 0.0;

        if (gLocationGPS) {
            getLocation();
        }

        // Both statements go in one execute call: sp_sendbill with the logged-in user, the
        // confirming user and the address, then sp_mobileevent to log a sendbill event.
        String sql =  "select sp_sendbill('" + sqlText(gusername) + "','" + sqlText(gfinusername) + "','" + sqlText(gaddressName) + "');";
        sql = sql + "select sp_mobileevent('" + sqlText(gusername) + "','sendbill')";

        WebService webservice  = new WebService();

        try {

            JSONArray Rs = new JSONArray(webservice.Execute(gwebhosting, gConfig, "execute", sql));

            JSONObject rs = Rs.getJSONObject(0);
            Object sp_mobileevent = rs.get("sp_mobileevent");
            // Only a Y in the first row's sp_mobileevent column leads to the receipt; Report asks
            // the server to build it for this user and report number, and an empty reply skips
            // download and printing.
            if (sp_mobileevent.equals("Y")) {
                Toast.makeText(getApplicationContext(), "จัดเก็บข้อมูล เป็นที่เรียบร้อย ", Toast.LENGTH_SHORT).show();
                String Report = webservice.Report(gWebReport, gConfig, gprintreceiptname, gusername, greportno);
                if (Report.length() != 0) {
                    DownloadFile Download = new DownloadFile();
                    // The first argument is the URL under gWebReport and the second the local file
                    // name; with the defaults both end in PrintSendBill00.png, the same name
                    // handed to PrinterActivity with request code 3.
                    Download.execute(gWebReport + gprintreceiptname.replace(".php", greportno + ".png"), gprintreceiptname.replace(".php", greportno + ".png"));

                    Intent iNew = new Intent(getApplicationContext(), PrinterActivity.class);
                    iNew.putExtra("reportname", gprintreceiptname.replace(".php", greportno + ".png"));
                    startActivityForResult (iNew,3);
                }

            }

            // True whenever the call and parsing do not throw, even when sp_mobileevent is not Y,
            // so the screen still closes.
            r = true;

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), " มีปัญหา กรุณา ลองใหม่ ... "+ e.getMessage(), Toast.LENGTH_SHORT).show();
            r = false;
        }

        return r;
    }

    // Function to get the user's current location
    void getLocation() {

        // Without either location permission this only requests fine location and returns, leaving
        // gaddressName as before. Otherwise it takes the network provider's last known fix, or 0,0
        // when there is none, and reverse-geocodes it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainClearbill.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null ) {
                glatiude = location.getLatitude();
                glongtitude = location.getLongitude();
            } else {
                glatiude= 0.0;
                glongtitude= 0.0;
            }

            try {
                Geocoder geocoder;

                geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(glatiude, glongtitude, 1);
                // An empty result list makes get(0) throw, and like any geocoder error this leaves
                // the address empty.
                Address returnAddress = addresses.get(0);
                gaddressName = returnAddress.getAddressLine(0);

            } catch (Exception e) {
                gaddressName="";
            }
        }
    }

    // Quotes are doubled so the value stays inside an SQL string literal
    private static String sqlText(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil; null becomes the text null, which
        // the callers wrap in quotes as 'null'.
        return value == null ? "null" : value.replace("'", "''");
    }

    /**
     * Strips grouping commas before parsing, then formats with two decimals and thousands
     * grouping: "1,234.5" becomes 1,234.50. A non-numeric string throws NumberFormatException,
     * which GetData's catch handles.
     */
    public String ToDoubleformat(String samt){
        Double amt = Double.valueOf(samt.replace(",",""));

        DecimalFormat formatter = new DecimalFormat("##,##0.00");
        String formattedPrice = formatter.format(amt);

        return formattedPrice;
    }

    public String ToIntformat(String samt){
        Double amt = Double.valueOf(samt.replace(",",""));

        // Same parsing but no decimals; DecimalFormat rounds half-even by default, so "1234.6"
        // becomes 1,235 and "2.5" becomes 2.
        DecimalFormat formatter = new DecimalFormat("##,##0");
        String formattedPrice = formatter.format(amt);

        return formattedPrice;
    }

    // Fetches the url in the background and saves it as the filename in gSDCardPath, where PrinterActivity prints it from
    class DownloadFile extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                // params[0] is the URL and params[1] the file name under gSDCardPath; an
                // IOException is only logged and the task still completes normally.
                byte[] file = new OkHttpClient().newCall(new Request.Builder().url(params[0]).build()).execute().body().bytes();
                FileOutputStream out = new FileOutputStream(gSDCardPath + params[1]);
                out.write(file);
                out.close();
            } catch (IOException e) {
                Log.e("DownloadFile", "download failed", e);
            }
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only shows a toast, leaving cmd_exit and a successful ProcessOK as the ways this
        // screen finishes itself.
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
    }
}
