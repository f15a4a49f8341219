// Stand-in for the backend's data store: the records the server holds in memory, loaded from backend/datos.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.norvovan.sgs.sistecom.Beans.Cargo;
import com.norvovan.sgs.sistecom.Beans.DoctoDetalle;
import com.norvovan.sgs.sistecom.Beans.MacId;
import com.norvovan.sgs.sistecom.Beans.MaterialUsuario;
import com.norvovan.sgs.sistecom.Beans.Plan;
import com.norvovan.sgs.sistecom.Beans.Serie;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's data. Dates in the seed file are relative to the day it is loaded, in the app's zone (GMT-6):
 * "hoy", "hoy-3", "hoy+1 14:30" (days), "hoy-2m 10:00" (months back, same day of the month), or "2024-05-01 08:00".
 * A charge's "mes" is a month offset from the current month (0 = this month, -1 = last month).
 */
public class Datos {

    public static final TimeZone ZONA = TimeZone.getTimeZone("GMT-6");
    static final String[] MESES = {"ENERO", "FEBRERO", "MARZO", "ABRIL", "MAYO", "JUNIO", "JULIO", "AGOSTO",
            "SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE"};

    String empresa, descripcionEmpresa, nitEmisor, razonSocial, moneda;
    List<Sucursal> sucursales;
    List<Plan> planes;
    List<Persona> usuarios;
    List<Abonado> abonados;
    List<Serie> series;
    Map<String, String> nits;
    List<Documento> documentos;
    List<Orden> ordenes;
    List<Visita> visitas;
    List<MaterialUsuario> materiales;
    List<Impresion> impresiones = new ArrayList<>();

    static class Sucursal {
        long sucursal;
        String descripcion, establecimiento, direccion, telefono;
        List<Area> areas;
    }

    static class Area {
        long area;
        String descripcion;
        List<AreaSub> subs;
    }

    static class AreaSub {
        long areaSub;
        String descripcion;
    }

    static class Persona {
        String usuario, password, nombre, telefono, estado, token;
        int loggin;
        boolean supervisor, cobrador, tecnico;
        Date ultimaLiquidacion;
        /** Assigned sub-areas, each {sucursal, area, areaSub}. */
        List<long[]> areasSub = new ArrayList<>();
        List<MacId> macIds = new ArrayList<>();

        boolean tieneAreaSub(long sucursal, long area, long areaSub) {
            for (long[] a : areasSub) {
                if (a[0] == sucursal && a[1] == area && a[2] == areaSub) return true;
            }
            return false;
        }
    }

    static class Abonado {
        long sucursal, abonado;
        String nombre, nombreFacturar = "", nit = "", telefono = "", dpi = "";
        List<Servicio> servicios;
    }

    static class Servicio {
        long servicio, area, areaSub, plan;
        String direccion, direccionFiscal = "", referencia = "", contador = "", qr = "";
        /** "A" active, "C" cut off. */
        String estado = "A";
        /** Day of the month (a number, or a date of the seed whose day is taken). */
        String diaPago;
        int dia;
        Date fechaUltPago;
        /** Charges still owed, oldest month first; a negative saldo is a credit. */
        List<Cargo> cargos = new ArrayList<>();

        double saldo() {
            double saldo = 0;
            for (Cargo c : cargos) {
                if (c.getSaldo() > 0) saldo += c.getSaldo();
            }
            return saldo;
        }

        long pendientes() {
            long n = 0;
            for (Cargo c : cargos) {
                if (c.getSaldo() > 0) n++;
            }
            return n;
        }
    }

    static class Documento {
        long sucursal, docto, abonado, servicio;
        String serie, usuario, nombre, nit, direccion;
        Date fecha, fechaTelefono;
        double latitud, longitud, precision, total;
        boolean anulado;
        List<DoctoDetalle> detalles = new ArrayList<>();
    }

    static class Orden {
        long sucursal, orden, abonado, servicio, tipoOrden, cargo;
        String tipoOrdenDescripcion, tecnico, observaciones = "", estado;
        Date fecha;
        List<Comentario> comentarios = new ArrayList<>();
        /** Materials used when finishing: {materialUsuario, cantidad}. */
        List<double[]> materiales = new ArrayList<>();
    }

    static class Comentario {
        String usuario, comentario, urlFoto = "", estado = "";
        Date fecha;
        double latitud, longitud, precision;
    }

    static class Visita {
        long sucursal, abonado, servicio;
        String usuario, comentario = "";
        boolean cobro, tecnica;
        Date fecha, proximaVisita;
        double latitud, longitud, precision;
    }

    static class Impresion {
        long sucursal, docto;
        String serie, usuario, dispositivo, direccionDispositivo;
        Date fecha;
        double latitud, longitud, precision;
    }

    private static final Pattern RELATIVA = Pattern.compile("hoy(?:([+-]\\d+)(m?))?(?: (\\d\\d):(\\d\\d))?");

    /** A date of the seed file, relative to today (see the class comment). */
    static Date fecha(String texto) {
        Calendar cal = Calendar.getInstance(ZONA);
        Matcher m = RELATIVA.matcher(texto.trim());
        if (m.matches()) {
            int n = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
            if (m.group(2) != null && m.group(2).equals("m")) {
                int dia = cal.get(Calendar.DAY_OF_MONTH);
                Calendar c = (Calendar) cal.clone();
                for (int k = n; ; k--) {
                    c = (Calendar) cal.clone();
                    c.add(Calendar.MONTH, k);
                    if (c.get(Calendar.DAY_OF_MONTH) == dia) break;
                }
                cal = c;
            } else {
                cal.add(Calendar.DAY_OF_MONTH, n);
            }
            cal.set(Calendar.HOUR_OF_DAY, m.group(3) == null ? 8 : Integer.parseInt(m.group(3)));
            cal.set(Calendar.MINUTE, m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTime();
        }
        String[] partes = texto.trim().split("[- :]");
        cal.clear();
        cal.set(Integer.parseInt(partes[0]), Integer.parseInt(partes[1]) - 1, Integer.parseInt(partes[2]),
                partes.length > 3 ? Integer.parseInt(partes[3]) : 0, partes.length > 4 ? Integer.parseInt(partes[4]) : 0);
        return cal.getTime();
    }

    /** Day of the month of a date, in the app's zone. */
    static int diaDelMes(Date fecha) {
        Calendar cal = Calendar.getInstance(ZONA);
        cal.setTime(fecha);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /** The date at 00:00 of its day, in the app's zone. */
    static Date inicioDelDia(Date fecha) {
        Calendar cal = Calendar.getInstance(ZONA);
        cal.setTime(fecha);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** A monthly charge: "mes" months from now; other charges give "descripcion". */
    private static Cargo cargo(JsonObject o) {
        long anio = 0, mes = 0;
        String descripcion = o.has("descripcion") ? o.get("descripcion").getAsString() : "";
        if (o.has("mes")) {
            Calendar cal = Calendar.getInstance(ZONA);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, o.get("mes").getAsInt());
            anio = cal.get(Calendar.YEAR);
            mes = cal.get(Calendar.MONTH) + 1;
            if (descripcion.isEmpty()) descripcion = "MENSUALIDAD " + MESES[(int) mes - 1] + " " + anio;
        }
        return new Cargo(o.get("cargo").getAsLong(), descripcion, o.get("saldo").getAsDouble(), anio, mes);
    }

    /** Reads the seed file (class path resource /backend/datos.json). */
    static Datos cargar() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, t, c) -> fecha(json.getAsString()))
                .registerTypeAdapter(Cargo.class, (JsonDeserializer<Cargo>) (json, t, c) -> cargo(json.getAsJsonObject()))
                .create();
        try (Reader lector = new InputStreamReader(Datos.class.getResourceAsStream("/backend/datos.json"), StandardCharsets.UTF_8)) {
            Datos datos = gson.fromJson(lector, Datos.class);
            for (Plan p : datos.planes) p.setEmpresa(datos.empresa);
            for (Serie s : datos.series) s.setEmpresa(datos.empresa);
            for (MaterialUsuario m : datos.materiales) m.setEmpresa(datos.empresa);
            for (Persona p : datos.usuarios) {
                if (p.estado == null) p.estado = "AL";
                if (p.ultimaLiquidacion == null) p.ultimaLiquidacion = fecha("hoy-30 00:00");
                for (MacId m : p.macIds) {
                    m.setEmpresa(datos.empresa);
                    m.setUsuario(p.usuario);
                }
            }
            for (Abonado a : datos.abonados) {
                for (Servicio s : a.servicios) {
                    s.dia = s.diaPago == null ? 0 : s.diaPago.matches("\\d+") ? Integer.parseInt(s.diaPago) : diaDelMes(fecha(s.diaPago));
                }
            }
            for (Documento d : datos.documentos) {
                Abonado a = datos.abonado(d.sucursal, d.abonado);
                if (d.nombre == null) d.nombre = a.nombreFacturar.isEmpty() ? a.nombre : a.nombreFacturar;
                if (d.nit == null) d.nit = a.nit.isEmpty() ? "CF" : a.nit;
                if (d.direccion == null) d.direccion = datos.servicio(d.sucursal, d.abonado, d.servicio).direccion;
                if (d.fechaTelefono == null) d.fechaTelefono = d.fecha;
                if (d.total == 0) {
                    for (DoctoDetalle dd : d.detalles) d.total += dd.getValor();
                }
            }
            return datos;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("no se pudo leer backend/datos.json", e);
        }
    }

    Persona persona(String usuario) {
        for (Persona p : usuarios) {
            if (p.usuario.equalsIgnoreCase(usuario == null ? "" : usuario.trim())) return p;
        }
        return null;
    }

    Sucursal sucursal(long sucursal) {
        for (Sucursal s : sucursales) {
            if (s.sucursal == sucursal) return s;
        }
        return null;
    }

    Area area(long sucursal, long area) {
        Sucursal s = sucursal(sucursal);
        if (s != null) {
            for (Area a : s.areas) {
                if (a.area == area) return a;
            }
        }
        return null;
    }

    AreaSub areaSub(long sucursal, long area, long areaSub) {
        Area a = area(sucursal, area);
        if (a != null) {
            for (AreaSub s : a.subs) {
                if (s.areaSub == areaSub) return s;
            }
        }
        return null;
    }

    Abonado abonado(long sucursal, long abonado) {
        for (Abonado a : abonados) {
            if (a.sucursal == sucursal && a.abonado == abonado) return a;
        }
        return null;
    }

    Servicio servicio(long sucursal, long abonado, long servicio) {
        Abonado a = abonado(sucursal, abonado);
        if (a != null) {
            for (Servicio s : a.servicios) {
                if (s.servicio == servicio) return s;
            }
        }
        return null;
    }

    Plan plan(long plan) {
        for (Plan p : planes) {
            if (p.getPlan() == plan) return p;
        }
        return null;
    }

    Serie serie(long sucursal, String serie) {
        for (Serie s : series) {
            if (s.getSucursal() == sucursal && s.getSerie().equals(serie)) return s;
        }
        return null;
    }

    Documento documento(long sucursal, String serie, long docto) {
        for (Documento d : documentos) {
            if (d.sucursal == sucursal && d.serie.equals(serie) && d.docto == docto) return d;
        }
        return null;
    }

    Orden orden(long sucursal, long orden) {
        for (Orden o : ordenes) {
            if (o.sucursal == sucursal && o.orden == orden) return o;
        }
        return null;
    }
}
