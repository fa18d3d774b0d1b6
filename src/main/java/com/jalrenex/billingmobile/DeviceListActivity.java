/*
 * Shows the phone's bonded Bluetooth devices and returns the address of the tapped one to the
 * calling screen, then closes. The same loop fills two collections: the adapter gets the display
 * text and addresses gets the bare address. Because both are filled in that order, a row position
 * indexes both of them.
 */
package com.jalrenex.billingmobile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class DeviceListActivity extends AppCompatActivity {
    /**
     * The caller reads the chosen address from the result intent under this key.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    public ListView pairedDevices;
    /**
     * Kept in the same order as the adapter rows, because onItemClick looks up the tapped position
     * here.
     */
    public ArrayList<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);

        ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // Each row shows the name and the address on two lines. A device with a null name
            // shows the text null, because of how Java joins strings.
            names.add(device.getName() + "\n" + device.getAddress());
            addresses.add(device.getAddress());
        }

        pairedDevices = (ListView)findViewById(R.id.paired_devices);
        pairedDevices.setAdapter(names);
        pairedDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                // RESULT_OK together with the address extra is what the caller receives. finish
                // then hands control back to the caller.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
