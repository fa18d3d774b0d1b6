/*
 * Shows the contract list layout and adds no behavior of its own.
 */
package com.jalrenex.billingmobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class contract_list extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list);
    }
}
