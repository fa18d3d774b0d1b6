/*
 * Main menu: it shows the company label passed in by the launching intent, and each of its three
 * buttons opens one job screen. Every button goes through Open, which starts the target without
 * finishing this screen, so pressing back returns here.
 */
package com.jalrenex.billingmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    public TextView cmpname;
    public Button cmd_getjob,cmd_clearbill,cmd_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cmpname = (TextView)findViewById(R.id.cmpname);
        cmd_getjob = (Button)findViewById(R.id.cmd_getjob);
        cmd_clearbill = (Button)findViewById(R.id.cmd_clearbill);
        cmd_password = (Button)findViewById(R.id.cmd_password);

        // The label comes only from the cmpname extra. When the menu is opened without that extra,
        // as in ScreensTest.mainScreenOpensEachJob, getStringExtra gives null and the label stays
        // empty.
        cmpname.setText(getIntent().getStringExtra("cmpname"));

        cmd_getjob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open(Maingetjob.class);
            }
        });

        cmd_clearbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open(MainClearbill.class);
            }
        });

        cmd_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open(MainPassword.class);
            }
        });
    }

    /**
     * Starts the given activity class from the application context and passes no extras, so each
     * job screen has to find its own data.
     */
    public void Open(Class<?> screen){
        Intent iNew = new Intent(getApplicationContext(), screen);
        startActivity(iNew);
    }
}
