/*
 * Shows one contract's page in an embedded browser, with a button that closes the screen. onCreate
 * takes the contract number from the launching intent and the base address and database name from
 * the "BillConfig" preferences, then builds the page address from them and loads it.
 */
package com.jalrenex.billingmobile;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

public class WebviewActivity extends AppCompatActivity {
    public SharedPreferences shareConfig;
    public String gdbwebcontract;
    public String gWebReport;
    public WebView webView;
    ProgressBar progressbar;
    public TextView arname;
    public String contractno;
    public Button cmd_mapexit;
    public HashMap<String, String> gConfig;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Allowing every operation keeps StrictMode from throwing when work such as network access
        // runs on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        shareConfig = getSharedPreferences("BillConfig", MODE_PRIVATE);

        contractno = getIntent().getStringExtra("contractno");
        // A stored value wins, and the literal default applies only when the key was never saved.
        gdbwebcontract= shareConfig.getString("dbwebcontract", "http://www.billing-vendor.example").toString();
        gWebReport = shareConfig.getString("dbwebreport", "http://www.billing-vendor.example/Formspdf/");
        progressbar= (ProgressBar)findViewById(R.id.progressbar);

        // Collects the database connection settings from the same preferences, using the defaults
        // for any missing key.
        gConfig =  new HashMap<>();
        gConfig.put("DBhostname", shareConfig.getString("dbhostname", "http://www.billing-vendor.example"));
        gConfig.put("DBname", shareConfig.getString("dbname", "MotorDemo"));
        gConfig.put("DBusername", shareConfig.getString("dbusername", "sa"));
        gConfig.put("DBpassword", shareConfig.getString("dbpassword", "DB_PASSWORD_PLACEHOLDER"));
        gConfig.put("DBlicenseno", shareConfig.getString("dblicenseno", "Free"));
        cmd_mapexit = (Button)findViewById(R.id.cmd_mapexit);

        String dbname = shareConfig.getString("dbname", "MotorDemo");
        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // The contract number follows the base directly with no separator, and a missing extra
        // becomes the text "null". For contract 42 in MotorDemo, the address ends
        // "42&p_dbname=MotorDemo".
        webView.loadUrl(gdbwebcontract+contractno + "&p_dbname=" +dbname);

        cmd_mapexit.setOnClickListener( new Button.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // Closing the activity returns to the screen that launched it.
                finish();

            }
        });

    }

}
