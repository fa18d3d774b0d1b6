/*
 * Lets the user view and edit the address record for one customer code, then send it to
 * sp_savegpsaddress along with the device's last known coordinates. onCreate wires the exit, clear
 * and save buttons, then LoadConfig fills the connection map that LoadData and SaveData pass to
 * WebService.Execute with a SQL string. LoadData either fills the form from hlp_gpsaddress rows
 * or, when none come back, pre-fills the district fields by geocoding. getLocation keeps the
 * coordinates in glatiude and glongtitude, and SaveData sends them later. The back key is blocked,
 * so the screen closes only through exit or a successful save.
 */
package com.jalrenex.billingmobile;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Editaddress extends AppCompatActivity {
    /**
     * Form fields bound in onCreate; LoadData fills them, ClearData empties them and SaveData
     * reads them back into the stored-procedure call.
     */
    public TextView homeno,moo,addressname,soi,tanann,tambol,amphon,province,zipcode;
    public CheckBox bangkokarea;
    public TextView gpsaddress;
    public ImageButton cmd_exit,cmd_clear,cmd_save;
    public SharedPreferences shareConfig;
    public SharedPreferences sharedLogin;
    public  String gcustomercode,gloginstatus="" ,gsauser = "",gsql = "";
    public String gdbusername = "",gdbpassword = "",gwebhosting = "",ghostName = "",gdbname = "",gusername = "" ;
    public HashMap<String, String> gConfig;
    public String gLicenseno = "";
    // Get GPS position
    public Double glatiude = 0.0,glongtitude = 0.0;
    protected LocationManager locationManager;
    /**
     * Address parts from the geocoder; LoadData copies them into the form only when no saved
     * record exists.
     */
    public String gaddressName = "",gtambol = "",gamphon = "",gprovince = "",gzipcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editaddress);
        // Must be set before LoadData runs, since getLocation reads last known fixes from it.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // The launching intent must carry a customercode extra; without one this line throws and
        // the screen does not open.
        gcustomercode = getIntent().getStringExtra("customercode").toString();
        homeno = (TextView)findViewById(R.id.homeno);
        moo = (TextView)findViewById(R.id.moo);
        addressname = (TextView)findViewById(R.id.addressname);
        soi = (TextView)findViewById(R.id.soi);
        tanann = (TextView)findViewById(R.id.tanann);
        tambol = (TextView)findViewById(R.id.tambol);
        amphon = (TextView)findViewById(R.id.amphon);
        province = (TextView)findViewById(R.id.province);
        zipcode = (TextView)findViewById(R.id.zipcode);
        bangkokarea = (CheckBox)findViewById(R.id.bangkokarea);

        gpsaddress = (TextView)findViewById(R.id.gpsaddress);
        cmd_exit = (ImageButton)findViewById(R.id.cmd_exit);
        cmd_clear = (ImageButton)findViewById(R.id.cmd_clear);
        cmd_save = (ImageButton)findViewById(R.id.cmd_save);

        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cmd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClearData();
            }
        });

        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveData();
            }
        });

        // LoadConfig has to come first, because LoadData needs gwebhosting and gConfig to reach
        // the web service.
        LoadConfig();
        LoadData();
    }

    public void LoadConfig(){
        sharedLogin = getSharedPreferences("BillLogin", MODE_PRIVATE);
        shareConfig = getSharedPreferences("BillConfig", MODE_PRIVATE);
        gloginstatus = sharedLogin.getString("loginstatus","N");
        ghostName = shareConfig.getString("dbhostname","http://www.billing-server.example");
        gdbname = shareConfig.getString("dbname","MotorDemo");
        gdbusername = shareConfig.getString("dbusername","sa");
        gdbpassword = shareConfig.getString("dbpassword","YOUR_DB_PASSWORD");
        gwebhosting = shareConfig.getString("dbwebhosting","http://www.billing-server.example/pgConnect.php");
        gsauser = shareConfig.getString("dbsauser","YOUR_SA_USER");
        gsql = shareConfig.getString("dbsql","");
        gusername = sharedLogin.getString("username","sa");
        // A fresh map is built on each call; gLicenseno is still empty here, so DBlicenseno goes
        // out as an empty string.
        gConfig = new HashMap<String, String>();
        gConfig.put("DBhostname",ghostName);
        gConfig.put("DBname",gdbname);
        gConfig.put("DBusername",gdbusername);
        gConfig.put("DBpassword",gdbpassword);
        gConfig.put("DBlicenseno",gLicenseno);
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String sqlText(Object value){
        // String.valueOf accepts the CharSequence from getText and turns null into the text null;
        // for example a'b becomes a''b.
        return String.valueOf(value).replace("'", "''");
    }

    public void LoadData(){
        String sql = "select * from hlp_gpsaddress where customercode = '" + sqlText(gcustomercode) + "';";
        WebService webservice = new WebService();
        try {
            String data = webservice.Execute(gwebhosting,gConfig,"select",sql);
            // The web service answers with the text null when no row matches; the form is then
            // seeded from the current position instead of from a record.
            if(data.toString().equals("null")){
                // This must run before the setText calls below, since it fills gtambol and the
                // other parts they show; an IOException from geocoding jumps to the catch and
                // leaves those fields unset.
                getLocation();
                tambol.setText(gtambol);
                amphon.setText(gamphon);
                province.setText(gprovince);
                zipcode.setText(gzipcode);
                bangkokarea.setChecked(false);
                Toast.makeText(getApplicationContext()," ไม่พบข้อมูล ...",Toast.LENGTH_SHORT).show();
            }
            else{
                // Each row overwrites every field, so with several rows the form shows the last
                // one.
                JSONArray Rs = new JSONArray(data);
                for (int irows = 0; irows < Rs.length(); irows++) {
                    JSONObject rows = Rs.getJSONObject(irows);
                    homeno.setText(rows.getString("homeno"));
                    moo.setText(rows.getString("moo"));
                    addressname.setText(rows.getString("addressname"));
                    soi.setText(rows.getString("soi"));
                    tanann.setText(rows.getString("tanann"));
                    tambol.setText(rows.getString("tambol"));
                    amphon.setText(rows.getString("amphon"));
                    province.setText(rows.getString("province"));
                    zipcode.setText(rows.getString("zipcode"));
                    // Any value other than Y, including an empty one, leaves the box unchecked.
                    if(rows.getString("bangkokarea").equals("Y")){
                        bangkokarea.setChecked(true);
                    }
                    else{
                        bangkokarea.setChecked(false);
                    }
                    // Here only the coordinates and the gpsaddress line change; the geocoded
                    // district fields do not replace the saved ones.
                    getLocation();
                 }

            }
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),"ปัญหา : " + e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    public void ClearData(){
        homeno.setText("");
        moo.setText("");
        addressname.setText("");
        soi.setText("");
        tanann.setText("");
        tambol.setText("");
        amphon.setText("");
        province.setText("");
        zipcode.setText("");
        bangkokarea.setChecked(false);
        // Coordinates are kept, so a save after clearing still sends the last position found.
        gpsaddress.setText("");
    }

    public void SaveData(){
        // Builds a call with fourteen arguments in this order: customer code, nine form fields,
        // the Y or N flag, user name, latitude, longitude. With the box checked, user sa and a fix
        // at 13.75, 100.5, the string ends with 'Y','sa',13.75,100.5);.
        String sql = "select sp_savegpsaddress(";
        sql += "'" + sqlText(gcustomercode) + "',";
        sql += "'" + sqlText(homeno.getText()) + "',";
        sql += "'" + sqlText(moo.getText()) + "',";
        sql += "'" + sqlText(addressname.getText()) + "',";
        sql += "'" + sqlText(soi.getText()) + "',";
        sql += "'" + sqlText(tanann.getText()) + "',";
        sql += "'" + sqlText(tambol.getText())+ "',";
        sql += "'" + sqlText(amphon.getText())+ "',";
        sql += "'" + sqlText(province.getText()) + "',";
        // The trailing quote opens the literal for the flag, and the append after the if closes
        // it.
        sql += "'" + sqlText(zipcode.getText()) + "','";
        if (bangkokarea.isChecked()){
            sql += "Y";
        }
        else {
            sql += "N";
        }
        sql += "'," + "'" + sqlText(gusername) + "',";

        // Coordinates go in unquoted through Double.toString; with no fix they are 0.0.
        sql += glatiude.toString() + ",";
        sql += glongtitude.toString() + "";
        sql += ");";
        WebService webservice = new WebService();
        try {
            webservice.Execute(gwebhosting,gConfig,"execute",sql);
            // The screen closes only when Execute returns without throwing; on failure it stays
            // open with the entered values.
            finish();
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(),"ปัญหา : " + e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    void getLocation() throws IOException {

        // Asks for fine location only when neither fine nor coarse is granted; in that case no
        // position is read and the coordinates keep their earlier values.
        if (ActivityCompat.checkSelfPermission(Editaddress.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Editaddress.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Editaddress.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        else {
            // Tries the GPS fix first, then the network fix, and sets both coordinates to 0.0 when
            // neither provider has one.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                glatiude = location.getLatitude();
                glongtitude = location.getLongitude();
            }
            else {
                Location location_network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location_network != null) {
                    glatiude = location_network.getLatitude();
                    glongtitude = location_network.getLongitude();
                }
                else {
                    glatiude = 0.0;
                    glongtitude = 0.0;
                }
            }

            // Only latitude is tested, so a fix exactly on the equator is treated like no fix and
            // is not geocoded.
            if (!glatiude.equals(0.0)) {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                // Asks for at most one result; its first address line fills both gtambol and the
                // gpsaddress view.
                List<Address> addresses = geocoder.getFromLocation(glatiude, glongtitude, 1);
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    gtambol = address.getAddressLine(0);
                    gamphon = address.getLocality();
                    gprovince = address.getAdminArea();
                    gzipcode = address.getPostalCode();
                    gpsaddress.setText(address.getAddressLine(0));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only shows a toast and never closes the screen.
        Toast.makeText(getApplicationContext()," คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ",Toast.LENGTH_SHORT).show();
    }

}
