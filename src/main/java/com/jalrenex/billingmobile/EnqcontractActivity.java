/*
 * Shows a read-only summary of one contract, chosen by the "contractno" intent extra. onCreate
 * reads connection settings from preferences into gConfig, binds the layout's text views and then
 * calls LoadConfig. LoadConfig sends five SQL selects through WebService and writes each result
 * into the views. Later queries take their keys from text the first query wrote into the chassis
 * and contract views, so their order matters. Tapping the guarantor's mobile number asks for
 * confirmation and then dials it through phoneCall.
 */
package com.jalrenex.billingmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnqcontractActivity extends AppCompatActivity {

    public ImageButton cmd_exit;
    public ImageButton cmd_save;
    public TextView contractno;
    public TextView contractdate;
    public TextView hploannet;
    public TextView hp_paidamount;
    public TextView hp_balanceamt;
    public TextView int_balance;
    public TextView last_paiddate;
    public TextView regisno;
    public TextView policyno;
    public TextView policydate;
    public TextView garanteeName;
    public TextView garanteeMobile;
    public TextView chassisno;
    public TextView Arname;
    public TextView garantaddress;
    public TextView araddress;
    public TextView colorcode;
    public TextView submodel;
    public TextView followupdtl;
    public TextView regexp;
    public TextView referName;
    public TextView referaddress;
    public SharedPreferences sharedLogin;
    public SharedPreferences shareConfig;

    public String gloginstatus = "";
    public String gsauser = "";
    public String gusername = "";
    public String gsql = "";
    public String gdbusername = "";
    public String gdbpassword = "";
    public String gwebhosting = "";
    public String ghostName = "";
    public String gdbname = "";
    public String gLicenseno = "";
    public String gcontractno = "";

    /**
     * Connection settings handed to every WebService.Execute call; filled once in onCreate, so
     * later reassignment of the g-fields does not change what is sent.
     */
    public HashMap<String, String> gConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Relaxing the thread policy lets LoadConfig's synchronous web calls run on the UI thread,
        // where Android would otherwise throw NetworkOnMainThreadException; it must be set before
        // LoadConfig runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enqcontract);
        // BillLogin holds the session values and BillConfig the database connection settings; each
        // getString falls back to its built-in default when the key is absent.
        sharedLogin = getSharedPreferences("BillLogin", MODE_PRIVATE);
        shareConfig = getSharedPreferences("BillConfig", MODE_PRIVATE);
        gloginstatus = sharedLogin.getString("loginstatus", "N");
        ghostName = shareConfig.getString("dbhostname","http://www.pgserver.example");
        gdbname = shareConfig.getString("dbname","MotorDemo");
        gdbusername = shareConfig.getString("dbusername","sa");
        gdbpassword = shareConfig.getString("dbpassword","YOUR_DB_PASSWORD");
        gwebhosting = shareConfig.getString("dbwebhosting","http://www.pgserver.example/pgConnect.php");
        gsauser = shareConfig.getString("dbsauser","YOUR_SA_USER");
        gsql = shareConfig.getString("dbsql","");
        gusername = sharedLogin.getString("username", "sa");
        gConfig = new HashMap<String, String>();
        gConfig.put("DBhostname", ghostName);
        gConfig.put("DBname", gdbname);
        gConfig.put("DBusername", gdbusername);
        gConfig.put("DBpassword", gdbpassword);
        gConfig.put("DBlicenseno", gLicenseno);
        // Load xml
        cmd_exit = (ImageButton) findViewById(R.id.cmd_iexit);
        contractno = (TextView) findViewById(R.id.contractno);
        Arname = (TextView) findViewById(R.id.Arname);
        contractdate = (TextView) findViewById(R.id.contractdate);
        hploannet = (TextView) findViewById(R.id.hploannet);
        hp_paidamount = (TextView) findViewById(R.id.hp_paidamount);
        hp_balanceamt = (TextView) findViewById(R.id.hp_balanceamt);
        int_balance = (TextView) findViewById(R.id.int_balance);
        last_paiddate = (TextView) findViewById(R.id.last_paiddate);
        garanteeName = (TextView) findViewById(R.id.garanteeName);
        garanteeMobile = (TextView) findViewById(R.id.garanteeMobile);
        regisno = (TextView) findViewById(R.id.regisno);
        regexp = (TextView) findViewById(R.id.regexp);
        policyno = (TextView) findViewById(R.id.policyno);
        policydate = (TextView) findViewById(R.id.policydate);
        chassisno = (TextView) findViewById(R.id.chassisno);
        colorcode = (TextView) findViewById(R.id.colorcode);
        submodel = (TextView) findViewById(R.id.submodel);
        araddress = (TextView) findViewById(R.id.araddress);
        garantaddress = (TextView) findViewById(R.id.garantaddress);
        referName = (TextView) findViewById(R.id.referName);
        referaddress = (TextView) findViewById(R.id.referaddress);
        followupdtl = (TextView) findViewById(R.id.followupdtl);
        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The dialog is built on every tap but shown only when the number is non-empty, so tapping
        // an empty view does nothing; confirming dials whatever text the view holds at that
        // moment.
        garanteeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb=new AlertDialog.Builder(EnqcontractActivity.this);
                adb.setTitle("โทรออก " + garanteeMobile.getText().toString() + " ?");
                adb.setNegativeButton("ไม่",null);
                adb.setPositiveButton("ตกลง", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        phoneCall(garanteeMobile.getText().toString());
                    }});
                if (!garanteeMobile.getText().toString().equals("")) {
                    adb.show();
                }
            }
        });

        // The launching intent must carry a "contractno" extra: getStringExtra returns null when
        // it is absent, and the toString call then throws, ending onCreate before LoadConfig runs.
        gcontractno = getIntent().getStringExtra("contractno").toString();
        LoadConfig();
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil; null becomes an empty string, so a missing value still
        // yields a valid literal.
        return value == null ? "" : value.replace("'", "''");
    }

    public void LoadConfig() {
        //-- Load contract information
        String sql;
        String data;
        String customercode = "";
        // Escaped once here and reused in every guarantor subquery and in the final where clause.
        String contract = escapeSql(gcontractno);

        // One tblhpcontract row plus correlated subqueries: the customer's name and address come
        // from the contract's customercode, and the guarantor's name, address and mobile come from
        // the tblrequestgurantee row with seqno 1 whose requestno equals the contract number; each
        // subquery keeps only its first match.
        sql = "select contractno,toscreendate(contractdate) as contractdate,hploannet,hp_paidamount,hp_intbalamount,customercode,";
        // The balance is computed in SQL, e.g. a 100000 loan with 35000 paid gives 65000, shown
        // after formatting as 65,000.00.
        sql = sql + "(hploannet-hp_paidamount) as hpbalance,";
        sql = sql + "toscreendate(hp_lastpaiddate) as hp_lastpaiddate,chassisno ,";
        sql = sql + "(select prefix||arname||' '||lname from tblcustomer where customercode = tblhpcontract.customercode limit 1)  as arname, ";
        sql = sql + "(select prefix||arname||' '||lname from tblcustomer where customercode in (select gidcard from tblrequestgurantee where requestno = '";
        sql = sql + contract + "' and seqno = 1) limit 1) as gname, ";
        sql = sql + "(select addressi||' '||addressii||' '||addressiii from hlp_customer where customercode = tblhpcontract.customercode limit 1)  as araddress, ";
        sql = sql + "(select addressi||' '||addressii||' '||addressiii from hlp_customer where customercode in (select gidcard from tblrequestgurantee where requestno = '";
        sql = sql + contract + "' and seqno = 1) limit 1) as gaddress, ";
        sql = sql + "(select mobileno from tblcustomer where customercode in (select gidcard from tblrequestgurantee where requestno = '";
        sql = sql + contract + "' and seqno = 1)limit 1 ) as gmobile ";
        sql = sql + " from tblhpcontract where contractno = '" + contract + "';";

        WebService webservice = new WebService();
        try {
            // The reply is compared with the literal text "null" to detect no rows; anything else
            // is parsed as a JSON array of row objects.
            data = webservice.Execute(gwebhosting, gConfig, "select", sql);
            if (data.toString().equals("null")) {
                Toast.makeText(getApplicationContext(), " ไม่พบข้อมูล ...", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray Rs = new JSONArray(data);
                // If several rows come back, each one overwrites the same views, so the last row
                // is what stays on screen.
                for (int irows = 0; irows < Rs.length(); irows++) {
                    JSONObject rows = Rs.getJSONObject(irows);
                    contractno.setText(rows.getString("contractno"));
                    Arname.setText(rows.getString("arname"));
                    contractdate.setText(rows.getString("contractdate"));
                    hploannet.setText(ToDoubleformat(rows.getString("hploannet")));
                    hp_paidamount.setText(ToDoubleformat(rows.getString("hp_paidamount")));
                    hp_balanceamt.setText(ToDoubleformat(rows.getString("hpbalance")));
                    int_balance.setText(ToDoubleformat(rows.getString("hp_intbalamount")));
                    last_paiddate.setText(rows.getString("hp_lastpaiddate"));
                    garanteeName.setText(rows.getString("gname"));
                    garanteeMobile.setText(rows.getString("gmobile"));
                    araddress.setText(rows.getString("araddress"));
                    garantaddress.setText(rows.getString("gaddress"));
                    chassisno.setText(rows.getString("chassisno"));
                    // Kept in a local for the reference query at the end; it stays empty if this
                    // query fails or returns no rows.
                    customercode = rows.getString("customercode");
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Keyed on the chassis text written by the first query; if that query failed, the view
        // keeps whatever it held before and the lookup uses that.
        sql = "select submodel,colorcode, regisno ,toscreendate(nextregist) as nextregist from tblstockitem where chassisno = '" + escapeSql(chassisno.getText().toString()) + "';";
        try {
            data = webservice.Execute(gwebhosting, gConfig, "select", sql);
            // Unlike the first query, an empty result here is skipped silently without a toast.
            if (!data.toString().equals("null")) {
                JSONArray Rs = new JSONArray(data);
                for (int irows = 0; irows < Rs.length(); irows++) {
                    JSONObject rows = Rs.getJSONObject(irows);
                    submodel.setText(rows.getString("submodel"));
                    colorcode.setText(rows.getString("colorcode"));
                    regisno.setText(rows.getString("regisno"));
                    regexp.setText(rows.getString("nextregist"));
                }
            }
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Ordering by expiry descending with limit 1 picks the policy with the latest expiry for
        // this chassis.
        sql = "select policyno,toscreendate(policyexpari) as expdate  from tblpolicyno3 where chassisno = '" + escapeSql(chassisno.getText().toString()) +
                "' order by policyexpari desc limit 1";
        try {
            data = webservice.Execute(gwebhosting, gConfig, "select", sql);
            if (!data.toString().equals("null")) {
                JSONArray Rs = new JSONArray(data);
                for (int irows = 0; irows < Rs.length(); irows++) {
                    JSONObject rows = Rs.getJSONObject(irows);
                    policyno.setText(rows.getString("policyno"));
                    policydate.setText(rows.getString("expdate"));
                }
            }
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Reads the contract number back from the view rather than from gcontractno, so it uses
        // the value the server returned; the newest follow-up is shown as its entry date and memo
        // joined by " - ".
        sql = "select toscreendate(entrydate)||' - '||memo as memo from tblfollowup where contractno = '" + escapeSql(contractno.getText().toString())
                + "' order by entrydate desc limit 1";
        try {
            data = webservice.Execute(gwebhosting, gConfig, "select", sql);
            if (!data.toString().equals("null")) {
                JSONArray Rs = new JSONArray(data);
                for (int irows = 0; irows < Rs.length(); irows++) {
                    JSONObject rows = Rs.getJSONObject(irows);
                    followupdtl.setText(rows.getString("memo"));
                }
            }
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Uses the customer code captured by the first query to fetch one reference person's name
        // and address.
        sql = "select contractor, addressi||' '||addressii||' '||addressiii as  referaddress from hlp_reference where customercode = '" + escapeSql(customercode) + "' limit 1";
        try {
            data = webservice.Execute(gwebhosting, gConfig, "select", sql);
            if (!data.toString().equals("null")) {
                JSONArray Rs = new JSONArray(data);
                for (int irows = 0; irows < Rs.length(); irows++) {
                    JSONObject rows = Rs.getJSONObject(irows);
                    referName.setText(rows.getString("contractor"));
                    referaddress.setText(rows.getString("referaddress"));
                }
            }
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    public void phoneCall(String phoneNumber){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        // requestPermissions only starts the system prompt and returns at once, so startActivity
        // below runs before the user answers; if the permission is still missing it throws
        // SecurityException, which is caught and reported with a toast.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE}, 1);
        }try {
            startActivity(callIntent);
        }catch (SecurityException e) {
            Toast.makeText(getApplicationContext(),"ไม่มีสิทธิ์ โทรออก ...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Strips thousands separators, parses the text as a Double and formats it with grouping and
     * exactly two decimals, e.g. "1234567.891" gives "1,234,567.89" and "5" gives "5.00";
     * non-numeric text throws NumberFormatException and null throws NullPointerException, both
     * left to the caller.
     */
    public String ToDoubleformat(String samt) {
        Double amt = Double.valueOf(samt.replace(",","") );
        DecimalFormat formatter = new DecimalFormat("##,##0.00");
        String formattedPrice = formatter.format(amt);
        return formattedPrice;
    }

    /**
     * Does not call super, so the back key only shows a toast and the screen can be left only
     * through the exit button, which calls finish.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext()," คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ",Toast.LENGTH_SHORT).show();
    }
}
