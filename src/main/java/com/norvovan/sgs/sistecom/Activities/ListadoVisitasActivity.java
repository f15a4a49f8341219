/*
 * Shows one day's scheduled visits as plain-text rows, and loads more pages from the web service
 * as the user scrolls to the end. onCreate picks the day (today, or the visit day passed in the
 * intent), fetches the first page and wires the list, the swipe detector, the scroll listener and
 * the date picker. updateListView appends the next page of the same day after a delay.
 * renewListView clears the list and reloads when a swipe or the date picker changes the day. All
 * these paths share anio, mes, dia, cursor and the servicios list behind the adapter, and each
 * batch moves cursor to the last row received. Tapping a row reads the branch, subscriber and
 * service numbers back out of its text and opens FacturaDatosActivity with them.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovan.sgs.sistecom.Beans.ListadoVisitaProgramada;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.Utilities.DateAgo;
import com.norvovan.sgs.sistecom.Utilities.SwipeDetector;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Implements OnDateSetListener so the picker opened by the floating button hands the chosen date
 * back to onDateSet.
 */
public class ListadoVisitasActivity extends ListActivity  implements DatePickerDialog.OnDateSetListener {
    //Muestra el listado de visitas programadas, no hay opcion para buscar por area

    private RelativeLayout bottomLayout;
    private ListView lista;
    ArrayAdapter<String> adapter;
    /**
     * df formats the last payment date and dfH the visit time; onCreate sets both to GMT-6 before
     * any row is built.
     */
    DateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
    DateFormat dfH = new SimpleDateFormat("hh:mm a");

    /**
     * Always prints two decimals with grouping, so 1234.5 shows as 1,234.50 under a locale that
     * groups with commas and uses a dot for decimals.
     */
    DecimalFormat fm = new DecimalFormat("#,##0.00");
    /**
     * The day whose visits are requested; GMT-6 keeps its fields in step with the titles built in
     * getTituloDia.
     */
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT-6"));
    /**
     * anio, mes and dia hold the selected day as Calendar fields (mes 0-based); they are copied
     * into cal before every fetch and changed by swipes and the date picker.
     */
    int anio = 0;
    int mes = 0;
    int dia = 0;
    TextView txt_dia;

    /**
     * Empty asks for the first page of the day; after each batch it holds the cursor string of the
     * last visit received, so the next request continues after it.
     */
    String cursor = "";
    EndpointsGoogle ee = new EndpointsGoogle();
    /**
     * Row texts backing the adapter; they are changed in place and the adapter is then notified.
     */
    ArrayList<String> servicios = new ArrayList<>();
    List<ListadoVisitaProgramada> lista_visitas = new ArrayList<>();

    /**
     * Used only to open the date picker on the current date.
     */
    private int day;
    private int month;
    private int year;
    FloatingActionButton fab;

    String usuario;
    String password;
    Button btn_dia_pago;
    Button btn_ultimo_cobro;

    /**
     * Set on a touch scroll and cleared when a load starts, so reaching the end again without a
     * new touch does not start a second load.
     */
    boolean userScrolled = false;
    int mVisibleThreshold = 5;
    int mCurrentPage = 0;
    int mPreviousTotal = 0;
    /**
     * mLoading and mLastPage gate onScroll: no load while one is pending, and none after an empty
     * page.
     */
    boolean mLoading = false;
    boolean mLastPage = false;

    SwipeDetector swipeDetector;

    // Pending page loads; removed when the activity is destroyed.
    Handler handler = new Handler();

    private boolean moreData = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_diario);

        //Leo la información del usuario desde el SharedPreferences.
        SharedPreferences InfoDeUsuario = getSharedPreferences(
                "InfoDeUsuario", Context.MODE_PRIVATE);
        // Both default to empty when nothing is stored, and they are sent with every web service
        // request.
        usuario = InfoDeUsuario.getString("usuario", "");
        password = InfoDeUsuario.getString("contrasenia", "");
        Bundle extras = null;
        extras = getIntent().getExtras();

        // Starts from the current time, so without a visit extra the list opens on today.
        cal.setTime(new Date());
        // Opened from a visit's notification, the list starts on the visit's day (GMT-6, as
        // MyAppsNotificationManager writes it).
        if (extras != null && extras.getString("proximaVisita") != null) {
            DateFormat dateFormatGMT = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            dateFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT-6"));
            try {
                // If parsing fails, cal keeps the current time and the list opens on today.
                cal.setTime(dateFormatGMT.parse(extras.getString("proximaVisita")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The day fields must be set before getTituloDia runs, because it reads them.
        anio = cal.get(Calendar.YEAR);
        mes = cal.get(Calendar.MONTH);
        dia = cal.get(Calendar.DAY_OF_MONTH);

        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        dfH.setTimeZone(TimeZone.getTimeZone("GMT-6"));

        txt_dia = findViewById(R.id.txt_dia);
        txt_dia.setText(getTituloDia());

        bottomLayout = findViewById(R.id.loadItemsLayout_listView);
        lista = findViewById(android.R.id.list);
        // The first page is fetched here, in onCreate, with the empty cursor.
        lista_visitas = ee.mGetListadoVisitasProgramadas(this, getResources().getString(R.string.empresa_id), usuario, password, cal.getTime(), cursor);
        if(lista_visitas.isEmpty()){
            // An empty day shows a single message row; mLastPage stops scroll loading, and tapping
            // the row opens nothing because it has no number lines.
            servicios.add("\n\n\nNo se encontraron visitas para este día...\n\n\n");
            mLastPage = true;
        }else {
            for (int i = 0; i < lista_visitas.size(); i++) {

                // Each line is "Label: number - text"; the item click listener parses the
                // Sucursal, Abonado and Servicio lines back, so changing those labels or the " - "
                // separator breaks navigation.
                String x = " \nSucursal: " + Long.toString(lista_visitas.get(i).getSucursal()) + " - " + lista_visitas.get(i).getSucursalEstablecimiento() +
                        "\nÁrea: " + Long.toString(lista_visitas.get(i).getArea()) + " - " + lista_visitas.get(i).getAreaDescripcion() +
                        "\nSub-área: " + Long.toString(lista_visitas.get(i).getAreaSub()) + " - " + lista_visitas.get(i).getAreaSubDescripcion() +
                        "\nAbonado: " + Long.toString(lista_visitas.get(i).getAbonado()) + " - " + lista_visitas.get(i).getNombre() +
                        "\nServicio: " + Long.toString(lista_visitas.get(i).getServicio()) + " - " + lista_visitas.get(i).getDireccion() +
                        "\nSaldo: Q." + fm.format(lista_visitas.get(i).getSaldo()) + " - " + lista_visitas.get(i).getSaldoDescripcion();


                // Last payment, comment and visit time are added only when present, so rows can
                // differ in line count.
                if (lista_visitas.get(i).getUltimoPago() != null){
                    x += "\nÚltimo pago: " + DateAgo.getAgo(lista_visitas.get(i).getUltimoPago()) + " (" + df.format(lista_visitas.get(i).getUltimoPago()) + ")";
                }

                if (lista_visitas.get(i).getComentario() != null) {
                    if(!lista_visitas.get(i).getComentario().isEmpty()) {
                        x += "\nComentario: " + lista_visitas.get(i).getComentario();
                    }
                }


                if (lista_visitas.get(i).getProximaVisita() != null) {
                    x += "\nVisita: " + dfH.format(lista_visitas.get(i).getProximaVisita());
                }

                x += "\n ";
                servicios.add(x);

                // Overwritten on each row, so after the loop it holds the last visit's cursor.
                cursor = lista_visitas.get(i).getCursorString();
            }
        }
        swipeDetector = new SwipeDetector();
        // The detector is the list's touch listener so the click listener can tell a swipe from a
        // tap on the same row.
        lista.setOnTouchListener(swipeDetector);

        lista.setOnItemClickListener(mItemClickListener);

        // The adapter shows servicios directly, so later adds and clears only need a notify.
        adapter = new ArrayAdapter<String>(getListView().getContext(), android.R.layout.simple_list_item_1, servicios);
        getListView().setAdapter(adapter);
        adapter.notifyDataSetChanged();

        lista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a finger-driven scroll arms loading.
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                    userScrolled = true;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The end is reached when the first visible index plus the visible count equals
                // the total, e.g. rows 7 to 9 visible of 10 gives 7 + 3 = 10.
                if (userScrolled && firstVisibleItem + visibleItemCount == totalItemCount && !mLoading && !mLastPage) {
                    userScrolled = false;
                    updateListView();
                }

            }
        });

        fab = findViewById(R.id.fab);

        // Opens a picker on today's date; the choice arrives in onDateSet.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            // open datepicker dialog.
            // set date picker for current date
                DatePickerDialog dialog = new DatePickerDialog(ListadoVisitasActivity.this, ListadoVisitasActivity.this, year, month, day);
                dialog.show();
            }
        });

        btn_dia_pago = findViewById(R.id.btn_dia_pago);
        btn_ultimo_cobro = findViewById(R.id.btn_ultimo_cobro);

        // The layout is shared with other listings; these two buttons have no use here.
        btn_dia_pago.setVisibility(View.GONE);
        btn_ultimo_cobro.setVisibility(View.GONE);

    }


    /**
     * Appends the next page of the current day after a 20-second delay, showing the loading layout
     * until it ends.
     */
    private void updateListView(){
        // Blocks another load while this one waits for its delay.
        mLoading = true;
        bottomLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoading = true;
                // cal.set changes only year, month and day, so the time of day already in cal is
                // kept.
                cal.set(anio, mes, dia);
                lista_visitas = ee.mGetListadoVisitasProgramadas(ListadoVisitasActivity.this, getResources().getString(R.string.empresa_id), usuario, password, cal.getTime(), cursor);
                // An empty page adds an end message and sets mLastPage, so scrolling no longer
                // loads.
                if (lista_visitas.isEmpty()) {
                    servicios.add("\n\n\nNo se encontraron más visitas...\n\n\n");
                    mLastPage = true;


                } else {
                    for (int i = 0; i < lista_visitas.size(); i++) {

                        String x = " \nSucursal: " + Long.toString(lista_visitas.get(i).getSucursal()) + " - " + lista_visitas.get(i).getSucursalEstablecimiento() +
                                "\nÁrea: " + Long.toString(lista_visitas.get(i).getArea()) + " - " + lista_visitas.get(i).getAreaDescripcion() +
                                "\nSub-área: " + Long.toString(lista_visitas.get(i).getAreaSub()) + " - " + lista_visitas.get(i).getAreaSubDescripcion() +
                                "\nAbonado: " + Long.toString(lista_visitas.get(i).getAbonado()) + " - " + lista_visitas.get(i).getNombre() +
                                "\nServicio: " + Long.toString(lista_visitas.get(i).getServicio()) + " - " + lista_visitas.get(i).getDireccion() +
                                "\nSaldo: Q." + fm.format(lista_visitas.get(i).getSaldo()) + " - " + lista_visitas.get(i).getSaldoDescripcion();


                        if (lista_visitas.get(i).getUltimoPago() != null){
                            x += "\nÚltimo pago: " + DateAgo.getAgo(lista_visitas.get(i).getUltimoPago()) + " (" + df.format(lista_visitas.get(i).getUltimoPago()) + ")";
                        }

                        if (lista_visitas.get(i).getComentario() != null) {
                            if(!lista_visitas.get(i).getComentario().isEmpty()) {
                                x += "\nComentario: " + lista_visitas.get(i).getComentario();
                            }
                        }

                        if (lista_visitas.get(i).getProximaVisita() != null) {
                            x += "\nVisita: " + dfH.format(lista_visitas.get(i).getProximaVisita());
                        }

                        x += "\n ";

                        servicios.add(x);

                        cursor = lista_visitas.get(i).getCursorString();

                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();

                // Clearing mLoading last lets onScroll start the next load only after this page is
                // in the list.
                Toast.makeText(getApplicationContext(), "Listado actualizado.", Toast.LENGTH_SHORT).show();
                bottomLayout.setVisibility(View.GONE);
                mLoading = false;
            }

        }, 20000);
    }

    /**
     * Restarts the list for a newly selected day and loads its first page after 5 seconds.
     */
    private void renewListView(){
        bottomLayout.setVisibility(View.VISIBLE);
        // An empty cursor makes the fetch start at the first page of the new day, and the flags
        // are reset so scroll loading works again even if the previous day reached its end.
        cursor = "";
        mLoading = false;
        mLastPage = false;
        txt_dia.setText(getTituloDia());
        // Rows are cleared now, so the previous day's visits are not shown during the wait.
        servicios.clear();
        adapter.notifyDataSetChanged();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoading = true;
                cal.set(anio, mes, dia);
                lista_visitas = ee.mGetListadoVisitasProgramadas(ListadoVisitasActivity.this, getResources().getString(R.string.empresa_id), usuario, password, cal.getTime(), cursor);
                if (lista_visitas.isEmpty()) {
                    servicios.add("\n\n\nNo se encontraron más visitas...\n\n\n");
                    mLastPage = true;


                } else {
                    for (int i = 0; i < lista_visitas.size(); i++) {

                        String x = " \nSucursal: " + Long.toString(lista_visitas.get(i).getSucursal()) + " - " + lista_visitas.get(i).getSucursalEstablecimiento() +
                                "\nÁrea: " + Long.toString(lista_visitas.get(i).getArea()) + " - " + lista_visitas.get(i).getAreaDescripcion() +
                                "\nSub-área: " + Long.toString(lista_visitas.get(i).getAreaSub()) + " - " + lista_visitas.get(i).getAreaSubDescripcion() +
                                "\nAbonado: " + Long.toString(lista_visitas.get(i).getAbonado()) + " - " + lista_visitas.get(i).getNombre() +
                                "\nServicio: " + Long.toString(lista_visitas.get(i).getServicio()) + " - " + lista_visitas.get(i).getDireccion() +
                                "\nSaldo: Q." + fm.format(lista_visitas.get(i).getSaldo()) + " - " + lista_visitas.get(i).getSaldoDescripcion();


                        if (lista_visitas.get(i).getUltimoPago() != null){
                            x += "\nÚltimo pago: " + DateAgo.getAgo(lista_visitas.get(i).getUltimoPago()) + " (" + df.format(lista_visitas.get(i).getUltimoPago()).replace("00:00:00", "").trim() + ")";
                        }

                        if (lista_visitas.get(i).getComentario() != null) {
                            if(!lista_visitas.get(i).getComentario().isEmpty()) {
                                x += "\nComentario: " + lista_visitas.get(i).getComentario();
                            }
                        }

                        if (lista_visitas.get(i).getProximaVisita() != null) {
                            x += "\nVisita: " + dfH.format(lista_visitas.get(i).getProximaVisita());
                        }

                        x += "\n ";

                        servicios.add(x);

                        cursor = lista_visitas.get(i).getCursorString();

                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();

                Toast.makeText(getApplicationContext(), "Listado actualizado.", Toast.LENGTH_SHORT).show();
                bottomLayout.setVisibility(View.GONE);
                mLoading = false;
            }

        }, 5000);   //5 seconds
    }

    /**
     * Builds the header for anio/mes/dia, naming it relative to today when it falls within two
     * days either side.
     */
    private String getTituloDia(){
        //HOY: Lunes 6
        //Ayer: Domingo 5
        //Anteayer:" + nombre de día
        //Pasado: " + nombre de día
        //Mañana: " + nombre de día
        //si no entra en esos días : nombre de día + dia del mes
        String[] dias = {"Domingo","Lunes","Martes","Miércoles","Jueves","Viernes","Sábado"};

        // Midnight today in GMT-6, so Date.equals below matches only on the same calendar day.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT-6"));
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        Date today = date.getTime();
        date.add(Calendar.DATE, -1);
        Date yesterday = date.getTime();
        date.add(Calendar.DATE, -1);
        Date dayBefore = date.getTime();

        // From two days back, adding 3 lands on tomorrow, and one more day gives the day after.
        date.add(Calendar.DATE, 3);
        Date tomorrow = date.getTime();
        date.add(Calendar.DATE, 1);
        Date dayAfter = date.getTime();

        date.getTimeInMillis();

        String titulo = "";
        try {
            // Time fields stay at zero from above, so fecha is midnight of the selected day and
            // compares exactly with the five reference dates.
            date.set(Calendar.YEAR, anio);
            date.set(Calendar.MONTH, mes);
            date.set(Calendar.DAY_OF_MONTH, dia);
            // With leniency off, getTime throws on an invalid field combination instead of rolling
            // over, and the catch below gives the fallback title.
            date.setLenient(false);
            date.getTime();
            Date fecha = date.getTime();
            if (fecha.equals(today)){
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes dias; a selected
                // Monday the 6th that is today gives "Hoy: Lunes 6".
                titulo = "Hoy: " + dias[date.get(Calendar.DAY_OF_WEEK) -1] + " " + Integer.toString(dia);
            }else if (fecha.equals(yesterday)){
                titulo = "Ayer: " + dias[date.get(Calendar.DAY_OF_WEEK) -1] + " " + Integer.toString(dia);
            }else if (fecha.equals(dayBefore)){
                titulo = "Anteayer: " + dias[date.get(Calendar.DAY_OF_WEEK) -1] + " " + Integer.toString(dia);
            }else if (fecha.equals(tomorrow)){
                titulo = "Mañana: " + dias[date.get(Calendar.DAY_OF_WEEK) -1] + " " + Integer.toString(dia);
            }else if (fecha.equals(dayAfter)){
                titulo = "Pasado: " + dias[date.get(Calendar.DAY_OF_WEEK) -1] + " " + Integer.toString(dia);
            }else {
                titulo = dias[date.get(Calendar.DAY_OF_WEEK) -1] + " " + Integer.toString(dia);
            }
        }catch(Exception e) {
            titulo = "Fin de mes: " + Integer.toString(dia);
        }
        return titulo;
    }

    /**
     * A swipe over a row moves the day; a plain tap opens the billing screen for that row's
     * service.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // The swipe check comes first and returns, so a swipe never opens the billing screen.
            if (swipeDetector.swipeDetected()) {
                // A right-to-left swipe moves forward one day; any other detected swipe moves back
                // one day.
                if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                    // The last day of the month goes to the 1st of the next one. For example, 30
                    // April goes to 1 May, and 31 December goes to 1 January of the next year. mes
                    // is 0-based like Calendar.MONTH, so 11 is December.
                    cal.set(anio, mes, 1);
                    if(dia == cal.getActualMaximum(Calendar.DAY_OF_MONTH)){
                        dia = 1;
                        if(mes == Calendar.DECEMBER){
                            mes = Calendar.JANUARY;
                            anio = anio + 1;
                        }else{
                            mes++;
                        }
                    }else{
                        dia++;
                    }
                    renewListView();
                } else{
                    // Going back from day 1 lands on the last day of the previous month. For
                    // example, 1 March becomes 28 or 29 February, and 1 January goes to 31 December
                    // of the previous year.
                    if(dia == 1){
                        if(mes == Calendar.JANUARY){
                            mes = Calendar.DECEMBER;
                            anio = anio - 1;
                        }else{
                            mes--;
                        }
                        cal.set(anio, mes, 1);
                        dia = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }else{
                        dia--;
                    }
                    renewListView();
                }
                return;
            }
            // Splits the row text into its lines and keeps the numbers of the three lines needed
            // to open the billing screen.
            String x = ((TextView) v).getText().toString();
            StringTokenizer st = new StringTokenizer(x, "\n", false);
            String data;
            long sucursal = 0;
            long abonado = 0;
            long servicio = 0;
            while (st.hasMoreTokens()) {
                data = st.nextToken();
                if(data.startsWith("Sucursal: ")){
                    // For "Sucursal: 12 - Centro" the substring runs from after the colon to just
                    // before the first hyphen, giving " 12", trimmed to 12.
                    sucursal = Long.parseLong(data.substring(data.indexOf(":") + 1, data.indexOf("-") - 1).trim());
                }
                if(data.startsWith("Abonado: ")){
                    abonado = Long.parseLong(data.substring(data.indexOf(":") + 1, data.indexOf("-") - 1).trim());
                }
                if(data.startsWith("Servicio: ")){
                    servicio = Long.parseLong(data.substring(data.indexOf(":") + 1, data.indexOf("-") - 1).trim());
                }
            }
            // Message rows have none of these lines, so their numbers stay 0 and nothing opens.
            if(sucursal != 0 && abonado != 0 && servicio != 0) {
                Intent i = new Intent(ListadoVisitasActivity.this, FacturaDatosActivity.class);
                i.putExtra("sucursal", sucursal);
                i.putExtra("abonado", abonado);
                i.putExtra("servicio", servicio);
                startActivity(i);
            }
        }
    };

    /**
     * The picker's month is 0-based like mes, so the values are stored as they come.
     */
    @Override
    public void onDateSet(DatePicker view, int sYear, int sMonth, int sDay) {
        anio = sYear;
        mes = sMonth;
        dia = sDay;

        renewListView();
    }

    @Override
    protected void onDestroy() {
        // Drops any page load still waiting, so it never runs against this activity once it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
