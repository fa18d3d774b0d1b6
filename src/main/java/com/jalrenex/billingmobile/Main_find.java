/*
 * Activity that only inflates the main_find layout, binding no views and attaching no handlers.
 */
package com.jalrenex.billingmobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Main_find extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_find);
    }
}
