/*
 * Lets the user pick a Bluetooth device and returns it to the caller. Paired devices are listed at
 * start. The scan button starts discovery, and the broadcast receiver appends each device found
 * until discovery ends. Both paths go through agregar, which keeps the device list and the shown
 * rows in the same order, so a tapped row's position picks the right device for devolver.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lista los dispositivos Bluetooth emparejados y, al buscar, los que se encuentren cerca. Devuelve
 * el elegido con su nombre y su dirección MAC.
 */
public class DeviceListActivity extends AppCompatActivity {
    // Los mismos valores que PrinterListActivity: quienes llaman leen el resultado de las dos
    // pantallas con estas llaves.
    public static String EXTRA_DEVICE_NAME = "device_name";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    /**
     * Parallel to the rows of adapter: index i here is the device shown in row i.
     */
    private final ArrayList<BluetoothDevice> dispositivos = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        // Si el usuario regresa sin elegir, el resultado es cancelado
        setResult(Activity.RESULT_CANCELED);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lista = findViewById(R.id.paired_devices);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is valid in dispositivos because agregar adds to both lists together.
                devolver(dispositivos.get(position));
            }
        });

        Button btnBuscar = findViewById(R.id.button_scan);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so discovery is not started again while it runs; the receiver enables
                // it again when discovery finishes.
                v.setEnabled(false);
                mBtAdapter.startDiscovery();
            }
        });

        IntentFilter filtro = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Only these two actions reach mReceiver, which is why its else branch means discovery
        // finished.
        filtro.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filtro);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> emparejados = mBtAdapter.getBondedDevices();
        if (emparejados != null) {
            for (BluetoothDevice dispositivo : emparejados)
                agregar(dispositivo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any discovery still running and unregisters the receiver registered in onCreate.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    private void agregar(BluetoothDevice dispositivo) {
        // A device already listed, such as a paired one found again by the scan, is not added a
        // second time.
        if (dispositivos.contains(dispositivo))
            return;
        dispositivos.add(dispositivo);
        adapter.add(nombre(dispositivo) + "\n" + dispositivo.getAddress());
    }

    private static String nombre(BluetoothDevice dispositivo) {
        String nombre = dispositivo.getName();
        // A null or blank name, e.g. "  ", is replaced by the address, so such a device shows its
        // address on both lines of its row and returns it as the name.
        return nombre == null || nombre.trim().isEmpty() ? dispositivo.getAddress() : nombre;
    }

    private void devolver(BluetoothDevice dispositivo) {
        mBtAdapter.cancelDiscovery();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_NAME, nombre(dispositivo));
        intent.putExtra(EXTRA_DEVICE_ADDRESS, dispositivo.getAddress());
        // RESULT_OK with both extras replaces the RESULT_CANCELED set in onCreate.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                agregar(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else {
                findViewById(R.id.button_scan).setEnabled(true);
            }
        }
    };
}
