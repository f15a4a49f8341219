/*
 * A menu of four buttons, each opening a listing screen. Two open ListadoDiarioActivity and differ
 * only in the porDiaPago extra, true or false. One opens ListadoAreasSubActivity and one opens
 * ListadoVisitasActivity.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.R;

public class ListadosMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_listados);
        setTitle("Listados");
        // Opens the daily listing with porDiaPago set to true.
        Button btn_dia_pago = findViewById(R.id.btn_dia_pago);
        btn_dia_pago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListadosMenuActivity.this, ListadoDiarioActivity.class);
                i.putExtra("porDiaPago", true);
                startActivity(i);
            }
        });

        // Opens the same daily listing with porDiaPago set to false.
        Button btn_ultimo_cobro = findViewById(R.id.btn_ultimo_cobro);
        btn_ultimo_cobro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListadosMenuActivity.this, ListadoDiarioActivity.class);
                i.putExtra("porDiaPago", false);
                startActivity(i);
            }
        });

        // The area screen is started with no extras.
        Button btn_por_area = findViewById(R.id.btn_por_area);
        btn_por_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListadosMenuActivity.this, ListadoAreasSubActivity.class);
                startActivity(i);
            }
        });

        Button btn_visita_programada = findViewById(R.id.btn_visita_programada);
        btn_visita_programada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No proximaVisita extra is passed, so the visits list opens on today.
                Intent i = new Intent(ListadosMenuActivity.this, ListadoVisitasActivity.class);
                i.putExtra("porDiaPago", false);
                startActivity(i);
            }
        });
    }
}
