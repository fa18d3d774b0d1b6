/*
 * Change-password screen for the logged-in cashier. onCreate builds the database settings from
 * BillConfig, then takes the cashier's username from BillLogin, where MainLogin stored it.
 * SavePassword checks that both entries match and sends an update on tblcashier through
 * WebService. On a reply other than the text null it stores the new password and sets loginstatus
 * to N, so MainLogin shows its form on the next start instead of forwarding to MainActivity.
 */
package com.jalrenex.billingmobile;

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

public class MainPassword extends AppCompatActivity {

    public TextView PassWord;
    public TextView rePassWord;
    public LinearLayout layout_Buttom;
    public ImageButton cmd_exit;
    public ImageButton cmd_clear;
    public ImageButton cmd_save;

    public SharedPreferences sharedLogin;
    public SharedPreferences shareConfig;
    public String gloginstatus ;
    public HashMap<String,String> gConfig;
    public String gwebhosting = "";
    public String ghostName = "";
    public String gdbname = "";
    /**
     * These hold the database login from BillConfig until onCreate reuses both for the cashier's
     * own credentials from BillLogin.
     */
    public String gusername = "";
    public String gpassword = "";
    public String gLicenseno = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets SavePassword call WebService.Execute synchronously from a click listener without
        // StrictMode's main-thread checks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_password);

        sharedLogin = getSharedPreferences("BillLogin", MODE_PRIVATE);
        shareConfig = getSharedPreferences("BillConfig", MODE_PRIVATE);

        gloginstatus = sharedLogin.getString("loginstatus","N");

        PassWord = (TextView) findViewById(R.id.PassWord);
        rePassWord = (TextView) findViewById(R.id.rePassWord);

        ghostName = shareConfig.getString("dbhostname", "http://www.billing-host.example");
        gdbname   = shareConfig.getString("dbname", "MotorDemo");
        gusername = shareConfig.getString("dbusername", "sa");
        gpassword = shareConfig.getString("dbpassword", "<DB_PASSWORD>");
        gLicenseno= shareConfig.getString("dblicenseno", "FREE");
        gwebhosting = shareConfig.getString("dbwebhosting", "http://www.billing-host.example/pgConnect.php");

        // The map must be filled before gusername and gpassword are reassigned below, or the
        // cashier's credentials would replace the database ones.
        gConfig = new HashMap<String, String>();
        gConfig.put("DBhostname", ghostName);
        gConfig.put("DBname", gdbname);
        gConfig.put("DBusername", gusername);
        gConfig.put("DBpassword", gpassword);
        gConfig.put("DBlicenseno", gLicenseno);

        // Defaults to sa when BillLogin has no username; SavePassword puts this value in its where
        // clause.
        gusername = sharedLogin.getString("username","sa");
        gpassword = sharedLogin.getString("passwords","sa");

        layout_Buttom = (LinearLayout)findViewById(R.id.LayoutfollowTop);
        cmd_exit = (ImageButton)findViewById(R.id.cmd_exit);
        cmd_clear = (ImageButton)findViewById(R.id.cmd_clear);
        cmd_save = (ImageButton)findViewById(R.id.cmd_save);

        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cmd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    PassWord.setText("");
                    rePassWord.setText("");
            }
        });

        // The screen closes only after a successful save; a mismatch or failure leaves it open
        // with a toast.
        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SavePassword()){
                    finish();
                }
            }
        });
    }


    /**
     * Two empty fields compare equal and go through to the update; on a mismatch no request is
     * sent.
     */
    public Boolean SavePassword(){
        Boolean blnSaved ;
        if(PassWord.getText().toString().equals(rePassWord.getText().toString())){
            // Single quotes are doubled in both values: a new password p'1 is written into the
            // statement as 'p''1'.
            String sql = "update tblcashier set passwords = '" + PassWord.getText().toString().replace("'", "''") + "'";
            sql = sql + " where username = '" + gusername.replace("'", "''") + "';";
            try {
                WebService webservice = new WebService();
                String data = webservice.Execute(gwebhosting, gConfig, "execute", sql);
                // Only the text null counts as failure; any other reply, whatever it contains, is
                // taken as saved.
                if (data.toString().equals("null")) {
                    Toast.makeText(getApplicationContext(), " รหัสผ่านไม่ถูกต้อง  ", Toast.LENGTH_SHORT).show();
                    blnSaved = false;
                } else {
                    sharedLogin = getSharedPreferences("BillLogin", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedLogin.edit();
                    // Keeps the stored copy in step with the database. Setting loginstatus to N
                    // makes the next MainLogin start ask for credentials.
                    editor.putString("passwords", PassWord.getText().toString());
                    editor.putString("loginstatus", "N");
                    editor.apply();
                    // commit after apply makes the write synchronous before the screen finishes.
                    editor.commit();
                    blnSaved = true;
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                blnSaved = false;
            }
        }else{
            Toast.makeText(getApplicationContext(), "ปัญหา : รหัสผ่าน ไม่เท่ากัน ", Toast.LENGTH_SHORT).show();
            blnSaved = false;
        }
        return blnSaved;
    }

    /**
     * Back is swallowed with a toast; cmd_exit or a successful save closes the screen.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
    }
}
