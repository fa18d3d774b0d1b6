/*
 * Login screen for the billing app. onCreate loads database settings from the BillConfig
 * preferences into fields and the gConfig map, then wires the buttons. LoginOK sends a select for
 * the typed cashier credentials through WebService. On a match it records the cashier and a Y
 * loginstatus in the BillLogin preferences, and MainActivity opens. MainPassword resets that flag
 * to N; while it stays Y, onCreate forwards straight to MainActivity. LoginOK reads gConfig and
 * gwebhosting, so it depends on onCreate having run.
 */
package com.jalrenex.billingmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;

public class MainLogin extends AppCompatActivity {

    public WebService webservice;
    /**
     * Database settings handed to WebService.Execute under the keys DBhostname, DBname,
     * DBusername, DBpassword and DBlicenseno.
     */
    public HashMap<String,String> gConfig;
    public TextView UserName;
    public TextView PassWord;
    public LinearLayout layout_Top;
    public ImageButton cmd_exit;
    public ImageButton cmd_clear;
    public ImageButton cmd_save;
    public SharedPreferences sharedLogin;
    public SharedPreferences shareConfig;

    public String gloginstatus ="";
    /**
     * Code that unlocks the setup screen when it is typed into the password field; it is read from
     * the dbsauser key.
     */
    public String gsauser = "";
    /**
     * Endpoint URL passed to Execute as a separate argument; it is not part of gConfig.
     */
    public String gwebhosting = "";
    public String ghostName = "";
    public String gdbname = "";
    public String gusername = "";
    public String gpassword = "";
    public String gLicenseno = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // permitAll lifts StrictMode's main-thread checks on API levels above Gingerbread, because
        // LoginOK runs WebService.Execute synchronously inside a click listener and waits for the
        // reply.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainlogin);

        sharedLogin = getSharedPreferences("BillLogin", MODE_PRIVATE);
        shareConfig = getSharedPreferences("BillConfig", MODE_PRIVATE);

        gloginstatus = sharedLogin.getString("loginstatus","N");


        UserName = (TextView) findViewById(R.id.UserName);
        PassWord = (TextView) findViewById(R.id.PassWord);


        // Each getString falls back to a built-in default when BillConfig lacks the key, as on a
        // fresh install.
        ghostName = shareConfig.getString("dbhostname", "http://www.billing-host.example");
        gdbname   = shareConfig.getString("dbname", "MotorDemo");
        gusername = shareConfig.getString("dbusername", "sa");
        gpassword = shareConfig.getString("dbpassword", "<DB_PASSWORD>");
        gLicenseno= shareConfig.getString("dblicenseno", "FREE");
        gwebhosting = shareConfig.getString("dbwebhosting", "http://www.billing-host.example/pgConnect.php");
        gsauser = shareConfig.getString("dbsauser", "<SETUP_CODE>");

        gConfig = new HashMap<String, String>();
        gConfig.put("DBhostname", ghostName);
        gConfig.put("DBname", gdbname);
        gConfig.put("DBusername", gusername);
        gConfig.put("DBpassword", gpassword);
        gConfig.put("DBlicenseno", gLicenseno);


        layout_Top = (LinearLayout)findViewById(R.id.LayoutTop);
        cmd_exit = (ImageButton)findViewById(R.id.cmd_iexit);
        cmd_clear = (ImageButton)findViewById(R.id.cmd_iclear);
        cmd_save = (ImageButton)findViewById(R.id.cmd_isave);


        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the header with the setup code typed in the password field opens the setup screen
        layout_Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact, case-sensitive comparison; a mismatch does nothing, so tapping the header
                // gives no feedback.
                if(PassWord.getText().toString().equals(gsauser)){
                    Intent iNew = new Intent(getApplicationContext(), MainsubSetup.class);
                    startActivity(iNew);
                }
            }
        });

        cmd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    UserName.setText("");
                    PassWord.setText("");
            }
        });

        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish after startActivity removes the login screen from the back stack.
                // On failure LoginOK has already shown a toast and the screen stays open.
                if(LoginOK()){
                    Intent iNew = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(iNew);
                    finish();
                }
            }
        });


        // With a stored Y the form is skipped: MainActivity starts and this screen finishes until
        // N is written.
        if (gloginstatus.equals("Y")){
                Intent iNewA = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(iNewA);
                finish();
        }

    }


    /**
     * Builds a select on tblcashier that matches both typed fields and sends it with the select
     * action. The literal reply null means wrong credentials; any other reply is parsed as a JSON
     * array and saved to BillLogin with the credentials. An exception anywhere, such as malformed
     * JSON, shows its message and returns false.
     */
    public Boolean LoginOK(){
        Boolean blnLogin ;
        // Single quotes are doubled to stay inside the SQL string literal: a typed ab'c is sent as
        // 'ab''c'.
        String sql = "select * from tblcashier where username ='" + UserName.getText().toString().replace("'", "''") + "'";
        sql = sql + " and passwords = '" + PassWord.getText().toString().replace("'", "''") + "';";
        try {
            webservice = new WebService();
            String data = webservice.Execute(gwebhosting, gConfig, "select", sql);
            // The text null, not a Java null reference, is taken as the no-match reply.
            if (data.toString().equals("null")) {
                Toast.makeText(getApplicationContext(), "  รหัสผู้ใช้งาน หรือ รหัสผ่านไม่ถูกต้อง  ", Toast.LENGTH_SHORT).show();
                blnLogin = false;
            } else {
                String usrfullname = "";
                JSONArray Rs = new JSONArray(data);
                // With several rows the last cashiername wins; an empty array leaves the full name
                // empty but still logs in.
                for (int irows = 0; irows < Rs.length(); irows++) {
                    usrfullname = Rs.getJSONObject(irows).getString("cashiername");
                }
                sharedLogin = getSharedPreferences("BillLogin", MODE_PRIVATE);
                SharedPreferences.Editor  editor = sharedLogin.edit();
                // MainPassword later reads username for its update and replaces passwords with the
                // new value.
                editor.putString("username", UserName.getText().toString());
                editor.putString("passwords", PassWord.getText().toString());
                editor.putString("fullname", usrfullname.toString());
                editor.putString("loginstatus", "Y");
                // apply queues an asynchronous write and commit then writes synchronously, so the
                // values are stored before MainActivity starts.
                editor.apply();
                editor.commit();
                blnLogin = true;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ปัญหา : "+ e.getMessage(), Toast.LENGTH_SHORT).show();
            blnLogin = false;
        }
        return blnLogin;
    }

    /**
     * Back shows a toast instead of leaving, so cmd_exit is the only button that closes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
    }
}
