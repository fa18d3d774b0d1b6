/*
 * Lets the user view, edit and keep the app's billing settings: database host and login, licence
 * number, web service and report addresses, the list SQL, device and Bluetooth addresses, document
 * numbering and yes/no options. On creation intConfig reads the BillConfig preferences into the
 * g-prefixed fields and copies them into the screen's text views and check boxes. The reload
 * button calls LoadConfig, which fetches the row for the typed licence number from a remote table
 * and fills the views without storing anything. The save button calls SaveConfig, which writes
 * every view back to BillConfig and then, through Savelicenseno, inserts a record of the licence,
 * device id and last known location on the server. Yes/no settings are kept as the strings "Y" and
 * "N" through StringToboolean and booleanToString.
 */
package com.jalrenex.billingmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainConfig extends AppCompatActivity {
    /**
     * Values read from BillConfig by intConfig; after that the views hold what the user edits, and
     * SaveConfig reads the views, not these fields.
     */
    public String gmacno = "";
    public String gstringdocno = "";
    public String gmobileno = "";
    private String gwebreport = "";
    private String gsourcesound = "";

    public String gLicenseno = "";
    public String gwebhosting ="";
    public String gsound = "";
    public String gpicture ="";
    public String gwebpicture="";
    public String gbluetoothno ="";
    public String gsql = "";
    public String gdbname = "";
    public String gloginstatus = "";
    public String ghostName = "";
    public String grunningno = "";
    public String greportfollowname ="";
    public String greportreceiptname ="";
    public String gusername = "";
    public String gpassword = "";
    public String gbluetoothprinter = "";
    /**
     * Yes/no options decoded from stored "Y"/"N" strings; any other stored text decodes to false.
     */
    public  boolean glocal = false;
    public  boolean gfindall = false;
    public  boolean gprintfollow = false;
    public  boolean gprintreceipt = false;
    public  boolean gsendsms = false;
    public  boolean ggps = false;
    public  boolean gmobile = false;
    public TextView saUser;
    public CheckBox cBoxfindall;
    public CheckBox cBoxLocal;
    public CheckBox cBoxPrintfollow;
    public CheckBox cBoxPrintRecipt;
    public CheckBox cBoxSMS;
    public CheckBox cBoxGPS;
    public CheckBox cBoxPhone;
    public TextView dbLincense;
    public TextView Hostname;
    public TextView DataBase;
    public TextView UserName;
    public TextView PassWord;
    public TextView WebApp;
    public TextView WebSQL;
    public TextView WebReport;
    public TextView SourceSound;
    public TextView WebPicture;
    public TextView SourcePicture;
    public TextView Macno;
    public TextView Mobileno;
    public TextView Bluetoothno;
    public TextView Bluetoothprinter;
    public TextView StringDocno;
    public TextView RunningNo;
    public TextView reportfollow ;
    public TextView reportreceipt ;
    public ImageButton cmd_exit;
    public ImageButton cmd_reload;
    public ImageButton cmd_save;
    /**
     * BillConfig holds the settings shown here; BillLogin holds the login state that intConfig
     * blanks when loading fails.
     */
    public SharedPreferences shareConfig;
    public SharedPreferences sharedLogin;
    /**
     * Request code passed with the location permission request in getLocation.
     */
    static final int REQUEST_LOCATION = 1;

    protected LocationManager locationManager;
    /**
     * Connection values for the configuration service itself, separate from the ones edited on
     * screen; intConfig puts them into gConfig, which LoadConfig and Savelicenseno pass to
     * WebService along with webconfig.
     */
    public String webconfig = "http://billing-host.example/pgConnect.php";
    public String dbconfig = "MotorDemo";
    public String userconfig= "sa";
    public String passwordconfig="DB_PASSWORD_PLACEHOLDER";
    public String hostconfig="billing-host.example";
    public HashMap<String, String> gConfig;

    /**
     * Last coordinates taken by getLocation; they stay 0.0 until a permitted network fix is found,
     * and Savelicenseno writes them into its insert.
     */
    public Double glatiude = 0.0;
    public Double glongtitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Allow network calls on the main thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Views are looked up only after the layout is set, since findViewById searches the
        // content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainconfig);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        dbLincense = (TextView) findViewById(R.id.dbLincense);
        Hostname = (TextView) findViewById(R.id.HostName);
        DataBase = (TextView) findViewById(R.id.DataBase);
        UserName = (TextView) findViewById(R.id.UserName);
        PassWord = (TextView) findViewById(R.id.PassWord);
        saUser = (TextView) findViewById(R.id.saUser);

        WebApp = (TextView) findViewById(R.id.WebApp);
        WebSQL  = (TextView) findViewById(R.id.WebSQL);
        WebReport  = (TextView) findViewById(R.id.WebReport);
        SourceSound  = (TextView) findViewById(R.id.SourceSound);
        WebPicture  = (TextView) findViewById(R.id.WebPicture);
        SourcePicture  = (TextView) findViewById(R.id.SourcePicture);

        Macno  = (TextView) findViewById(R.id.Macno);
        Mobileno  = (TextView) findViewById(R.id.Mobileno);
        Bluetoothno  = (TextView) findViewById(R.id.Bluetoothno);
        Bluetoothprinter  = (TextView) findViewById(R.id.Bluetoothprinter);
        StringDocno  = (TextView) findViewById(R.id.StringDocno);
        RunningNo  = (TextView) findViewById(R.id.RunningNo);

        cBoxfindall = (CheckBox) findViewById(R.id.cBoxfindall);
        cBoxLocal = (CheckBox) findViewById(R.id.cBoxLocal);
        cBoxPrintfollow = (CheckBox) findViewById(R.id.cBoxPrintfollow);
        reportfollow = (TextView) findViewById(R.id.Reportfollow);
        reportreceipt = (TextView) findViewById(R.id.ReportReceipt);
        cBoxPrintRecipt = (CheckBox) findViewById(R.id.cBoxPrintRecipt);
        cBoxSMS = (CheckBox) findViewById(R.id.cBoxSMS);
        cBoxGPS = (CheckBox) findViewById(R.id.cBoxGPS);
        cBoxPhone = (CheckBox) findViewById(R.id.cBoxPhone);

        cmd_exit = (ImageButton) findViewById(R.id.cmd_exit);
        cmd_reload = (ImageButton) findViewById(R.id.cmd_reload);
        cmd_save = (ImageButton) findViewById(R.id.cmd_save);
        // Both preference files must be opened before intConfig runs, because it reads shareConfig
        // and, on failure, writes sharedLogin.
        sharedLogin = getSharedPreferences("BillLogin",Context.MODE_PRIVATE);
        shareConfig = getSharedPreferences("BillConfig",Context.MODE_PRIVATE);
        // Exit closes without saving, so edits left in the views are dropped.
        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reload replaces the on-screen values from the server but does not persist them; save
        // must follow to keep them.
        cmd_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadConfig();
            }
        });
        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveConfig();
            }
        });
       // Runs last, after every view and preference file is assigned, since it writes into all of
       // them.
       intConfig();
    }

    /**
     * Reads each setting with its default, builds gConfig, then shows everything on screen. Any
     * Exception or Error while reading shows a toast, blanks the stored login name, password and
     * status, and calls finish; the view updates after the catch blocks still run in that case,
     * because finish returns normally.
     */
    public void intConfig(){
        try {

            ghostName = shareConfig.getString("dbhostname", "http://www.billing-host.example/");
            gdbname = shareConfig.getString("dbname", "MotorDemo");
            gusername = shareConfig.getString("dbusername", "sa");
            gpassword = shareConfig.getString("dbpassword", "DB_PASSWORD_PLACEHOLDER");
            gLicenseno = shareConfig.getString("dblicenseno", "FREE");
            // The licence number is the only stored value in this map; host, database, user and
            // password come from the fixed fields above.
            gConfig = new HashMap<String, String>();
            gConfig.put("DBhostname",hostconfig);
            gConfig.put("DBname",dbconfig);
            gConfig.put("DBusername",userconfig);
            gConfig.put("DBpassword",passwordconfig);
            gConfig.put("DBlicenseno",gLicenseno);
            gwebhosting = shareConfig.getString("dbwebhosting", "http://www.billing-host.example/pgConnect.php");
            gwebreport = shareConfig.getString("dbwebreport", "http://www.billing-host.example/Reportpdf/");
            gsound = shareConfig.getString("dbwebsound", "http://www.billing-host.example/Sound/");
            gpicture = shareConfig.getString("dbpicture", "http://www.billing-host.example/Picture/");
            gwebpicture = shareConfig.getString("dbwebpicture", "http://www.billing-host.example/Picture/upload.php");
            String sql ="select contractno"+
                    ", arname ||' '||lname as arname"+
                    ", replace(toscreendate(hp_maxduedate)||' ('||hp_minperiod||'-'||hp_maxperiod||'),'||hp_overdueperiod,'.0000','') as duedate "+
                    ",to_currentstr(hp_intbalamount) as intamount "+
                    ",c.mobileno as mobileno"+
                    ",to_currentstr(hp_overdueamt) as overdueamount"+
                    " from tblhpcontract h , tblcustomer c where h.customercode = c.customercode ";
            // getString falls back to the default only when the key is absent, so an empty string
            // saved from the SQL box is replaced here by the built-in query.
            gsql = shareConfig.getString("dbsql", sql);
            if(gsql.length() == 0){
                gsql = sql;
            }
            gmobileno = shareConfig.getString("dbmobileno", "N");

            greportfollowname  = shareConfig.getString("dbreportfollowname", "PrintFollow.php");
            greportreceiptname  = shareConfig.getString("dbreportreceiptname", "PrintReceipt.php");

            gbluetoothno = shareConfig.getString("dbbluetoothno", "00:00:00:00:00:00");
            gbluetoothprinter = shareConfig.getString("dbbluetoothprinter", "00:00:00:00:00:00");
            gmacno = shareConfig.getString("dbmacno", "00:00:00:00:00:00");
            grunningno = shareConfig.getString("dbrunningno", "0001");
            gstringdocno = shareConfig.getString("dbstringdocno", "MOB60-12-");

            glocal = StringToboolean(shareConfig.getString("dblocal", "N"));
            // Read under the key "dbfinall", the same key SaveConfig writes.
            gfindall = StringToboolean(shareConfig.getString("dbfinall", "N"));
            gprintfollow = StringToboolean(shareConfig.getString("dbprintfollow", "N"));
            gprintreceipt = StringToboolean(shareConfig.getString("dbprintreceipt", "N"));
            gsendsms = StringToboolean(shareConfig.getString("dbsendsms", "N"));
            ggps = StringToboolean(shareConfig.getString("dbgps", "N"));
            gmobile = StringToboolean(shareConfig.getString("dbphone", "N"));
            saUser.setText(shareConfig.getString("dbsauser", "SA_USER_PLACEHOLDER"));

        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "System error : " + shareConfig.getString("dbhostname", ""), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedLogin.edit();
            editor.putString("dbusername", "");
            editor.putString("dbpassword", "");
            editor.putString("loginstatus", "");
            editor.commit();
            finish();
        }catch (Error e){
            Toast.makeText(getApplicationContext(), "System error : " + shareConfig.getString("dbhostname", ""), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedLogin.edit();
            editor.putString("dbusername", "");
            editor.putString("dbpassword", "");
            editor.putString("loginstatus", "");
            editor.commit();
            finish();
        }
        // Read after the try so it runs even when loading failed; a blank status written by the
        // catch blocks comes back as "" rather than the "N" default.
        gloginstatus = sharedLogin.getString("loginstatus", "N");

        dbLincense.setText(gLicenseno);
        Hostname.setText(ghostName);
        DataBase.setText(gdbname);
        UserName.setText(gusername);
        PassWord.setText(gpassword);
        WebSQL.setText(gsql);
        WebReport.setText(gwebreport);
        SourceSound.setText(gsound);
        WebApp.setText(gwebhosting);
        WebReport.setText(gwebreport);
        WebPicture.setText(gwebpicture);
        SourcePicture.setText(gpicture);
        Macno.setText(gmacno);
        Mobileno.setText(gmobileno);
        Bluetoothno.setText(gbluetoothno);
        Bluetoothprinter.setText(gbluetoothprinter);
        StringDocno.setText(gstringdocno);
        RunningNo.setText(grunningno);
        cBoxLocal.setChecked(glocal);
        cBoxPrintfollow.setChecked(gprintfollow);
        cBoxPrintRecipt.setChecked(gprintreceipt);
        reportfollow.setText(greportfollowname);
        reportreceipt.setText(greportreceiptname);
        cBoxSMS.setChecked(gsendsms);
        cBoxGPS.setChecked(ggps);
        cBoxPhone.setChecked(gmobile);
        cBoxfindall.setChecked(gfindall);

    }
    /**
     * Asks the server for the tblloadconfig rows matching the licence number typed on screen and
     * fills the views from them; nothing is saved until the user presses save. A missing column
     * makes getString throw, which reaches the catch with the views before that point already
     * changed.
     */
    public void LoadConfig(){
       // Each single quote in the licence text is doubled so it stays inside the SQL string
       // literal, e.g. O'K is sent as 'O''K'.
       String sql = "select * from tblloadconfig where dblicenseno ='"+dbLincense.getText().toString().replace("'", "''")+"';" ;
        try {
            WebService webservice = new WebService();
            String data = webservice.Execute(webconfig,gConfig,"select",sql);
            // A response text of "null" is taken as no matching licence; a null data reference
            // would throw and reach the catch instead.
            if (data.toString().equals("null")) {
                Toast.makeText(getApplicationContext(),"    ไม่พบสิทธิ์การใช้งานนี้    ", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray Rs = new JSONArray(data);
                // Every row overwrites the same views, so with several rows the last one is shown;
                // an empty array leaves the screen unchanged.
                for (int irows = 0; irows < Rs.length(); irows++) {
                    JSONObject rows = Rs.getJSONObject(irows);
                    Hostname.setText(rows.getString("dbhostname"));
                    DataBase.setText(rows.getString("dbname"));
                    UserName.setText(rows.getString("dbusername"));
                    PassWord.setText(rows.getString("dbpassword"));
                    saUser.setText(rows.getString("dbsauser"));
                    WebApp.setText(rows.getString("dbwebhosting"));
                    WebSQL.setText(rows.getString("dbsql"));
                    WebPicture.setText(rows.getString("dbwebpicture"));
                    WebReport.setText(rows.getString("dbwebreport"));
                    // The server column "dbsound" feeds the view that SaveConfig stores under
                    // "dbwebsound".
                    SourceSound.setText(rows.getString("dbsound"));
                    SourcePicture.setText(rows.getString("dbpicture"));
                    Macno.setText(rows.getString("dbmacno"));
                    Mobileno.setText(rows.getString("dbmobileno"));
                    Bluetoothno.setText(rows.getString("dbbluetoothno"));
                    Bluetoothprinter.setText(rows.getString("dbbluetoothprinter"));
                    StringDocno.setText(rows.getString("dbstringdocno"));
                    RunningNo.setText(rows.getString("dbrunningno"));
                    // Server column is "dbfindall"; only the exact text "Y" checks the box.
                    cBoxfindall.setChecked(StringToboolean(rows.getString("dbfindall")));
                    cBoxLocal.setChecked(StringToboolean(rows.getString("dblocal")));
                    cBoxPrintfollow.setChecked(StringToboolean(rows.getString("dbprintfollow")));
                    cBoxPrintRecipt.setChecked(StringToboolean(rows.getString("dbprintreceipt")));
                    cBoxSMS.setChecked(StringToboolean(rows.getString("dbsendsms")));
                    cBoxGPS.setChecked(StringToboolean(rows.getString("dbgps")));
                    cBoxPhone.setChecked(StringToboolean(rows.getString("dbphone")));
                    reportfollow.setText(rows.getString("dbreportfollowname"));
                    reportreceipt.setText(rows.getString("dbreportreceiptname"));
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Copies every view into BillConfig, commits synchronously, then logs the save on the server.
     * A failure inside Savelicenseno is caught there, so the success toast still appears; only an
     * exception while writing preferences skips it.
     */
    public void SaveConfig() {
       try {

           SharedPreferences.Editor editconfig = shareConfig.edit();
           editconfig.putString("dbhostname", Hostname.getText().toString());
           editconfig.putString("dbname", DataBase.getText().toString());
           editconfig.putString("dbusername", UserName.getText().toString());
           editconfig.putString("dbpassword", PassWord.getText().toString());
           editconfig.putString("dbsauser", saUser.getText().toString());

           editconfig.putString("dblicenseno", dbLincense.getText().toString());
           editconfig.putString("dbwebhosting",WebApp.getText().toString());
           editconfig.putString("dbwebreport",WebReport.getText().toString());
           editconfig.putString("dbwebsound",SourceSound.getText().toString());
           editconfig.putString("dbwebpicture",WebPicture.getText().toString());
           editconfig.putString("dbsql",WebSQL.getText().toString());
           editconfig.putString("dbpicture",SourcePicture.getText().toString());
           editconfig.putString("dbreportfollowname",reportfollow.getText().toString());
           editconfig.putString("dbreportreceiptname",reportreceipt.getText().toString());
           editconfig.putString("dbmacno",Macno.getText().toString());
           editconfig.putString("dbmobileno",Mobileno.getText().toString());
           editconfig.putString("dbbluetoothno",Bluetoothno.getText().toString());
           editconfig.putString("dbbluetoothprinter",Bluetoothprinter.getText().toString());
           editconfig.putString("dbrunningno",RunningNo.getText().toString());
           editconfig.putString("dbstringdocno",StringDocno.getText().toString());
           editconfig.putString("dblocal",booleanToString(cBoxLocal.isChecked()));
           editconfig.putString("dbfinall",booleanToString(cBoxfindall.isChecked()));
           editconfig.putString("dbprintfollow",booleanToString(cBoxPrintfollow.isChecked()));
           editconfig.putString("dbprintreceipt",booleanToString(cBoxPrintRecipt.isChecked()));
           editconfig.putString("dbsendsms",booleanToString(cBoxSMS.isChecked()));
           editconfig.putString("dbgps",booleanToString(cBoxGPS.isChecked()));
           editconfig.putString("dbphone",booleanToString(cBoxPhone.isChecked()));
           editconfig.commit();
          // Runs after commit so the local settings are kept even if the server call fails.
          Savelicenseno();
           Toast.makeText(getApplicationContext()," จัดเก็บเป็นที่เรียบร้อย ...",Toast.LENGTH_SHORT).show();
       } catch (Exception e) {
           Toast.makeText(getApplicationContext(),"ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
       }
    }
    /**
     * Records which device saved which licence and where: it refreshes the coordinates, formats
     * them as plain decimal text and inserts one tblloadconfigdtl row. Date and time come from the
     * database functions togetdate() and togettime(), not the device clock.
     */
    public void Savelicenseno(){
        getLocation();
        // Example: 13.7563 formats to 13.75630000000000 and 1234.5 to 1,234.50000000000, which
        // TonString turns into 1234.50000000000 so it reads as a plain SQL number.
        String latitude = TonString(ToStringformats(glatiude));
        String longtitude = TonString(ToStringformats(glongtitude));
        String m_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String sql ="insert into tblloadconfigdtl(dblicenseno,androidid,whenupdate,timeupdate,longtitude,latitude) values('";
        // Values follow the column list: licence, device id, date, time, longitude, latitude; the
        // coordinates go in unquoted as numbers.
        sql +=dbLincense.getText().toString().replace("'", "''")+"','"+m_androidId+"',togetdate(),togettime(),"+longtitude+","+latitude+");";
        try {
               WebService webservice = new WebService();
               webservice.Execute(webconfig,gConfig,"execute",sql);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills glatiude and glongtitude from the network provider's last known fix. Without either
     * location permission it only asks for fine location and returns, so the caller uses whatever
     * coordinates were there before, 0.0 on the first save.
     */
    void getLocation() {
        if (ActivityCompat.checkSelfPermission(MainConfig.this,android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(MainConfig.this,android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainConfig.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_LOCATION);
        } else {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                glatiude = location.getLatitude();
                glongtitude = location.getLongitude();
            } else {
                // No cached fix resets both to 0.0 so an older position is not reported again.
                glatiude = 0.0;
                glongtitude = 0.0;
            }
        }
    }
    public String ToStringformats (double amt) {
        // Locale.US fixes the decimal point and comma grouping whatever the device language;
        // eleven fraction digits are always printed, rounding half-even beyond that.
        String formattedPrice = new DecimalFormat("##,##0.00000000000", DecimalFormatSymbols.getInstance(Locale.US)).format(amt);
        return  formattedPrice;
    }
    public String TonString(String samt){
        // Empty input becomes "0"; commas are removed so grouped output such as 12,345.00000000000
        // becomes 12345.00000000000.
        String formattedPrice = samt.length()==0?"0" : samt;
        formattedPrice  = formattedPrice.replace(",", "");
        return formattedPrice;
    }
    /**
     * Only the exact text "Y" is true; "y", "N" or anything else gives false.
     */
    public boolean StringToboolean(String sboolean){
        return sboolean.equals("Y");
    }
     /**
      * Inverse of StringToboolean, used for every check box SaveConfig stores.
      */
     public String booleanToString(boolean sboolean){
        return sboolean ? "Y":"N";
    }
    /**
     * Does not call super, so the back key only shows a message and leaves the activity open;
     * cmd_exit closes it with finish.
     */
    @Override
    public void onBackPressed() {
       Toast.makeText(getApplicationContext()," คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ",Toast.LENGTH_SHORT).show();
    }
}
