/*
 * Every public method passes a method name, a result type and a fresh fallback value, plus its
 * arguments as alternating key and value, to llamar, the only code here that touches the network.
 * llamar turns the pairs into one JSON object with the shared GSON, so dates use FORMATO_FECHA and
 * arrays become JSON arrays, posts it and decodes the reply with that same instance. The base
 * address is read from a system property on every call, so changing it affects the next request.
 * Fallbacks are new objects for each call, so callers may modify what they receive.
 */
package com.norvovan.sgs.sistecom.WebService;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norvovan.sgs.sistecom.Beans.Cargo;
import com.norvovan.sgs.sistecom.Beans.Clientes;
import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.Beans.ListadoAreaSub;
import com.norvovan.sgs.sistecom.Beans.ListadoMeses;
import com.norvovan.sgs.sistecom.Beans.ListadoServicioPendiente;
import com.norvovan.sgs.sistecom.Beans.ListadoVisitaProgramada;
import com.norvovan.sgs.sistecom.Beans.MaterialUsuario;
import com.norvovan.sgs.sistecom.Beans.OrdenComentario;
import com.norvovan.sgs.sistecom.Beans.OrdenTecnica;
import com.norvovan.sgs.sistecom.Beans.Respuesta;
import com.norvovan.sgs.sistecom.Beans.Serie;
import com.norvovan.sgs.sistecom.Beans.ServicioSaldo;
import com.norvovan.sgs.sistecom.Beans.Servicios;
import com.norvovan.sgs.sistecom.Beans.SupervisarDoctosPorDiaUsuario;
import com.norvovan.sgs.sistecom.Beans.SupervisarPorDiaUsuario;
import com.norvovan.sgs.sistecom.Beans.SupervisarPorSucursal;
import com.norvovan.sgs.sistecom.Beans.SupervisarPorUsuario;
import com.norvovan.sgs.sistecom.Beans.Usuario;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client of the backend. Each method POSTs its named parameters as a JSON object to
 * {@code <servidor>/<method name>} and maps the JSON answer onto the beans. Calls block. No method
 * returns null: when the server cannot be reached, lists come back empty, a Usuario has resultado
 * false and no descripcion, a Respuesta has a codigo other than 200 and a String is empty.
 */
public class EndpointsGoogle {

    /** The setting that names the server; the default is the server on this device. */
    public static final String PROPIEDAD_SERVIDOR = "sistecom.servidor";
    /**
     * SimpleDateFormat pattern with milliseconds and a numeric zone offset (Z), applied to every
     * Date sent and received; the server must read and write this exact pattern.
     */
    public static final String FORMATO_FECHA = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * One instance serves both directions, so request dates and response dates share the format;
     * Gson instances can be used from several threads at once.
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat(FORMATO_FECHA).create();

    /**
     * TypeToken subclasses keep the element type at run time; decoding with plain ArrayList.class
     * would give maps instead of beans. Each is built once and reused by every call to its
     * endpoint.
     */
    private static final Type LISTA_SERVICIOS = new TypeToken<ArrayList<Servicios>>() {}.getType();
    private static final Type LISTA_CARGOS = new TypeToken<ArrayList<Cargo>>() {}.getType();
    private static final Type LISTA_SERIES = new TypeToken<ArrayList<Serie>>() {}.getType();
    private static final Type LISTA_AREAS_SUB = new TypeToken<ArrayList<ListadoAreaSub>>() {}.getType();
    private static final Type LISTA_MESES = new TypeToken<ArrayList<ListadoMeses>>() {}.getType();
    private static final Type LISTA_PENDIENTES = new TypeToken<ArrayList<ListadoServicioPendiente>>() {}.getType();
    private static final Type LISTA_VISITAS = new TypeToken<ArrayList<ListadoVisitaProgramada>>() {}.getType();
    private static final Type LISTA_SUCURSALES = new TypeToken<ArrayList<SupervisarPorSucursal>>() {}.getType();
    private static final Type LISTA_USUARIOS = new TypeToken<ArrayList<SupervisarPorUsuario>>() {}.getType();
    private static final Type LISTA_ORDENES = new TypeToken<ArrayList<OrdenTecnica>>() {}.getType();
    private static final Type LISTA_COMENTARIOS = new TypeToken<ArrayList<OrdenComentario>>() {}.getType();
    private static final Type LISTA_CLIENTES = new TypeToken<ArrayList<Clientes>>() {}.getType();
    private static final Type LISTA_MATERIALES = new TypeToken<ArrayList<MaterialUsuario>>() {}.getType();

    public static String getServidor() {
        return System.getProperty(PROPIEDAD_SERVIDOR, "http://localhost:8080");
    }

    /**
     * Sends parametros (name, value, name, value, ...) to the method and reads the answer as tipo;
     * gives fallo when the call fails or the answer is empty.
     */
    private <T> T llamar(String metodo, Type tipo, T fallo, Object... parametros) {
        // Runs before the try, so a bad argument list does not become fallo: an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException straight
        // to the caller.
        JsonObject cuerpo = new JsonObject();
        for (int i = 0; i < parametros.length; i += 2) {
            // A null value becomes JSON null, a long[] becomes an array such as [3,7], and NaN or
            // infinite doubles make Gson throw here, so coordinates must be finite.
            cuerpo.add((String) parametros[i], GSON.toJsonTree(parametros[i + 1]));
        }
        try {
            HttpURLConnection conexion = (HttpURLConnection) new URL(getServidor() + "/" + metodo).openConnection();
            // Milliseconds: 15 s to connect and 60 s of silence per read; a timeout raises
            // SocketTimeoutException, which ends up as fallo.
            conexion.setConnectTimeout(15000);
            conexion.setReadTimeout(60000);
            // Needed to obtain the output stream; the connection opens when that stream is
            // requested.
            conexion.setDoOutput(true);
            conexion.setRequestMethod("POST");
            conexion.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream finishes the body before getResponseCode sends and waits for the
            // reply.
            try (OutputStream salida = conexion.getOutputStream()) {
                salida.write(GSON.toJson(cuerpo).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, returns fallo without reading
            // the body.
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return fallo;
            }
            try (InputStream entrada = conexion.getInputStream()) {
                // The whole body is read into memory as UTF-8. An empty body makes fromJson return
                // null, which becomes fallo; malformed JSON throws and is caught below.
                T respuesta = GSON.fromJson(new String(readAll(entrada), StandardCharsets.UTF_8), tipo);
                return respuesta == null ? fallo : respuesta;
            }
        } catch (Exception e) {
            // Every failure, network or parsing, is only printed, so the caller sees nothing but
            // the fallback value.
            e.printStackTrace();
            return fallo;
        }
    }

    private static byte[] readAll(InputStream entrada) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read blocks until at least one byte arrives or the stream ends with -1; with a non-empty
        // buffer it never returns 0, so the loop stops only at end of stream or on an exception.
        for (int n; (n = entrada.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /**
     * Built before every call, since Java evaluates the fallback argument first, even when the
     * request then succeeds.
     */
    private static Usuario usuarioFallido() {
        Usuario usuario = new Usuario();
        usuario.setResultado(false);
        usuario.setMsj(Usuario.MSJ_ERROR);
        return usuario;
    }

    private static Respuesta respuestaFallida() {
        // Uses 503 (HTTP_UNAVAILABLE) and a fixed message, so this fallback never carries 200.
        return new Respuesta(HttpURLConnection.HTTP_UNAVAILABLE, "No se pudo conectar con el servidor");
    }

    // Usuario y dispositivo

    public Usuario mSignInUsuario(String empresa, String usuario, String password) {
        // These strings are the JSON keys, so the body reads
        // {"empresa":…,"usuario":…,"password":…}; renaming one changes what the server receives.
        return llamar("mSignInUsuario", Usuario.class, usuarioFallido(),
                "empresa", empresa, "usuario", usuario, "password", password);
    }

    public Usuario mActivarUsuario(String empresa, String usuario, String contraseniaActual, String contraseniaNueva) {
        // The current password travels under "password", as in sign-in, and the new one under
        // "nueva"; Java parameter names and wire keys differ here.
        return llamar("mActivarUsuario", Usuario.class, usuarioFallido(),
                "empresa", empresa, "usuario", usuario, "password", contraseniaActual, "nueva", contraseniaNueva);
    }

    public Usuario mAsociarTokenFCM(Context ctx, String empresa, String usuario, String password, String token) {
        return llamar("mAsociarTokenFCM", Usuario.class, usuarioFallido(),
                "empresa", empresa, "usuario", usuario, "password", password, "token", token);
    }

    public Usuario mAsociarMacAddress(String empresa, String usuario, String password, String nombre, String macAddress,
                                      boolean movil, boolean epson, boolean mm58, long prioridad) {
        // Booleans go as JSON true or false and prioridad as a JSON number.
        return llamar("mAsociarMacAddress", Usuario.class, usuarioFallido(),
                "empresa", empresa, "usuario", usuario, "password", password, "nombre", nombre,
                "macAddress", macAddress, "movil", movil, "epson", epson, "mm58", mm58, "prioridad", prioridad);
    }

    public Respuesta mRegistrarImpresion(String empresa, String usuario, String password, long sucursal, String serie, long docto,
                                         boolean original, String nombreDispositivo, String direccionDispositivo,
                                         boolean movil, boolean epson, boolean mm58, boolean emitido, boolean certificado,
                                         boolean contingencia, double latitud, double longitud, double precision) {
        // Eighteen key and value pairs; the three doubles must be finite or Gson throws before the
        // request is made.
        return llamar("mRegistrarImpresion", Respuesta.class, respuestaFallida(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal, "serie", serie,
                "docto", docto, "original", original, "nombreDispositivo", nombreDispositivo,
                "direccionDispositivo", direccionDispositivo, "movil", movil, "epson", epson, "mm58", mm58,
                "emitido", emitido, "certificado", certificado, "contingencia", contingencia,
                "latitud", latitud, "longitud", longitud, "precision", precision);
    }

    public Usuario mDesbloquearUsuario(Context ctx, String empresa, String usuario, String password, String usuarioBloqueado) {
        return llamar("mDesbloquearUsuario", Usuario.class, usuarioFallido(),
                "empresa", empresa, "usuario", usuario, "password", password, "usuarioBloqueado", usuarioBloqueado);
    }

    // Clientes, servicios y cobro

    public ArrayList<Clientes> mBuscarClientes(Context ctx, String empresa, String usuario, String password, long sucursal, String buscar) {
        // An empty list means either no match or a failed call; the two cases cannot be told apart
        // here.
        return llamar("mBuscarClientes", LISTA_CLIENTES, new ArrayList<Clientes>(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal, "buscar", buscar);
    }

    public ArrayList<Servicios> mConsultaServicios(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado) {
        return llamar("mConsultaServicios", LISTA_SERVICIOS, new ArrayList<Servicios>(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal, "abonado", abonado);
    }

    public ServicioSaldo mGetServicioSaldo(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio) {
        // On failure the caller gets a ServicioSaldo made by its no-argument constructor.
        return llamar("mGetServicioSaldo", ServicioSaldo.class, new ServicioSaldo(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio);
    }

    public List<Cargo> mConsultaSaldo(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio) {
        // Decoded as ArrayList through LISTA_CARGOS even though the declared return type is List.
        return llamar("mConsultaSaldo", LISTA_CARGOS, new ArrayList<Cargo>(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio);
    }

    public List<Serie> mGetSeries(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado) {
        return llamar("mGetSeries", LISTA_SERIES, new ArrayList<Serie>(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal, "abonado", abonado);
    }

    public Docto mRebajaSaldo(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio,
                              Date fecha, double latitud, double longitud, double precision, double abono, long[] cargos,
                              boolean recargo, String serie) {
        // fecha is formatted with FORMATO_FECHA in the device's zone with its offset; cargos goes
        // as a JSON array, or null when the array is null.
        return llamar("mRebajaSaldo", Docto.class, new Docto(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "fecha", fecha, "latitud", latitud, "longitud", longitud,
                "precision", precision, "abono", abono, "cargos", cargos, "recargo", recargo, "serie", serie);
    }

    public Docto mGetDocto(Context ctx, String empresa, String usuario, String password, long sucursal, String serie, long docto) {
        return llamar("mGetDocto", Docto.class, new Docto(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "serie", serie, "docto", docto);
    }

    public String msetDireccionServicio(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, String direccion) {
        // The body is parsed as a JSON string, so a quoted value comes back without quotes; a
        // failed call gives "", the same as a server that answers with an empty string.
        return llamar("msetDireccionServicio", String.class, "",
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "direccion", direccion);
    }

    public String msetDireccionFiscal(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, String direccionFiscal) {
        return llamar("msetDireccionFiscal", String.class, "",
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "direccionFiscal", direccionFiscal);
    }

    public String msetReferencia(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, String referencia) {
        return llamar("msetReferencia", String.class, "",
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "referencia", referencia);
    }

    public String msetNitAbonado(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, String nit) {
        return llamar("msetNitAbonado", String.class, "",
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "nit", nit);
    }

    public String msetNombreFacturarAbonado(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, String nombre) {
        return llamar("msetNombreFacturarAbonado", String.class, "",
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "nombre", nombre);
    }

    public String msetNombreAbonado(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, String nombre) {
        return llamar("msetNombreAbonado", String.class, "",
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "nombre", nombre);
    }

    public String mGetNit(Context ctx, String nit) {
        // The only call carrying a single key and no credentials.
        return llamar("mGetNit", String.class, "", "nit", nit);
    }

    public SupervisarPorUsuario mGetMontoLiquidar(Context ctx, String empresa, String usuario, String password) {
        // On failure the caller gets a default-constructed SupervisarPorUsuario.
        return llamar("mGetMontoLiquidar", SupervisarPorUsuario.class, new SupervisarPorUsuario(),
                "empresa", empresa, "usuario", usuario, "password", password);
    }

    public Respuesta mAsignarQR(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, String codigo) {
        // A rejection by the server and a failed connection both come back as a Respuesta; only
        // the fallback carries 503.
        return llamar("mAsignarQR", Respuesta.class, respuestaFallida(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "codigo", codigo);
    }

    // Listados

    public List<ListadoAreaSub> mGetListadoAreasSub(Context ctx, String empresa, String usuario, String password) {
        // No sucursal is sent; the list covers whatever the credentials give access to.
        return llamar("mGetListadoAreasSub", LISTA_AREAS_SUB, new ArrayList<ListadoAreaSub>(),
                "empresa", empresa, "usuario", usuario, "password", password);
    }

    public List<ListadoMeses> mGetListadoMeses(Context ctx, String empresa, String usuario, String password, long sucursal, long area, long areaSub) {
        // area and areaSub are sent as plain numbers alongside sucursal.
        return llamar("mGetListadoMeses", LISTA_MESES, new ArrayList<ListadoMeses>(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "area", area, "areaSub", areaSub);
    }

    public List<ListadoServicioPendiente> mGetListadoServiciosPendientesUsuario(Context ctx, String empresa, String usuario, String password,
                                                                              long sucursal, long area, long areaSub, long anio, long mes, String cursor) {
        // cursor is forwarded as given; a null cursor goes as JSON null.
        return llamar("mGetListadoServiciosPendientesUsuario", LISTA_PENDIENTES, new ArrayList<ListadoServicioPendiente>(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "area", area, "areaSub", areaSub, "anio", anio, "mes", mes, "cursor", cursor);
    }

    public List<ListadoServicioPendiente> mGetListadoServiciosPendientes(Context ctx, String empresa, String usuario, String password,
                                                                       int dia, boolean porDiaPago, String cursor) {
        // dia is an int here, unlike the Date used by the visits listing.
        return llamar("mGetListadoServiciosPendientes", LISTA_PENDIENTES, new ArrayList<ListadoServicioPendiente>(),
                "empresa", empresa, "usuario", usuario, "password", password, "dia", dia,
                "porDiaPago", porDiaPago, "cursor", cursor);
    }

    public List<ListadoVisitaProgramada> mGetListadoVisitasProgramadas(Context ctx, String empresa, String usuario, String password, Date dia, String cursor) {
        // dia goes as a full timestamp in FORMATO_FECHA, not as a bare date.
        return llamar("mGetListadoVisitasProgramadas", LISTA_VISITAS, new ArrayList<ListadoVisitaProgramada>(),
                "empresa", empresa, "usuario", usuario, "password", password, "dia", dia, "cursor", cursor);
    }

    public String mSetVisita(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio,
                             boolean cobro, boolean tecnica, String comentario, Date proxVisita,
                             double latitud, double longitud, double precision) {
        // proxVisita may be null and is then sent as JSON null.
        return llamar("mSetVisita", String.class, "",
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "cobro", cobro, "tecnica", tecnica,
                "comentario", comentario, "proxVisita", proxVisita, "latitud", latitud, "longitud", longitud,
                "precision", precision);
    }

    // Supervision

    public ArrayList<SupervisarPorSucursal> mSupervisarPorSucursal(Context ctx, String empresa, String usuario, String password) {
        // Shares the element type and TypeToken with the next method; only the endpoint name
        // differs.
        return llamar("mSupervisarPorSucursal", LISTA_SUCURSALES, new ArrayList<SupervisarPorSucursal>(),
                "empresa", empresa, "usuario", usuario, "password", password);
    }

    public List<SupervisarPorSucursal> mSupervisarPorSucursalUsuario(Context ctx, String empresa, String usuario, String password) {
        return llamar("mSupervisarPorSucursalUsuario", LISTA_SUCURSALES, new ArrayList<SupervisarPorSucursal>(),
                "empresa", empresa, "usuario", usuario, "password", password);
    }

    public ArrayList<SupervisarPorUsuario> mSupervisarPorUsuario(Context ctx, String empresa, String usuario, String password, long sucursal) {
        // The list is scoped to the single sucursal passed in.
        return llamar("mSupervisarPorUsuario", LISTA_USUARIOS, new ArrayList<SupervisarPorUsuario>(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal);
    }

    public SupervisarPorDiaUsuario mSupervisarPorDiaUsuario(Context ctx, String empresa, String usuario, String password, long sucursal, String user) {
        // The fallback gets an empty detalles list so that, on failure, callers can loop over it
        // without a null check.
        SupervisarPorDiaUsuario vacio = new SupervisarPorDiaUsuario();
        vacio.setDetalles(new ArrayList<>());
        return llamar("mSupervisarPorDiaUsuario", SupervisarPorDiaUsuario.class, vacio,
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal, "user", user);
    }

    public SupervisarDoctosPorDiaUsuario mSupervisarDoctosPorDiaUsuario(Context ctx, String empresa, String usuario, String password,
                                                                        long sucursal, String user, Date fecha) {
        // Same empty-detalles fallback as the daily summary above; fecha is sent in FORMATO_FECHA.
        SupervisarDoctosPorDiaUsuario vacio = new SupervisarDoctosPorDiaUsuario();
        vacio.setDetalles(new ArrayList<>());
        return llamar("mSupervisarDoctosPorDiaUsuario", SupervisarDoctosPorDiaUsuario.class, vacio,
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "user", user, "fecha", fecha);
    }

    // Ordenes tecnicas

    public List<OrdenTecnica> mGetOrdenesPorUsuario(Context ctx, String empresa, String usuario, String password, String cursor) {
        // Paged by the cursor string, which is sent as given.
        return llamar("mGetOrdenesPorUsuario", LISTA_ORDENES, new ArrayList<OrdenTecnica>(),
                "empresa", empresa, "usuario", usuario, "password", password, "cursor", cursor);
    }

    public OrdenTecnica mGetOrden(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, long orden) {
        // On failure the caller gets an OrdenTecnica made by its no-argument constructor.
        return llamar("mGetOrden", OrdenTecnica.class, new OrdenTecnica(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "orden", orden);
    }

    public List<OrdenComentario> mGetOrdenComentarios(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, long orden) {
        return llamar("mGetOrdenComentarios", LISTA_COMENTARIOS, new ArrayList<OrdenComentario>(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "orden", orden);
    }

    public Respuesta mSetOrdenEstado(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, long orden,
                                     String estado, double latitud, double longitud, double precision) {
        // estado is sent as free text; this method does not check it.
        return llamar("mSetOrdenEstado", Respuesta.class, respuestaFallida(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "orden", orden, "estado", estado,
                "latitud", latitud, "longitud", longitud, "precision", precision);
    }

    public Respuesta mSetCancelarSuspenderOrden(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, long orden,
                                                String comentario, String estado, double latitud, double longitud, double precision) {
        // Sends the comment before the state, both as strings.
        return llamar("mSetCancelarSuspenderOrden", Respuesta.class, respuestaFallida(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "orden", orden, "comentario", comentario, "estado", estado,
                "latitud", latitud, "longitud", longitud, "precision", precision);
    }

    public Respuesta mSetOrdenComentario(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, long orden,
                                         double latitud, double longitud, double precision, String comentario, String urlFoto) {
        // Only urlFoto, a string, is sent; no image bytes travel in this request.
        return llamar("mSetOrdenComentario", Respuesta.class, respuestaFallida(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "orden", orden, "latitud", latitud, "longitud", longitud,
                "precision", precision, "comentario", comentario, "urlFoto", urlFoto);
    }

    public List<MaterialUsuario> mGetMaterialesUsuario(Context ctx, String empresa, String usuario, String password, long sucursal) {
        // Scoped by sucursal only, with no order given.
        return llamar("mGetMaterialesUsuario", LISTA_MATERIALES, new ArrayList<MaterialUsuario>(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal);
    }

    public Respuesta mFinalizarOrden(Context ctx, String empresa, String usuario, String password, long sucursal, long abonado, long servicio, long orden,
                                     long[] materiales, double[] cantidades) {
        // materiales and cantidades go as two separate JSON arrays; nothing here checks that their
        // lengths match or pairs them.
        return llamar("mFinalizarOrden", Respuesta.class, respuestaFallida(),
                "empresa", empresa, "usuario", usuario, "password", password, "sucursal", sucursal,
                "abonado", abonado, "servicio", servicio, "orden", orden, "materiales", materiales,
                "cantidades", cantidades);
    }
}
