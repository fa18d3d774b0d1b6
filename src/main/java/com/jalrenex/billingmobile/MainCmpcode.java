/*
 * Company picker: each of the four buttons writes its own database name under dbname in
 * BillConfig, then opens MainActivity with the button's label as cmpname.
 */
package com.jalrenex.billingmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class MainCmpcode extends AppCompatActivity {
    public  Button cmd_ksn,cmd_amnat,cmd_yaso,cmd_ksnl;
    public SharedPreferences shareConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same BillConfig store from which Editaddress and Main2Picture later read dbname.
        shareConfig = getSharedPreferences("BillConfig", MODE_PRIVATE);
        setContentView(R.layout.activity_main_cmpcode);
        cmd_ksn = (Button)findViewById(R.id.Ksn);
        cmd_amnat = (Button)findViewById(R.id.Amnat);
        cmd_yaso = (Button)findViewById(R.id.Yaso);
        cmd_ksnl = (Button)findViewById(R.id.Ksnleasing);

        cmd_ksn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editconfig = shareConfig.edit();
                editconfig.putString("dbname","KSNDBMS");
                // commit writes synchronously, so dbname is already saved when MainActivity
                // starts.
                editconfig.commit();
                Main(cmd_ksn.getText().toString());
            }
        });

        cmd_amnat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editconfig = shareConfig.edit();
                editconfig.putString("dbname","AMNATDBMS");
                editconfig.commit();
                Main(cmd_amnat.getText().toString());
            }
        });

        cmd_yaso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editconfig = shareConfig.edit();
                editconfig.putString("dbname","YASODBMS");
                editconfig.commit();
                Main(cmd_yaso.getText().toString());
            }
        });

        cmd_ksnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editconfig = shareConfig.edit();
                editconfig.putString("dbname","KSNLEASING");
                editconfig.commit();
                Main(cmd_ksnl.getText().toString());
            }
        });

    }

    /**
     * cmpname carries only the visible label; the database choice travels through the preferences,
     * not through the intent.
     */
    public void Main(String cmpname){
        Intent iNewA = new Intent(getApplicationContext(),MainActivity.class);
        iNewA.putExtra("cmpname",cmpname);
        startActivity(iNewA);
    }
}
