// Stand-in for the backend server that WebService.EndpointsGoogle talks to: an HTTP server on this machine that
// keeps its data in memory, seeded from backend/datos.json, and answers each method from it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvovan.sgs.sistecom.Beans.Cargo;
import com.norvovan.sgs.sistecom.Beans.Clientes;
import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.Beans.DoctoDetalle;
import com.norvovan.sgs.sistecom.Beans.ListadoAreaSub;
import com.norvovan.sgs.sistecom.Beans.ListadoMeses;
import com.norvovan.sgs.sistecom.Beans.ListadoServicioPendiente;
import com.norvovan.sgs.sistecom.Beans.ListadoVisitaProgramada;
import com.norvovan.sgs.sistecom.Beans.MacId;
import com.norvovan.sgs.sistecom.Beans.MaterialUsuario;
import com.norvovan.sgs.sistecom.Beans.OrdenComentario;
import com.norvovan.sgs.sistecom.Beans.OrdenTecnica;
import com.norvovan.sgs.sistecom.Beans.Plan;
import com.norvovan.sgs.sistecom.Beans.Respuesta;
import com.norvovan.sgs.sistecom.Beans.Serie;
import com.norvovan.sgs.sistecom.Beans.ServicioSaldo;
import com.norvovan.sgs.sistecom.Beans.Servicios;
import com.norvovan.sgs.sistecom.Beans.SupervisarDoctosPorDiaUsuario;
import com.norvovan.sgs.sistecom.Beans.SupervisarDoctosPorDiaUsuarioDetalle;
import com.norvovan.sgs.sistecom.Beans.SupervisarPorDiaUsuario;
import com.norvovan.sgs.sistecom.Beans.SupervisarPorDiaUsuarioDetalle;
import com.norvovan.sgs.sistecom.Beans.SupervisarPorSucursal;
import com.norvovan.sgs.sistecom.Beans.SupervisarPorUsuario;
import com.norvovan.sgs.sistecom.Beans.Usuario;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import backend.Datos.Abonado;
import backend.Datos.Area;
import backend.Datos.AreaSub;
import backend.Datos.Comentario;
import backend.Datos.Documento;
import backend.Datos.Impresion;
import backend.Datos.Orden;
import backend.Datos.Persona;
import backend.Datos.Servicio;
import backend.Datos.Sucursal;
import backend.Datos.Visita;

public class Servidor {

    /** Rows per page of the paged lists. */
    static final int PAGINA = 5;
    private static final String[] DIAS = {"DOMINGO", "LUNES", "MARTES", "MIERCOLES", "JUEVES", "VIERNES", "SABADO"};

    private final HttpServer http;
    private Datos datos;

    private Servidor(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on 127.0.0.1 and the given port (0: a free one), with the seed data. */
    public static Servidor iniciar(int puerto) throws IOException {
        Servidor servidor = new Servidor(HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0));
        servidor.reiniciar();
        servidor.http.createContext("/", servidor::atender);
        servidor.http.start();
        return servidor;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Drops every change and loads the seed data again. */
    public synchronized void reiniciar() {
        datos = Datos.cargar();
    }

    public void detener() {
        http.stop(0);
    }

    /** The prints recorded with mRegistrarImpresion, oldest first, as "serie-docto device (address)". */
    public synchronized List<String> impresiones() {
        List<String> lista = new ArrayList<>();
        for (Impresion i : datos.impresiones) {
            lista.add(i.serie + "-" + i.docto + " " + i.dispositivo + " (" + i.direccionDispositivo + ")");
        }
        return lista;
    }

    /** The path names the method; the JSON body holds its named parameters. */
    private void atender(HttpExchange intercambio) throws IOException {
        String metodo = intercambio.getRequestURI().getPath().substring(1);
        int codigo = 200;
        String respuesta;
        try (InputStream entrada = intercambio.getRequestBody()) {
            JsonObject parametros = EndpointsGoogle.GSON.fromJson(
                    new String(entrada.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            Method m = Servidor.class.getDeclaredMethod(metodo, JsonObject.class);
            synchronized (this) {
                respuesta = EndpointsGoogle.GSON.toJson(m.invoke(this, parametros));
            }
        } catch (NoSuchMethodException e) {
            codigo = 404;
            respuesta = "metodo desconocido: " + metodo;
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException e) {
            codigo = 500;
            respuesta = String.valueOf(e instanceof InvocationTargetException ? e.getCause() : e);
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }

    // Parametros

    private static String s(JsonObject p, String nombre) {
        JsonElement e = p.get(nombre);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long l(JsonObject p, String nombre) {
        JsonElement e = p.get(nombre);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static double d(JsonObject p, String nombre) {
        JsonElement e = p.get(nombre);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean b(JsonObject p, String nombre) {
        JsonElement e = p.get(nombre);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static Date f(JsonObject p, String nombre) {
        JsonElement e = p.get(nombre);
        return e == null || e.isJsonNull() ? null : EndpointsGoogle.GSON.fromJson(e, Date.class);
    }

    private static long[] ls(JsonObject p, String nombre) {
        JsonElement e = p.get(nombre);
        return e == null || e.isJsonNull() ? new long[0] : EndpointsGoogle.GSON.fromJson(e, long[].class);
    }

    // Credenciales

    /** Checks empresa, user and password: a Usuario with resultado true, or false with msj and descripcion. */
    private Usuario verificar(JsonObject p) {
        Usuario u = new Usuario();
        u.setResultado(false);
        Persona per = datos.persona(s(p, "usuario"));
        if (!datos.empresa.equalsIgnoreCase(s(p, "empresa").trim())) {
            return rechazo(u, Usuario.MSJ_ERROR, "La empresa " + s(p, "empresa") + " no está registrada");
        } else if (s(p, "usuario").trim().isEmpty() || per == null) {
            return rechazo(u, Usuario.MSJ_USUARIO_INVALIDO, "El usuario " + s(p, "usuario") + " no existe");
        } else if (s(p, "password").isEmpty()) {
            return rechazo(u, Usuario.MSJ_SIN_CONTRASENIA, "Ingrese la contraseña");
        } else if (!per.password.equals(s(p, "password"))) {
            return rechazo(u, Usuario.MSJ_CONTRASENIA_INVALIDA, "Contraseña incorrecta");
        } else if (Usuario.ESTADO_BLOQUEADO.equals(per.estado)) {
            return rechazo(u, Usuario.MSJ_BLOQUEADO, "El usuario " + per.usuario + " está bloqueado, solicite a su supervisor que lo desbloquee");
        } else if (Usuario.ESTADO_BAJA.equals(per.estado)) {
            return rechazo(u, Usuario.MSJ_BAJA, "El usuario " + per.usuario + " está dado de baja");
        }
        u = usuario(per);
        u.setResultado(true);
        u.setMsj(per.loggin == 0 ? Usuario.MSJ_PENDIENTE_ACTIVACION : Usuario.MSJ_CREDENCIALES_VALIDAS);
        u.setDescripcion(per.loggin == 0 ? "Debe cambiar su contraseña" : "Bienvenido " + per.nombre);
        return u;
    }

    private static Usuario rechazo(Usuario u, String msj, String descripcion) {
        u.setMsj(msj);
        u.setDescripcion(descripcion);
        return u;
    }

    /** The caller when its credentials are right, else null. */
    private Persona quien(JsonObject p) {
        return verificar(p).getResultado() ? datos.persona(s(p, "usuario")) : null;
    }

    private Respuesta noAutorizado(JsonObject p) {
        return new Respuesta(401, verificar(p).getDescripcion());
    }

    private Usuario usuario(Persona per) {
        Usuario u = new Usuario();
        u.setEmpresa(datos.empresa);
        u.setUsuario(per.usuario);
        u.setNombre(per.nombre);
        u.setTelefono(per.telefono);
        u.setLoggin(per.loggin);
        u.setSupervisor(per.supervisor);
        u.setCobrador(per.cobrador);
        u.setTecnico(per.tecnico);
        u.setEstado(per.estado);
        u.setMacIds(new ArrayList<>(per.macIds));
        u.setUltimaLiquidacion(fecha(per.ultimaLiquidacion));
        u.setResultado(true);
        u.setMsj(Usuario.MSJ_CREDENCIALES_VALIDAS);
        return u;
    }

    private static String fecha(Date fecha) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        df.setTimeZone(Datos.ZONA);
        return df.format(fecha);
    }

    // Usuario y dispositivo

    Object mSignInUsuario(JsonObject p) {
        return verificar(p);
    }

    Object mActivarUsuario(JsonObject p) {
        Usuario u = verificar(p);
        if (!u.getResultado()) return u;
        if (s(p, "nueva").length() < 6) {
            return rechazo(new Usuario(), Usuario.MSJ_ERROR, "La contraseña debe tener al menos 6 caracteres");
        }
        Persona per = datos.persona(s(p, "usuario"));
        per.password = s(p, "nueva");
        per.loggin = 1;
        per.estado = Usuario.ESTADO_ALTA;
        u = usuario(per);
        u.setMsj(Usuario.MSJ_USUARIO_ACTIVO);
        u.setDescripcion("Contraseña actualizada, ingrese con su nueva contraseña");
        return u;
    }

    Object mAsociarTokenFCM(JsonObject p) {
        Usuario u = verificar(p);
        if (!u.getResultado()) return u;
        datos.persona(s(p, "usuario")).token = s(p, "token");
        u.setMsj("OK");
        u.setDescripcion("Token registrado");
        return u;
    }

    /** The push token registered for a user (where the server sends that user's notifications), or null. */
    public synchronized String token(String usuario) {
        return datos.persona(usuario).token;
    }

    Object mAsociarMacAddress(JsonObject p) {
        Usuario u = verificar(p);
        if (!u.getResultado()) return u;
        Persona per = datos.persona(s(p, "usuario"));
        MacId mac = null;
        long siguiente = 1;
        for (Persona otra : datos.usuarios) {
            for (MacId m : otra.macIds) siguiente = Math.max(siguiente, m.getMacId() + 1);
        }
        for (MacId m : per.macIds) {
            if (m.getMacAddress().equalsIgnoreCase(s(p, "macAddress"))) mac = m;
        }
        if (mac == null) {
            mac = new MacId(datos.empresa, per.usuario, siguiente);
            per.macIds.add(mac);
        }
        mac.setNombre(s(p, "nombre"));
        mac.setMacAddress(s(p, "macAddress"));
        mac.setFecha(new Date());
        mac.setMovil(b(p, "movil"));
        mac.setEpson(b(p, "epson"));
        mac.setMm58(b(p, "mm58"));
        mac.setPrioridad(l(p, "prioridad"));
        mac.setActivo(true);
        u = usuario(per);
        u.setDescripcion("Impresora " + mac.getNombre() + " asociada al usuario " + per.usuario);
        return u;
    }

    Object mRegistrarImpresion(JsonObject p) {
        Persona per = quien(p);
        if (per == null) return noAutorizado(p);
        if (datos.documento(l(p, "sucursal"), s(p, "serie"), l(p, "docto")) == null) {
            return new Respuesta(404, "El documento " + s(p, "serie") + "-" + l(p, "docto") + " no existe");
        }
        Impresion i = new Impresion();
        i.sucursal = l(p, "sucursal");
        i.serie = s(p, "serie");
        i.docto = l(p, "docto");
        i.usuario = per.usuario;
        i.dispositivo = s(p, "nombreDispositivo");
        i.direccionDispositivo = s(p, "direccionDispositivo");
        i.fecha = new Date();
        i.latitud = d(p, "latitud");
        i.longitud = d(p, "longitud");
        i.precision = d(p, "precision");
        datos.impresiones.add(i);
        return new Respuesta(200, "Impresión registrada");
    }

    Object mDesbloquearUsuario(JsonObject p) {
        Usuario u = verificar(p);
        if (!u.getResultado()) return u;
        Persona bloqueado = datos.persona(s(p, "usuarioBloqueado"));
        Usuario r = new Usuario();
        if (!datos.persona(s(p, "usuario")).supervisor) {
            return rechazo(r, Usuario.MSJ_ERROR, "Solo un supervisor puede desbloquear usuarios");
        } else if (bloqueado == null) {
            return rechazo(r, Usuario.MSJ_USUARIO_INVALIDO, "El usuario " + s(p, "usuarioBloqueado") + " no existe");
        } else if (!Usuario.ESTADO_BLOQUEADO.equals(bloqueado.estado)) {
            return rechazo(r, Usuario.MSJ_USUARIO_ACTIVO, "El usuario " + bloqueado.usuario + " no está bloqueado");
        }
        bloqueado.estado = Usuario.ESTADO_ALTA;
        r.setResultado(true);
        return rechazo(r, Usuario.MSJ_CREDENCIALES_VALIDAS, "El usuario " + bloqueado.usuario + " fue desbloqueado");
    }

    // Clientes, servicios y cobro

    Object mBuscarClientes(JsonObject p) {
        Persona per = quien(p);
        List<Clientes> lista = new ArrayList<>();
        String buscar = s(p, "buscar").trim().toUpperCase(Locale.ROOT);
        if (per == null || buscar.isEmpty()) return lista;
        for (Abonado a : datos.abonados) {
            if (a.sucursal != l(p, "sucursal") || a.servicios.isEmpty()
                    || !(a.nombre.toUpperCase(Locale.ROOT).contains(buscar) || Long.toString(a.abonado).equals(buscar))) continue;
            Servicio s = a.servicios.get(0);
            String estado = "C";
            boolean esAreaSub = false;
            for (Servicio otro : a.servicios) {
                if (otro.estado.equals("A")) estado = "A";
                esAreaSub |= per.tieneAreaSub(a.sucursal, otro.area, otro.areaSub);
            }
            lista.add(new Clientes(a.sucursal, a.abonado, a.nombre, a.nit.isEmpty() ? "CF" : a.nit,
                    datos.areaSub(a.sucursal, s.area, s.areaSub).descripcion, s.direccion, estado, esAreaSub));
        }
        return lista;
    }

    Object mConsultaServicios(JsonObject p) {
        List<Servicios> lista = new ArrayList<>();
        Abonado a = datos.abonado(l(p, "sucursal"), l(p, "abonado"));
        if (quien(p) == null || a == null) return lista;
        for (Servicio s : a.servicios) lista.add(servicios(a, s));
        return lista;
    }

    private Servicios servicios(Abonado a, Servicio s) {
        Plan plan = datos.plan(s.plan);
        Servicios b = new Servicios();
        b.setEmpresa(datos.empresa);
        b.setSucursal(a.sucursal);
        b.setAbonado(a.abonado);
        b.setServicio(s.servicio);
        b.setNombre(a.nombre);
        b.setNombreFacturar(a.nombreFacturar);
        b.setNit(a.nit);
        b.setArea(s.area);
        b.setAreaDescripcion(datos.area(a.sucursal, s.area).descripcion);
        b.setAreaSub(s.areaSub);
        b.setAreaSubDescripcion(datos.areaSub(a.sucursal, s.area, s.areaSub).descripcion);
        b.setDireccion(s.direccion);
        b.setDireccionFiscal(s.direccionFiscal);
        b.setReferencia(s.referencia);
        b.setContador(s.contador);
        b.setPlan(s.plan);
        b.setPlanDescripcion(plan.getDescripcion());
        b.setPlanCuota(plan.getCuota());
        b.setMoneda(plan.getMoneda());
        b.setFechaUltPago(s.fechaUltPago);
        b.setTelefono(a.telefono);
        b.setDpi(a.dpi);
        b.setUltMesPagado(ultMesPagado(s));
        return b;
    }

    /** The month before the oldest month still owed, or this month when none is owed. */
    private static String ultMesPagado(Servicio s) {
        Calendar cal = Calendar.getInstance(Datos.ZONA);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (Cargo c : s.cargos) {
            if (c.getMes() > 0 && c.getSaldo() > 0) {
                cal.set((int) c.getAnio(), (int) c.getMes() - 1, 1);
                cal.add(Calendar.MONTH, -1);
                break;
            }
        }
        return Datos.MESES[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
    }

    /** The charges still owed (credits included), oldest first. */
    private static List<Cargo> cargos(Servicio s) {
        List<Cargo> lista = new ArrayList<>();
        for (Cargo c : s.cargos) {
            if (c.getSaldo() != 0) lista.add(new Cargo(c.getCargo(), c.getDescripcion(), c.getSaldo(), c.getAnio(), c.getMes()));
        }
        return lista;
    }

    Object mGetServicioSaldo(JsonObject p) {
        ServicioSaldo r = new ServicioSaldo();
        Abonado a = datos.abonado(l(p, "sucursal"), l(p, "abonado"));
        Servicio s = datos.servicio(l(p, "sucursal"), l(p, "abonado"), l(p, "servicio"));
        if (quien(p) == null || s == null) return r;
        r.setServicio(servicios(a, s));
        r.setPlan(datos.plan(s.plan));
        r.setCargos(cargos(s));
        return r;
    }

    Object mConsultaSaldo(JsonObject p) {
        Servicio s = datos.servicio(l(p, "sucursal"), l(p, "abonado"), l(p, "servicio"));
        return quien(p) == null || s == null ? new ArrayList<Cargo>() : cargos(s);
    }

    Object mGetSeries(JsonObject p) {
        List<Serie> lista = new ArrayList<>();
        if (quien(p) == null) return lista;
        for (Serie s : datos.series) {
            if (s.getSucursal() == l(p, "sucursal") && s.getActivo()) lista.add(s);
        }
        return lista;
    }

    /**
     * A payment: by the charges named (cargo codes; 0 is an advance) or, with none named, by amount over the
     * charges owed, oldest first. With recargo each monthly charge also carries the plan's home surcharge.
     * What is left over stays as a credit. Issues the next document of the serie.
     */
    Object mRebajaSaldo(JsonObject p) {
        Persona per = quien(p);
        long sucursal = l(p, "sucursal");
        Abonado a = datos.abonado(sucursal, l(p, "abonado"));
        Servicio s = datos.servicio(sucursal, l(p, "abonado"), l(p, "servicio"));
        Serie serie = datos.serie(sucursal, s(p, "serie"));
        double abono = d(p, "abono");
        if (per == null || s == null || serie == null || !serie.getActivo() || abono <= 0) return new Docto();
        double recargo = b(p, "recargo") ? datos.plan(s.plan).getRecargoDomicilio() : 0;
        List<Cargo> aPagar = new ArrayList<>();
        long[] codigos = ls(p, "cargos");
        for (Cargo c : s.cargos) {
            boolean nombrado = codigos.length == 0;
            for (long codigo : codigos) nombrado |= codigo == c.getCargo();
            if (nombrado && c.getSaldo() > 0) aPagar.add(c);
        }
        Documento d = new Documento();
        double resto = redondear(abono);
        for (Cargo c : aPagar) {
            if (resto <= 0) break;
            double extra = c.getMes() > 0 ? recargo : 0;
            double pago = Math.min(resto, c.getSaldo() + extra);
            d.detalles.add(new DoctoDetalle((pago < c.getSaldo() + extra ? "ABONO A " : "") + c.getDescripcion()
                    + (extra > 0 ? " + RECARGO" : ""), pago));
            c.setSaldo(redondear(c.getSaldo() - Math.max(0, pago - extra)));
            resto = redondear(resto - pago);
        }
        if (resto > 0) {
            d.detalles.add(new DoctoDetalle("ADELANTO", resto));
            Cargo credito = null;
            long codigo = 1;
            for (Abonado otro : datos.abonados) {
                for (Servicio sv : otro.servicios) {
                    for (Cargo c : sv.cargos) codigo = Math.max(codigo, c.getCargo() + 1);
                }
            }
            for (Cargo c : s.cargos) {
                if (c.getMes() == 0 && c.getSaldo() < 0) credito = c;
            }
            if (credito == null) s.cargos.add(new Cargo(codigo, "SALDO A FAVOR", -resto, 0, 0));
            else credito.setSaldo(redondear(credito.getSaldo() - resto));
        }
        long numero = serie.getDoctoInicial();
        for (Documento otro : datos.documentos) {
            if (otro.sucursal == sucursal && otro.serie.equals(serie.getSerie())) numero = Math.max(numero, otro.docto + 1);
        }
        d.sucursal = sucursal;
        d.serie = serie.getSerie();
        d.docto = numero;
        d.abonado = a.abonado;
        d.servicio = s.servicio;
        d.usuario = per.usuario;
        d.nombre = a.nombreFacturar.isEmpty() ? a.nombre : a.nombreFacturar;
        d.nit = a.nit.isEmpty() ? "CF" : a.nit;
        d.direccion = s.direccionFiscal.isEmpty() ? s.direccion : s.direccionFiscal;
        d.fecha = new Date();
        d.fechaTelefono = f(p, "fecha") == null ? d.fecha : f(p, "fecha");
        d.latitud = d(p, "latitud");
        d.longitud = d(p, "longitud");
        d.precision = d(p, "precision");
        d.total = redondear(abono);
        datos.documentos.add(d);
        s.fechaUltPago = d.fecha;
        return docto(d, per);
    }

    private static double redondear(double valor) {
        return Math.round(valor * 100) / 100.0;
    }

    Object mGetDocto(JsonObject p) {
        Persona per = quien(p);
        Documento d = datos.documento(l(p, "sucursal"), s(p, "serie"), l(p, "docto"));
        return per == null || d == null ? new Docto() : docto(d, per);
    }

    /** The whole document, for printing by the given user (whose printers it carries). */
    private Docto docto(Documento d, Persona imprime) {
        Serie serie = datos.serie(d.sucursal, d.serie);
        Sucursal suc = datos.sucursal(d.sucursal);
        Abonado a = datos.abonado(d.sucursal, d.abonado);
        Servicio s = datos.servicio(d.sucursal, d.abonado, d.servicio);
        // An electronic series with an eFACE (GFACE) establishment is not FEL: its documents carry a CAE.
        boolean electronico = serie.getElectronico();
        boolean fel = electronico && serie.getEfaceEmpresa() == 0;
        Docto x = new Docto();
        x.setEmpresa(datos.empresa);
        x.setSucursal(d.sucursal);
        x.setSerie(d.serie);
        x.setDocto(d.docto);
        x.setAbonado(d.abonado);
        x.setCodigoCliente(d.sucursal + "-" + d.abonado);
        x.setServicio(d.servicio);
        x.setEmitido(!d.anulado);
        x.setFechaEmision(d.fecha);
        x.setNombre(d.nombre);
        x.setDireccion(d.direccion);
        x.setNitReceptor(d.nit);
        x.setArea(s.area);
        x.setAreaDescripcion(datos.area(d.sucursal, s.area).descripcion);
        x.setAreaSub(s.areaSub);
        x.setAreaSubDescripcion(datos.areaSub(d.sucursal, s.area, s.areaSub).descripcion);
        x.setLatitud(d.latitud);
        x.setLongitud(d.longitud);
        x.setPrecision(d.precision);
        x.setTotal(d.total);
        x.setCae(fel ? "" : UUID.nameUUIDFromBytes((d.sucursal + d.serie + d.docto).getBytes()).toString().substring(0, 8).toUpperCase(Locale.ROOT));
        x.setIdSat("");
        x.setResolucion(serie.getResolucion());
        x.setDoctoInicial(serie.getDoctoInicial());
        x.setDoctoFinal(serie.getDoctoFinal());
        x.setFechaAutorizacion(serie.getFechaAutorizacion());
        x.setFechaVencimiento(serie.getFechaVencimiento());
        x.setTipoDocto(serie.getTipoDoctoDescripcion());
        x.setCodigoSat(Long.toString(serie.getTipoDocto()));
        x.setCodigoGface("");
        x.setElectronico(electronico);
        x.setNitEmisor(datos.nitEmisor);
        x.setNitGface(Docto.NIT_INFILE);
        x.setRazonSocial(datos.razonSocial);
        x.setDireccionSucursal(suc.direccion);
        x.setEstablecimientoSucursal(suc.establecimiento);
        x.setTelefonoSucursal(suc.telefono);
        x.setDescripcionEmpresa(datos.descripcionEmpresa);
        x.setNitCertificador(fel ? Docto.NIT_INFILE : "");
        x.setDetalles(new ArrayList<>(d.detalles));
        x.setUsuario(usuario(imprime));
        String uuid = UUID.nameUUIDFromBytes((d.sucursal + "-" + d.serie + "-" + d.docto).getBytes()).toString().toUpperCase(Locale.ROOT);
        x.setUuidFel(fel ? uuid : "");
        x.setSerieFel(fel ? uuid.substring(0, 8) : "");
        x.setNumeroFel(fel ? Long.parseLong(uuid.substring(9, 13) + uuid.substring(14, 18), 16) : 0);
        x.setFechaCertificacion(fel ? d.fecha : null);
        x.setMoneda(datos.moneda);
        x.setTasa(1);
        x.setImporteBruto(d.total);
        x.setImporteNeto(redondear(d.total / 1.12));
        x.setImporteIva(redondear(d.total - d.total / 1.12));
        x.setFelDocto(fel);
        x.setFelSerie(fel);
        x.setTextoRepresentacionGrafica(fel ? "DOCUMENTO TRIBUTARIO ELECTRONICO" : "");
        x.setContingencia(false);
        x.setCertificado(fel);
        x.setFechaCrea(d.fecha);
        x.setUsuarioCrea(d.usuario);
        x.setTipoFrase("1");
        x.setCodigoEscenario("1");
        x.setServicioDireccion(s.direccion);
        x.setAbonadoNombre(a.nombre);
        x.setFechaTelefono(d.fechaTelefono);
        return x;
    }

    private String cambiar(JsonObject p, java.util.function.BiConsumer<Abonado, Servicio> cambio) {
        Persona per = quien(p);
        Abonado a = datos.abonado(l(p, "sucursal"), l(p, "abonado"));
        if (per == null) return verificar(p).getDescripcion();
        if (a == null) return "El abonado " + l(p, "abonado") + " no existe";
        Servicio s = datos.servicio(l(p, "sucursal"), l(p, "abonado"), l(p, "servicio"));
        if (p.has("servicio") && s == null) return "El servicio " + l(p, "servicio") + " no existe";
        cambio.accept(a, s);
        return "OK";
    }

    Object msetDireccionServicio(JsonObject p) {
        return cambiar(p, (a, s) -> s.direccion = s(p, "direccion").trim());
    }

    Object msetDireccionFiscal(JsonObject p) {
        return cambiar(p, (a, s) -> s.direccionFiscal = s(p, "direccionFiscal").trim());
    }

    Object msetReferencia(JsonObject p) {
        return cambiar(p, (a, s) -> s.referencia = s(p, "referencia").trim());
    }

    Object msetNitAbonado(JsonObject p) {
        return cambiar(p, (a, s) -> a.nit = s(p, "nit").trim());
    }

    Object msetNombreFacturarAbonado(JsonObject p) {
        return cambiar(p, (a, s) -> a.nombreFacturar = s(p, "nombre").trim());
    }

    Object msetNombreAbonado(JsonObject p) {
        return cambiar(p, (a, s) -> a.nombre = s(p, "nombre").trim());
    }

    /** The registered name of a NIT (written with or without its hyphen), or "NIT NO VALIDO". */
    Object mGetNit(JsonObject p) {
        String nit = s(p, "nit").replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT);
        for (Map.Entry<String, String> e : datos.nits.entrySet()) {
            if (e.getKey().replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT).equals(nit)) return e.getValue();
        }
        return "NIT NO VALIDO";
    }

    /** Documents the user issued since the last settlement. */
    private List<Documento> sinLiquidar(Persona per, long sucursal) {
        List<Documento> lista = new ArrayList<>();
        for (Documento d : datos.documentos) {
            if (d.usuario.equals(per.usuario) && !d.anulado && d.fecha.after(per.ultimaLiquidacion)
                    && (sucursal == 0 || d.sucursal == sucursal)) lista.add(d);
        }
        return lista;
    }

    private SupervisarPorUsuario porUsuario(Persona per, long sucursal) {
        SupervisarPorUsuario r = new SupervisarPorUsuario();
        r.setEmpresa(datos.empresa);
        r.setSucursal(sucursal);
        r.setUsuario(per.usuario);
        r.setNombre(per.nombre);
        r.setUltimaLiquidacion(per.ultimaLiquidacion);
        for (Documento d : sinLiquidar(per, sucursal)) {
            r.addCantidadEmitidos(1);
            r.addMontoEmitido(d.total);
        }
        r.setMontoEmitido(redondear(r.getMontoEmitido()));
        return r;
    }

    Object mGetMontoLiquidar(JsonObject p) {
        Persona per = quien(p);
        if (per == null) {
            SupervisarPorUsuario r = new SupervisarPorUsuario();
            r.setUltimaLiquidacion(new Date());
            return r;
        }
        return porUsuario(per, 0);
    }

    Object mAsignarQR(JsonObject p) {
        Persona per = quien(p);
        if (per == null) return noAutorizado(p);
        Servicio s = datos.servicio(l(p, "sucursal"), l(p, "abonado"), l(p, "servicio"));
        String codigo = s(p, "codigo").trim();
        if (s == null) return new Respuesta(404, "El servicio no existe");
        if (codigo.isEmpty()) return new Respuesta(400, "El código QR está vacío");
        for (Abonado a : datos.abonados) {
            for (Servicio otro : a.servicios) {
                if (otro != s && otro.qr.equals(codigo)) {
                    return new Respuesta(409, "El código ya está asignado al abonado " + a.abonado + ", servicio " + otro.servicio);
                }
            }
        }
        s.qr = codigo;
        return new Respuesta(200, "Código QR asignado al servicio " + s.servicio);
    }

    // Listados

    /** The page after cursor ("" for the first) of the rows, in the order of their cursor strings. */
    private static <T> List<T> pagina(List<T> filas, Function<T, String> cursor, String desde) {
        filas.sort(Comparator.comparing(cursor));
        List<T> pagina = new ArrayList<>();
        for (T fila : filas) {
            if (pagina.size() < PAGINA && cursor.apply(fila).compareTo(desde) > 0) pagina.add(fila);
        }
        return pagina;
    }

    private static String clave(long sucursal, long abonado, long servicio) {
        return String.format(Locale.ROOT, "%05d-%08d-%05d", sucursal, abonado, servicio);
    }

    private static String saldoDescripcion(Servicio s) {
        return s.pendientes() + (s.pendientes() == 1 ? " CARGO PENDIENTE" : " CARGOS PENDIENTES");
    }

    private ListadoServicioPendiente pendiente(Persona per, Abonado a, Servicio s) {
        ListadoServicioPendiente r = new ListadoServicioPendiente(datos.empresa, per.usuario, a.sucursal,
                datos.sucursal(a.sucursal).establecimiento, a.abonado, a.nombre, s.servicio, s.direccion, s.area,
                datos.area(a.sucursal, s.area).descripcion, s.areaSub, datos.areaSub(a.sucursal, s.area, s.areaSub).descripcion,
                redondear(s.saldo()), saldoDescripcion(s), clave(a.sucursal, a.abonado, s.servicio));
        r.setUltimoPago(s.fechaUltPago);
        return r;
    }

    Object mGetListadoAreasSub(JsonObject p) {
        Persona per = quien(p);
        List<ListadoAreaSub> lista = new ArrayList<>();
        if (per == null) return lista;
        Date inicioMes = inicioDelMes();
        for (long[] as : per.areasSub) {
            Area area = datos.area(as[0], as[1]);
            long efectuados = 0, pendientes = 0, totales = 0;
            for (Abonado a : datos.abonados) {
                for (Servicio s : a.servicios) {
                    if (a.sucursal != as[0] || s.area != as[1] || s.areaSub != as[2]) continue;
                    totales++;
                    if (s.saldo() > 0) pendientes++;
                    if (s.fechaUltPago != null && !s.fechaUltPago.before(inicioMes)) efectuados++;
                }
            }
            lista.add(new ListadoAreaSub(datos.empresa, per.usuario, as[0], as[1], as[2],
                    area.descripcion + " - " + datos.areaSub(as[0], as[1], as[2]).descripcion, efectuados, pendientes, totales));
        }
        return lista;
    }

    private static Date inicioDelMes() {
        Calendar cal = Calendar.getInstance(Datos.ZONA);
        cal.setTime(Datos.inicioDelDia(new Date()));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /** The months charged in a sub-area, oldest first: services charged, still owing, and paid. */
    Object mGetListadoMeses(JsonObject p) {
        Persona per = quien(p);
        List<ListadoMeses> lista = new ArrayList<>();
        if (per == null || !per.tieneAreaSub(l(p, "sucursal"), l(p, "area"), l(p, "areaSub"))) return lista;
        Map<Long, ListadoMeses> meses = new LinkedHashMap<>();
        for (Abonado a : datos.abonados) {
            for (Servicio s : a.servicios) {
                if (a.sucursal != l(p, "sucursal") || s.area != l(p, "area") || s.areaSub != l(p, "areaSub")) continue;
                for (Cargo c : s.cargos) {
                    if (c.getMes() == 0) continue;
                    ListadoMeses m = meses.computeIfAbsent(c.getAnio() * 100 + c.getMes(), k -> new ListadoMeses(datos.empresa,
                            per.usuario, a.sucursal, s.area, s.areaSub, c.getAnio(), c.getMes(), 0, 0, 0));
                    m.setTotales(m.getTotales() + 1);
                    if (c.getSaldo() > 0) m.setPendientes(m.getPendientes() + 1);
                    else m.setEfectuados(m.getEfectuados() + 1);
                }
            }
        }
        lista.addAll(meses.values());
        lista.sort(Comparator.comparing(m -> m.getAnio() * 100 + m.getMes()));
        return lista;
    }

    Object mGetListadoServiciosPendientesUsuario(JsonObject p) {
        Persona per = quien(p);
        List<ListadoServicioPendiente> lista = new ArrayList<>();
        if (per == null || !per.tieneAreaSub(l(p, "sucursal"), l(p, "area"), l(p, "areaSub"))) return lista;
        for (Abonado a : datos.abonados) {
            for (Servicio s : a.servicios) {
                if (a.sucursal != l(p, "sucursal") || s.area != l(p, "area") || s.areaSub != l(p, "areaSub")) continue;
                for (Cargo c : s.cargos) {
                    if (c.getAnio() == l(p, "anio") && c.getMes() == l(p, "mes") && c.getSaldo() > 0) lista.add(pendiente(per, a, s));
                }
            }
        }
        return pagina(lista, ListadoServicioPendiente::getCursorString, s(p, "cursor"));
    }

    /** The user's services that owe, whose payment day (or the day of their last payment) is dia. */
    Object mGetListadoServiciosPendientes(JsonObject p) {
        Persona per = quien(p);
        List<ListadoServicioPendiente> lista = new ArrayList<>();
        if (per == null) return lista;
        long dia = l(p, "dia");
        for (Abonado a : datos.abonados) {
            for (Servicio s : a.servicios) {
                if (!per.tieneAreaSub(a.sucursal, s.area, s.areaSub) || s.saldo() <= 0) continue;
                if (b(p, "porDiaPago") ? s.dia == dia : s.fechaUltPago != null && Datos.diaDelMes(s.fechaUltPago) == dia) {
                    lista.add(pendiente(per, a, s));
                }
            }
        }
        return pagina(lista, ListadoServicioPendiente::getCursorString, s(p, "cursor"));
    }

    /** The visits the user programmed for the day of dia. */
    Object mGetListadoVisitasProgramadas(JsonObject p) {
        Persona per = quien(p);
        List<ListadoVisitaProgramada> lista = new ArrayList<>();
        Date dia = f(p, "dia");
        if (per == null || dia == null) return lista;
        Date inicio = Datos.inicioDelDia(dia);
        for (Visita v : datos.visitas) {
            if (!v.usuario.equals(per.usuario) || v.proximaVisita == null || !Datos.inicioDelDia(v.proximaVisita).equals(inicio)) continue;
            Abonado a = datos.abonado(v.sucursal, v.abonado);
            Servicio s = datos.servicio(v.sucursal, v.abonado, v.servicio);
            ListadoVisitaProgramada r = new ListadoVisitaProgramada(datos.empresa, per.usuario, a.sucursal,
                    datos.sucursal(a.sucursal).establecimiento, a.abonado, a.nombre, s.servicio, s.direccion, s.area,
                    datos.area(a.sucursal, s.area).descripcion, s.areaSub, datos.areaSub(a.sucursal, s.area, s.areaSub).descripcion,
                    v.comentario, redondear(s.saldo()), saldoDescripcion(s), s.fechaUltPago,
                    String.format(Locale.ROOT, "%013d-%s", v.proximaVisita.getTime(), clave(a.sucursal, a.abonado, s.servicio)));
            r.setProximaVisita(v.proximaVisita);
            lista.add(r);
        }
        return pagina(lista, ListadoVisitaProgramada::getCursorString, s(p, "cursor"));
    }

    Object mSetVisita(JsonObject p) {
        Persona per = quien(p);
        if (per == null) return verificar(p).getDescripcion();
        if (datos.servicio(l(p, "sucursal"), l(p, "abonado"), l(p, "servicio")) == null) return "El servicio no existe";
        Visita v = new Visita();
        v.sucursal = l(p, "sucursal");
        v.abonado = l(p, "abonado");
        v.servicio = l(p, "servicio");
        v.usuario = per.usuario;
        v.cobro = b(p, "cobro");
        v.tecnica = b(p, "tecnica");
        v.comentario = s(p, "comentario").trim();
        v.fecha = new Date();
        v.proximaVisita = f(p, "proxVisita");
        v.latitud = d(p, "latitud");
        v.longitud = d(p, "longitud");
        v.precision = d(p, "precision");
        datos.visitas.add(v);
        return "OK";
    }

    // Supervision

    private SupervisarPorSucursal porSucursal(Sucursal suc, List<Persona> usuarios) {
        SupervisarPorSucursal r = new SupervisarPorSucursal();
        r.setEmpresa(datos.empresa);
        r.setSucursal(suc.sucursal);
        r.setDescripcionSucursal(suc.descripcion);
        for (Persona per : usuarios) {
            for (Documento d : sinLiquidar(per, suc.sucursal)) {
                r.addCantidadEmitidos(1);
                r.addMontoEmitido(d.total);
            }
        }
        r.setMontoEmitido(redondear(r.getMontoEmitido()));
        return r;
    }

    /** Every sucursal, with the documents not yet settled of all users (supervisors only). */
    Object mSupervisarPorSucursal(JsonObject p) {
        Persona per = quien(p);
        List<SupervisarPorSucursal> lista = new ArrayList<>();
        if (per == null || !per.supervisor) return lista;
        for (Sucursal suc : datos.sucursales) lista.add(porSucursal(suc, datos.usuarios));
        return lista;
    }

    /** The user's own documents not yet settled, by each sucursal the user works in. */
    Object mSupervisarPorSucursalUsuario(JsonObject p) {
        Persona per = quien(p);
        List<SupervisarPorSucursal> lista = new ArrayList<>();
        if (per == null) return lista;
        for (Sucursal suc : datos.sucursales) {
            boolean trabaja = !sinLiquidar(per, suc.sucursal).isEmpty();
            for (long[] as : per.areasSub) trabaja |= as[0] == suc.sucursal;
            if (trabaja) lista.add(porSucursal(suc, List.of(per)));
        }
        return lista;
    }

    /** The users of a sucursal (assigned to it or issuing there), with what they have not settled. */
    Object mSupervisarPorUsuario(JsonObject p) {
        Persona per = quien(p);
        List<SupervisarPorUsuario> lista = new ArrayList<>();
        if (per == null || !per.supervisor) return lista;
        long sucursal = l(p, "sucursal");
        for (Persona otro : datos.usuarios) {
            boolean trabaja = false;
            for (long[] as : otro.areasSub) trabaja |= as[0] == sucursal;
            for (Documento d : datos.documentos) trabaja |= d.sucursal == sucursal && d.usuario.equals(otro.usuario);
            if (trabaja) lista.add(porUsuario(otro, sucursal));
        }
        return lista;
    }

    /** The documents of user in a sucursal (all, or of one day), for a supervisor or the user itself. */
    private List<Documento> doctos(JsonObject p, Date dia) {
        Persona per = quien(p);
        List<Documento> lista = new ArrayList<>();
        if (per == null || !(per.supervisor || per.usuario.equalsIgnoreCase(s(p, "user").trim()))) return lista;
        for (Documento d : datos.documentos) {
            if (d.sucursal == l(p, "sucursal") && d.usuario.equalsIgnoreCase(s(p, "user").trim())
                    && (dia == null || Datos.inicioDelDia(d.fecha).equals(Datos.inicioDelDia(dia)))) lista.add(d);
        }
        lista.sort(Comparator.comparing((Documento d) -> d.fecha));
        return lista;
    }

    /** The days the user issued documents in the sucursal, newest first, with their count and total. */
    Object mSupervisarPorDiaUsuario(JsonObject p) {
        SupervisarPorDiaUsuario r = new SupervisarPorDiaUsuario();
        r.setEmpresa(datos.empresa);
        r.setSucursal(l(p, "sucursal"));
        r.setUsuario(s(p, "user"));
        Map<Date, double[]> dias = new LinkedHashMap<>();
        for (Documento d : doctos(p, null)) {
            if (d.anulado) continue;
            double[] suma = dias.computeIfAbsent(Datos.inicioDelDia(d.fecha), k -> new double[2]);
            suma[0]++;
            suma[1] += d.total;
        }
        List<SupervisarPorDiaUsuarioDetalle> detalles = new ArrayList<>();
        Calendar cal = Calendar.getInstance(Datos.ZONA);
        for (Map.Entry<Date, double[]> e : dias.entrySet()) {
            cal.setTime(e.getKey());
            detalles.add(0, new SupervisarPorDiaUsuarioDetalle(e.getKey(), DIAS[cal.get(Calendar.DAY_OF_WEEK) - 1],
                    (long) e.getValue()[0], redondear(e.getValue()[1])));
        }
        r.setDetalles(detalles);
        return r;
    }

    /** The documents the user issued in the sucursal on the day of fecha, in the order issued. */
    Object mSupervisarDoctosPorDiaUsuario(JsonObject p) {
        SupervisarDoctosPorDiaUsuario r = new SupervisarDoctosPorDiaUsuario();
        r.setEmpresa(datos.empresa);
        r.setSucursal(l(p, "sucursal"));
        r.setUsuario(s(p, "user"));
        r.setFecha(f(p, "fecha"));
        List<SupervisarDoctosPorDiaUsuarioDetalle> detalles = new ArrayList<>();
        if (f(p, "fecha") != null) {
            for (Documento d : doctos(p, f(p, "fecha"))) {
                SupervisarDoctosPorDiaUsuarioDetalle x = new SupervisarDoctosPorDiaUsuarioDetalle();
                x.setEmpresa(datos.empresa);
                x.setSucursal(d.sucursal);
                x.setSerie(d.serie);
                x.setDocto(d.docto);
                x.setAbonado(d.abonado);
                x.setServicio(d.servicio);
                x.setNombre(d.nombre);
                x.setDireccion(d.direccion);
                x.setTotal(d.total);
                x.setEmitido(!d.anulado);
                x.setFechaEmision(d.fecha);
                x.setLatitud(d.latitud);
                x.setLongitud(d.longitud);
                x.setPrecision(d.precision);
                x.setUsuarioCrea(d.usuario);
                detalles.add(x);
            }
        }
        r.setDetalles(detalles);
        return r;
    }

    // Ordenes tecnicas

    private OrdenTecnica ordenTecnica(Orden o) {
        Abonado a = datos.abonado(o.sucursal, o.abonado);
        Servicio s = datos.servicio(o.sucursal, o.abonado, o.servicio);
        Plan plan = datos.plan(s.plan);
        OrdenTecnica r = new OrdenTecnica();
        r.setEmpresa(datos.empresa);
        r.setSucursal(o.sucursal);
        r.setSucursalEstablecimiento(datos.sucursal(o.sucursal).establecimiento);
        r.setAbonado(o.abonado);
        r.setAbonadoNombre(a.nombre);
        r.setServicio(o.servicio);
        r.setDireccion(s.direccion);
        r.setReferencia(s.referencia);
        r.setOrden(o.orden);
        r.setTipoOrden(o.tipoOrden);
        r.setTipoOrdenDescripcion(o.tipoOrdenDescripcion);
        r.setFecha(o.fecha);
        r.setTecnico(o.tecnico);
        r.setObservaciones(o.observaciones);
        r.setCargo(o.cargo);
        r.setEstado(o.estado);
        r.setCursorString(String.format(Locale.ROOT, "%05d-%08d", o.sucursal, o.orden));
        r.setContador(s.contador);
        r.setDpi(a.dpi);
        r.setTelefono(a.telefono);
        r.setUltMesPagado(ultMesPagado(s));
        r.setPlanDescripcion(plan.getDescripcion());
        r.setPlanCuota(plan.getCuota());
        r.setMoneda(plan.getMoneda());
        return r;
    }

    /** The user's orders still open (pending, in process or suspended). */
    Object mGetOrdenesPorUsuario(JsonObject p) {
        Persona per = quien(p);
        List<OrdenTecnica> lista = new ArrayList<>();
        if (per == null) return lista;
        for (Orden o : datos.ordenes) {
            if (o.tecnico.equals(per.usuario) && List.of(OrdenTecnica.ESTADO_PENDIENTE, OrdenTecnica.ESTADO_EN_PROCESO,
                    OrdenTecnica.ESTADO_SUSPENDIDA).contains(o.estado)) lista.add(ordenTecnica(o));
        }
        return pagina(lista, OrdenTecnica::getCursorString, s(p, "cursor"));
    }

    private Orden orden(JsonObject p) {
        Orden o = datos.orden(l(p, "sucursal"), l(p, "orden"));
        return o != null && o.abonado == l(p, "abonado") && o.servicio == l(p, "servicio") ? o : null;
    }

    Object mGetOrden(JsonObject p) {
        Orden o = orden(p);
        return quien(p) == null || o == null ? new OrdenTecnica() : ordenTecnica(o);
    }

    Object mGetOrdenComentarios(JsonObject p) {
        Orden o = orden(p);
        List<OrdenComentario> lista = new ArrayList<>();
        if (quien(p) == null || o == null) return lista;
        long n = 0;
        for (Comentario c : o.comentarios) {
            OrdenComentario r = new OrdenComentario();
            r.setOrdenComentario(++n);
            r.setEmpresa(datos.empresa);
            r.setSucursal(o.sucursal);
            r.setAbonado(o.abonado);
            r.setAbonadoNombre(datos.abonado(o.sucursal, o.abonado).nombre);
            r.setServicio(o.servicio);
            r.setDireccion(datos.servicio(o.sucursal, o.abonado, o.servicio).direccion);
            r.setOrden(o.orden);
            r.setTipoOrdenDescripcion(o.tipoOrdenDescripcion);
            r.setComentario(c.urlFoto.isEmpty() ? c.comentario : c.comentario + " " + c.urlFoto);
            r.setFecha(c.fecha);
            r.setUsuario(c.usuario);
            r.setEstado(c.estado);
            lista.add(r);
        }
        return lista;
    }

    private void comentar(Orden o, Persona per, JsonObject p, String comentario, String urlFoto) {
        Comentario c = new Comentario();
        c.usuario = per.usuario;
        c.comentario = comentario.trim();
        c.urlFoto = urlFoto;
        c.estado = o.estado;
        c.fecha = new Date();
        c.latitud = d(p, "latitud");
        c.longitud = d(p, "longitud");
        c.precision = d(p, "precision");
        o.comentarios.add(c);
    }

    /** Checks that the order exists, belongs to the user and is still open: null, or the refusal. */
    private Respuesta abierta(Orden o, Persona per, JsonObject p) {
        if (per == null) return noAutorizado(p);
        if (o == null) return new Respuesta(404, "La orden " + l(p, "orden") + " no existe");
        if (!o.tecnico.equals(per.usuario)) return new Respuesta(403, "La orden está asignada a otro técnico");
        if (o.estado.equals(OrdenTecnica.ESTADO_FINALIZADA) || o.estado.equals(OrdenTecnica.ESTADO_CANCELADA)) {
            return new Respuesta(409, "La orden ya está " + ordenTecnica(o).getEstadoDescripcion().toUpperCase(Locale.ROOT));
        }
        return null;
    }

    /** Starts (or resumes) an order: estado EP. */
    Object mSetOrdenEstado(JsonObject p) {
        Persona per = quien(p);
        Orden o = orden(p);
        Respuesta rechazo = abierta(o, per, p);
        if (rechazo != null) return rechazo;
        if (!s(p, "estado").equals(OrdenTecnica.ESTADO_EN_PROCESO) || o.estado.equals(OrdenTecnica.ESTADO_EN_PROCESO)) {
            return new Respuesta(409, "La orden está " + ordenTecnica(o).getEstadoDescripcion().toUpperCase(Locale.ROOT));
        }
        o.estado = OrdenTecnica.ESTADO_EN_PROCESO;
        return new Respuesta(200, "Orden " + o.orden + " en proceso");
    }

    /** Suspends (SU) or cancels (CA) an order, with the reason as a comment. */
    Object mSetCancelarSuspenderOrden(JsonObject p) {
        Persona per = quien(p);
        Orden o = orden(p);
        Respuesta rechazo = abierta(o, per, p);
        if (rechazo != null) return rechazo;
        String estado = s(p, "estado");
        if (!estado.equals(OrdenTecnica.ESTADO_SUSPENDIDA) && !estado.equals(OrdenTecnica.ESTADO_CANCELADA)) {
            return new Respuesta(400, "Estado no válido: " + estado);
        }
        o.estado = estado;
        comentar(o, per, p, s(p, "comentario"), "");
        return new Respuesta(200, "Orden " + o.orden + " " + ordenTecnica(o).getEstadoDescripcion().toLowerCase(Locale.ROOT));
    }

    Object mSetOrdenComentario(JsonObject p) {
        Persona per = quien(p);
        Orden o = orden(p);
        if (per == null) return noAutorizado(p);
        if (o == null) return new Respuesta(404, "La orden " + l(p, "orden") + " no existe");
        if (s(p, "comentario").trim().isEmpty() && s(p, "urlFoto").isEmpty()) return new Respuesta(400, "El comentario está vacío");
        comentar(o, per, p, s(p, "comentario"), s(p, "urlFoto"));
        return new Respuesta(200, "Comentario registrado");
    }

    Object mGetMaterialesUsuario(JsonObject p) {
        Persona per = quien(p);
        List<MaterialUsuario> lista = new ArrayList<>();
        if (per == null) return lista;
        for (MaterialUsuario m : datos.materiales) {
            if (m.getUsuario().equals(per.usuario) && m.getSucursal() == l(p, "sucursal")) lista.add(m);
        }
        return lista;
    }

    /**
     * Finishes an order in process: materiales are MaterialUsuario ids (getMaterialUsuario) of the user in the
     * order's sucursal, cantidades the quantities used; each lowers the user's stock.
     */
    Object mFinalizarOrden(JsonObject p) {
        Persona per = quien(p);
        Orden o = orden(p);
        Respuesta rechazo = abierta(o, per, p);
        if (rechazo != null) return rechazo;
        if (!o.estado.equals(OrdenTecnica.ESTADO_EN_PROCESO)) return new Respuesta(409, "La orden no está en proceso");
        long[] materiales = ls(p, "materiales");
        double[] cantidades = p.has("cantidades") ? EndpointsGoogle.GSON.fromJson(p.get("cantidades"), double[].class) : new double[0];
        if (materiales.length != cantidades.length) return new Respuesta(400, "Materiales y cantidades no coinciden");
        List<MaterialUsuario> usados = new ArrayList<>();
        for (int i = 0; i < materiales.length; i++) {
            MaterialUsuario m = null;
            for (MaterialUsuario x : datos.materiales) {
                if (x.getMaterialUsuario() == materiales[i] && x.getUsuario().equals(per.usuario) && x.getSucursal() == o.sucursal) m = x;
            }
            if (m == null) return new Respuesta(404, "El material " + materiales[i] + " no está asignado al usuario");
            if (cantidades[i] < 0 || cantidades[i] > m.getInventarioActual()) {
                return new Respuesta(400, "No hay suficiente " + m.getMaterialDescripcion() + " (disponible " + m.getInventarioActual() + ")");
            }
            usados.add(m);
        }
        for (int i = 0; i < materiales.length; i++) {
            usados.get(i).setInventarioActual(usados.get(i).getInventarioActual() - cantidades[i]);
            o.materiales.add(new double[]{materiales[i], cantidades[i]});
        }
        o.estado = OrdenTecnica.ESTADO_FINALIZADA;
        return new Respuesta(200, "Orden " + o.orden + " finalizada");
    }

    /** Runs the server alone: the port is the first argument (8080 by default). */
    public static void main(String[] args) throws IOException {
        Servidor servidor = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor en " + servidor.getUrl());
    }
}
