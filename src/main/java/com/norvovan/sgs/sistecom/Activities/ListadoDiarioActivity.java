/*
 * Shows a paged list of services with a pending balance for a chosen day of the month, fetched
 * from the endpoint with the stored credentials and a mode flag. onCreate loads the first page
 * directly, renders each bean as a multi-line labelled string in an ArrayAdapter, and wires the
 * swipe, tap, scroll, mode-button and date-picker handlers. Swipes and the date picker change
 * anio, mes and dia and call renewListView, which clears the list and reloads from an empty cursor
 * after a delay. Reaching the bottom after a touch scroll calls updateListView, which appends the
 * next page from the saved cursor. These paths share the cursor, the loading and last-page flags
 * and the servicios list; a tap parses ids back out of the row text and opens
 * FacturaDatosActivity.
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

import com.norvovan.sgs.sistecom.Beans.ListadoServicioPendiente;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.Utilities.DateAgo;
import com.norvovan.sgs.sistecom.Utilities.SwipeDetector;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Holds the selected date in anio, mes and dia, the paging cursor and the current mode; the
 * ListActivity list is bound to servicios through adapter.
 */
public class ListadoDiarioActivity extends ListActivity implements DatePickerDialog.OnDateSetListener {

    private RelativeLayout bottomLayout;
    private ListView lista;
    FloatingActionButton fab;
    /**
     * These only seed the date picker; the date that drives the title and the queries lives in
     * anio, mes and dia.
     */
    private int year;
    private int month;
    private int day;

    String usuario, password;
    /**
     * Renders the last-payment date as day, abbreviated month and year; its time zone is set to
     * GMT-6 in onCreate so it agrees with cal.
     */
    DateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
    /**
     * Balance format with grouping and two decimals, so 1234.5 becomes 1,234.50; the separators
     * follow the default locale.
     */
    DecimalFormat fm = new DecimalFormat("#,##0.00");
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT-6"));

    /**
     * Selected date for the title; mes is zero-based like Calendar.MONTH. Only dia is sent to the
     * endpoint.
     */
    int anio = 0;
    int mes = 0;
    int dia = 0;
    /**
     * An empty value asks for the first page; otherwise it holds the cursor string of the last row
     * loaded, so the next request continues after it.
     */
    String cursor = "";
    EndpointsGoogle ee = new EndpointsGoogle();
    /**
     * servicios backs the adapter, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced; lista_servicios holds only the most recently fetched page.
     */
    ArrayList<String> servicios = new ArrayList<String>();
    List<ListadoServicioPendiente> lista_servicios = new ArrayList<ListadoServicioPendiente>();
    ArrayAdapter<String> adapter;

    Button btn_dia_pago;
    Button btn_ultimo_cobro;
    /**
     * Mode passed to the endpoint, read from the launching intent and toggled by buscarBoton; the
     * check icon on btn_dia_pago or btn_ultimo_cobro shows its state.
     */
    boolean porDiaPago = true;

    int mVisibleThreshold = 5;
    int mCurrentPage = 0;
    int mPreviousTotal = 0;
    /**
     * mLoading blocks a second scroll load while one is pending; mLastPage is set once a page
     * comes back empty and stops scroll loads until renewListView resets it.
     */
    boolean mLoading = false;
    boolean mLastPage = false;
    TextView txt_dia;

    // scrolling manual
    private boolean moreData = true;
    /**
     * Set only by a touch scroll, so onScroll calls on their own cannot trigger a load.
     */
    boolean userScrolled = false;

    SwipeDetector swipeDetector;

    // Pending page loads; removed when the activity is destroyed.
    final Handler handler = new Handler();

    /**
     * Handles both swipes and taps on a row, because SwipeDetector is the list's touch listener
     * and the click that ends a swipe still arrives here; swipeDetected tells the two apart.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

            //AQUI EMPIEZA EL TOUCH
            if (swipeDetector.swipeDetected()) {
                // A right-to-left swipe moves to the next day and any other detected swipe to the
                // previous one. Days run from 1 to 31 in every month, e.g. forward from 31
                // December gives 1 January of anio + 1; a day the month lacks gets the Fin de mes
                // title from getTituloDia.
                if (swipeDetector.getAction() == SwipeDetector.Action.RL) {

                    // Sumar 1
                    if (dia == 31) {
                        dia = 1;
                        if (mes == Calendar.DECEMBER) {
                            mes = Calendar.JANUARY;
                            anio++;
                        } else {
                            mes++;
                        }
                    } else {
                        dia++;
                    }
                    renewListView();

                } else {
                    // Restar 1
                    if (dia == 1) {
                        dia = 31;
                        if (mes == Calendar.JANUARY) {
                            mes = Calendar.DECEMBER;
                            anio--;
                        } else {
                            mes--;
                        }
                    } else {
                        dia--;
                    }
                    renewListView();
                }
            } else {
                // Rows are the strings built by the loaders, so the ids are read back from the
                // label lines of the displayed text.
                String linea = ((TextView) v).getText().toString();

                long sucursal = 0;
                long abonado = 0;
                long servicio = 0;

                StringTokenizer st = new StringTokenizer(linea, "\n", false);

                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    // Only the label lines count: names and addresses may hold the same words.
                    if (token.startsWith("Sucursal: ")) {
                        // The id sits between the colon and the space before the first dash: for
                        // "Sucursal: 12 - Centro" the indexes are 9 and 12, giving " 12", which is
                        // trimmed and parsed as 12. A line with no dash makes nEndPos -2, and
                        // substring throws.
                        int nIniPos = token.indexOf(":") + 1;
                        int nEndPos = token.indexOf("-") - 1;
                        sucursal = Long.parseLong(token.substring(nIniPos, nEndPos).trim());
                    }

                    if (token.startsWith("Abonado: ")) {
                        int nIniPos = token.indexOf(":") + 1;
                        int nEndPos = token.indexOf("-") - 1;
                        abonado = Long.parseLong(token.substring(nIniPos, nEndPos).trim());
                    }

                    if (token.startsWith("Servicio: ")) {
                        int nIniPos = token.indexOf(":") + 1;
                        int nEndPos = token.indexOf("-") - 1;
                        servicio = Long.parseLong(token.substring(nIniPos, nEndPos).trim());
                    }
                }

                // Navigation happens only when all three ids were found. The empty-list
                // placeholder has none of the labels, so tapping it leaves everything at 0 and
                // does nothing.
                if (sucursal != 0 && abonado != 0 && servicio != 0) {
                    // Passes the three ids to the invoice screen as long extras.
                    Intent i = new Intent(ListadoDiarioActivity.this, FacturaDatosActivity.class);
                    i.putExtra("sucursal", sucursal);
                    i.putExtra("abonado", abonado);
                    i.putExtra("servicio", servicio);

                    startActivity(i);
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_diario);

        // Credentials come from the private InfoDeUsuario preferences; missing keys give empty
        // strings, which are still sent to the endpoint.
        SharedPreferences prefs = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = prefs.getString("usuario", "");
        password = prefs.getString("contrasenia", "");
        // The launching intent must carry extras, because getExtras returns null otherwise; an
        // absent porDiaPago key reads as false.
        Bundle extras = getIntent().getExtras();
        porDiaPago = extras.getBoolean("porDiaPago");

        // Starts on today's date as seen in GMT-6.
        cal.setTime(new Date());
        anio = cal.get(Calendar.YEAR);
        mes = cal.get(Calendar.MONTH);
        dia = cal.get(Calendar.DAY_OF_MONTH);

        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));

        txt_dia = findViewById(R.id.txt_dia);
        txt_dia.setText(getTituloDia());

        btn_dia_pago = findViewById(R.id.btn_dia_pago);
        btn_ultimo_cobro = findViewById(R.id.btn_ultimo_cobro);

        // The check icon marks the active mode; buscarBoton repeats this when the mode changes.
        if (porDiaPago) {
            btn_dia_pago.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
            btn_ultimo_cobro.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            btn_dia_pago.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btn_ultimo_cobro.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
        }

        btn_dia_pago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscarBoton(true);
            }
        });

        btn_ultimo_cobro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscarBoton(false);
            }
        });

        bottomLayout = findViewById(R.id.loadItemsLayout_listView);
        lista = findViewById(android.R.id.list);

        // The first page is fetched here directly with an empty cursor, before the adapter exists;
        // later pages go through the handler.
        lista_servicios = ee.mGetListadoServiciosPendientes(
                this,
                getResources().getString(R.string.empresa_id),
                usuario,
                password,
                dia,
                porDiaPago,
                cursor
        );

        // An empty first page shows one placeholder row and marks the last page, so scrolling
        // never asks for more.
        if (lista_servicios.isEmpty()) {
            servicios.add("\n\n\nNo se encontraron servicios con saldo pendiente...\n\n\n");
            mLastPage = true;
        } else {
            for (int i = 0; i < lista_servicios.size(); i++) {
                // Each row has six or seven lines of the form "Label: id - text", with a blank
                // line at each end; the tap handler relies on the Sucursal, Abonado and Servicio
                // lines keeping this form.
                String mensaje1 = " \n";
                mensaje1 += "Sucursal: " + Long.toString(lista_servicios.get(i).getSucursal()) + " - " + lista_servicios.get(i).getSucursalEstablecimiento() + "\n";
                mensaje1 += "Área: " + Long.toString(lista_servicios.get(i).getArea()) + " - " + lista_servicios.get(i).getAreaDescripcion() + "\n";
                mensaje1 += "Sub-área: " + Long.toString(lista_servicios.get(i).getAreaSub()) + " - " + lista_servicios.get(i).getAreaSubDescripcion() + "\n";
                mensaje1 += "Abonado: " + Long.toString(lista_servicios.get(i).getAbonado()) + " - " + lista_servicios.get(i).getNombre() + "\n";
                mensaje1 += "Servicio: " + Long.toString(lista_servicios.get(i).getServicio()) + " - " + lista_servicios.get(i).getDireccion() + "\n";
                mensaje1 += "Saldo: Q." + fm.format(lista_servicios.get(i).getSaldo()) + " - " + lista_servicios.get(i).getSaldoDescripcion();
                // The last-payment line is added only when the bean has a date, shown as a
                // relative phrase from DateAgo followed by the df date.
                if (lista_servicios.get(i).getUltimoPago() != null) {
                    mensaje1 += "\nÚltimo pago: " + DateAgo.getAgo(lista_servicios.get(i).getUltimoPago()) + " (" + df.format(lista_servicios.get(i).getUltimoPago()) + ")";
                }
                mensaje1 += "\n ";
                servicios.add(mensaje1);
                // After the loop, cursor holds the last row's cursor string, which the next
                // updateListView request continues from.
                cursor = lista_servicios.get(i).getCursorString();
            }
        }

        swipeDetector = new SwipeDetector();

        // The same list gets both listeners; the swipe recorded by the touch listener is read back
        // in onItemClick.
        lista.setOnTouchListener(swipeDetector);
        lista.setOnItemClickListener(mItemClickListener);

        // Conectamos al Listview.
        adapter = new ArrayAdapter<String>(getListView().getContext(), android.R.layout.simple_list_item_1, servicios);
        getListView().setAdapter(adapter);
        adapter.notifyDataSetChanged();

        lista.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll counts, so onScroll calls made for other reasons,
                // such as after layout when a short list fits on screen, do not start a load.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;

                }
            }

            public void onScroll(AbsListView view, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
                // is the bottom item visible & not loading more already ? Load more !

                if (userScrolled && (pFirstVisibleItem + pVisibleItemCount == pTotalItemCount) && !mLoading && !mLastPage) {
                    // Clearing the flag means another page loads only after a new touch scroll.
                    // Without it, onScroll would keep firing while the bottom row is visible.
                    // updateListView sets mLoading before its delay.
                    userScrolled = false;

                    updateListView();
                }

            }

        });

        fab = findViewById(R.id.fab);

        //Listening for FAB click
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Showing the DatePicker Dialog
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                new DatePickerDialog(ListadoDiarioActivity.this, ListadoDiarioActivity.this, year, month, day).show();
            }
        });


    }

    /**
     * Appends the next page: it sets mLoading and shows the footer at once, then after 20 seconds
     * fetches from the saved cursor on the main thread, where the handler was created, adds the
     * rows, hides the footer and clears mLoading.
     */
    private void updateListView() {
        mLoading = true;
        bottomLayout.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {
            public void run() {
                mLoading = true;

                lista_servicios = ee.mGetListadoServiciosPendientes(
                        ListadoDiarioActivity.this,
                        getResources().getString(R.string.empresa_id),
                        usuario,
                        password,
                        dia,
                        porDiaPago,
                        cursor
                );

                // An empty page adds the placeholder below the rows already loaded and ends
                // paging.
                if (lista_servicios.isEmpty()) {
                    servicios.add("\n\n\nNo se encontraron servicios con saldo pendiente...\n\n\n");
                    mLastPage = true;
                } else {
                    for (int i = 0; i < lista_servicios.size(); i++) {
                        String mensaje1 = " \n";
                        mensaje1 += "Sucursal: " + Long.toString(lista_servicios.get(i).getSucursal()) + " - " + lista_servicios.get(i).getSucursalEstablecimiento() + "\n";
                        mensaje1 += "Área: " + Long.toString(lista_servicios.get(i).getArea()) + " - " + lista_servicios.get(i).getAreaDescripcion() + "\n";
                        mensaje1 += "Sub-área: " + Long.toString(lista_servicios.get(i).getAreaSub()) + " - " + lista_servicios.get(i).getAreaSubDescripcion() + "\n";
                        mensaje1 += "Abonado: " + Long.toString(lista_servicios.get(i).getAbonado()) + " - " + lista_servicios.get(i).getNombre() + "\n";
                        mensaje1 += "Servicio: " + Long.toString(lista_servicios.get(i).getServicio()) + " - " + lista_servicios.get(i).getDireccion() + "\n";
                        mensaje1 += "Saldo: Q." + fm.format(lista_servicios.get(i).getSaldo()) + " - " + lista_servicios.get(i).getSaldoDescripcion();
                        if (lista_servicios.get(i).getUltimoPago() != null) {
                            mensaje1 += "\nÚltimo pago: " + DateAgo.getAgo(lista_servicios.get(i).getUltimoPago()) + " (" + df.format(lista_servicios.get(i).getUltimoPago()) + ")";
                        }
                        mensaje1 += "\n ";
                        servicios.add(mensaje1);
                        cursor = lista_servicios.get(i).getCursorString();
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
        }, 20000);
    }

    /**
     * Starts over for the current day and mode: it resets the cursor and paging flags, updates the
     * title and empties the list at once, then after 5 seconds loads the first page.
     */
    private void renewListView() {
        bottomLayout.setVisibility(View.VISIBLE);

        cursor = "";
        mLoading = false;
        mLastPage = false;
        txt_dia.setText(getTituloDia());

        servicios.clear();
        adapter.notifyDataSetChanged();

        handler.postDelayed(new Runnable() {
            public void run() {
                // mLoading stays true while the page is fetched and rendered, so the scroll
                // listener cannot start an append in the middle of it.
                mLoading = true;

                lista_servicios = ee.mGetListadoServiciosPendientes(
                        ListadoDiarioActivity.this,
                        getResources().getString(R.string.empresa_id),
                        usuario,
                        password,
                        dia,
                        porDiaPago,
                        cursor
                );

                if (lista_servicios.isEmpty()) {
                    servicios.add("\n\n\nNo se encontraron servicios con saldo pendiente...\n\n\n");
                    mLastPage = true;
                } else {
                    for (int i = 0; i < lista_servicios.size(); i++) {
                        String mensaje1 = " \n";
                        mensaje1 += "Sucursal: " + Long.toString(lista_servicios.get(i).getSucursal()) + " - " + lista_servicios.get(i).getSucursalEstablecimiento() + "\n";
                        mensaje1 += "Área: " + Long.toString(lista_servicios.get(i).getArea()) + " - " + lista_servicios.get(i).getAreaDescripcion() + "\n";
                        mensaje1 += "Sub-área: " + Long.toString(lista_servicios.get(i).getAreaSub()) + " - " + lista_servicios.get(i).getAreaSubDescripcion() + "\n";
                        mensaje1 += "Abonado: " + Long.toString(lista_servicios.get(i).getAbonado()) + " - " + lista_servicios.get(i).getNombre() + "\n";
                        mensaje1 += "Servicio: " + Long.toString(lista_servicios.get(i).getServicio()) + " - " + lista_servicios.get(i).getDireccion() + "\n";
                        mensaje1 += "Saldo: Q." + fm.format(lista_servicios.get(i).getSaldo()) + " - " + lista_servicios.get(i).getSaldoDescripcion();
                        if (lista_servicios.get(i).getUltimoPago() != null) {
                            mensaje1 += "\nÚltimo pago: " + DateAgo.getAgo(lista_servicios.get(i).getUltimoPago()) + " (" + df.format(lista_servicios.get(i).getUltimoPago()).replace("00:00:00", "").trim() + ")";
                        }
                        mensaje1 += "\n ";
                        servicios.add(mensaje1);
                        cursor = lista_servicios.get(i).getCursorString();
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
        }, 5000);
    }

    /**
     * Builds the header: a relative label when the selected date is within two days of today in
     * GMT-6, then the weekday name and the day number, e.g. "Ayer: Lunes 14". An invalid date
     * gives "Fin de mes: " plus the day.
     */
    private String getTituloDia() {

        // Obtenemos la fecha de hoy sin la hora
        String[] dias = {"Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};
        // This local calendar shadows the field cal. Its time is zeroed so that the Date
        // comparisons below, which need equal milliseconds, can match the selected date, whose
        // time also stays at midnight.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT-6"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date hoy = cal.getTime();

        // Obtenemos la fecha de ayer
        cal.add(Calendar.DATE, -1);
        Date ayer = cal.getTime();

        // Obtenemos la fecha de anteayer
        cal.add(Calendar.DATE, -1);
        Date anteayer = cal.getTime();

        // Obtenemos la fecha de mañana
        cal.add(Calendar.DATE, 3);
        Date maniana = cal.getTime();

        // Obtenemos la fecha de pasado
        cal.add(Calendar.DATE, 1);
        Date pasado = cal.getTime();

        long timeInMillis = cal.getTimeInMillis();

        try {
            // Obtenemos la fecha del día elegido
            cal.set(Calendar.YEAR, anio);
            cal.set(Calendar.MONTH, mes);
            cal.set(Calendar.DATE, dia);
            // If you set a date out of range it will automatically increment at the next date,
            // using setLenient you ask the calendar to throw an Exception if something goes wrong,
            // Without it if you give an invalid date it will simply increment.
            cal.setLenient(false);

            // With leniency off, computing the time throws for a day the month lacks, e.g. 31 with
            // mes set to April, and control goes to the catch.
            cal.getTime();
            Date elegido = cal.getTime();

            String tituloDia;
            if (elegido.equals(hoy)) {
                // Si la fecha elegida es igual a hoy
                tituloDia = "Hoy: ";
            } else if (elegido.equals(ayer)) {
                // Si la fecha elegida es igual a ayer
                tituloDia = "Ayer: ";
            } else if (elegido.equals(anteayer)) {
                // Si la fecha elegida es igual a anteayer
                tituloDia = "Anteayer: ";
            } else if (elegido.equals(maniana)) {
                // Si la fecha elegida es igual a mañana
                tituloDia = "Mañana: ";
            } else if (elegido.equals(pasado)) {
                // Si la fecha elegida es igual a pasado
                tituloDia = "Pasado: ";
            } else {
                // Si es cualquier otra
                tituloDia = "";
            }

            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 indexes dias,
            // which starts with Domingo.
            int tipoDiaElegido = cal.get(Calendar.DAY_OF_WEEK);
            tituloDia += dias[tipoDiaElegido - 1] + " " + dia;
            return tituloDia;
        } catch (Exception ex) {
            return "Fin de mes: " + dia;
        }

    }

    /**
     * Switches the mode only when the pressed button differs from the active one; pressing the
     * button that is already checked neither redraws nor reloads.
     */
    private void buscarBoton(boolean esDiaPago) {

        boolean pasaBuscar = false;

        if (esDiaPago && !porDiaPago) {
            porDiaPago = true;
            pasaBuscar = true;
        } else if (!esDiaPago && porDiaPago) {
            porDiaPago = false;
            pasaBuscar = true;
        } else {
            pasaBuscar = false;
        }

        if (pasaBuscar) {
            if (porDiaPago) {
                btn_dia_pago.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
                btn_ultimo_cobro.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                btn_dia_pago.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                btn_ultimo_cobro.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_black_24dp, 0, 0, 0);
            }

            renewListView();
        }

    }

    /**
     * Called by the date picker; stores the chosen date, with the month zero-based as the picker
     * reports it, and reloads the list for it.
     */
    public void onDateSet(DatePicker v, int selectedYear, int selectedMonth, int selectedDay) {
        this.anio = selectedYear;
        this.mes = selectedMonth;
        this.dia = selectedDay;

        renewListView();
    }

    @Override
    protected void onDestroy() {
        // The null token matches every posted callback, so delayed loads from both updateListView
        // and renewListView are dropped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
