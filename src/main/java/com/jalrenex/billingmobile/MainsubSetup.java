/*
 * Shows a setup menu of three buttons: one starts MainConfig, one starts Maineditconfig, and one
 * finishes this screen. Both started screens open on top of this one, so it is still there when
 * they close.
 */
package com.jalrenex.billingmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MainsubSetup extends AppCompatActivity {

    public Button cmd_setup,cmd_editconfig,cmd_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainsub_setup);

        cmd_setup = (Button)findViewById(R.id.cmd_sSetup);
        cmd_editconfig = (Button)findViewById(R.id.cmd_sEditConfig);
        cmd_exit = (Button)findViewById(R.id.cmd_sExit);


        cmd_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iNew = new Intent(getApplicationContext(),MainConfig.class);
                startActivity(iNew);
            }
        });

        cmd_editconfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iNew = new Intent(getApplicationContext(),Maineditconfig.class);
                startActivity(iNew);
            }
        });

        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });






    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves this menu and only cmd_exit finishes
        // it.
        Toast.makeText(this.getApplicationContext()," คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
    }
}
