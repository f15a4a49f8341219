/*
 * Holds one billing document as a mutable, serializable bean. It carries the document key
 * (empresa, sucursal, serie, docto), receiver and service data, area and subarea, coordinates and
 * an authorization range. It also holds electronic certification fields, monetary amounts and a
 * list of DoctoDetalle lines. Nearly every member is a plain getter or setter. The exceptions are
 * the detail-list helpers, which all work on one shared list reference, and getTextoCertificador,
 * which turns nitCertificador into a printable certifier line using the class constants. Some
 * String setters trim their argument and others store it untouched, so whether null is accepted
 * depends on the setter.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Since the class declares no serialVersionUID, Java derives one from its structure, so adding or
 * removing fields changes that id and earlier serialized copies can no longer be read back;
 * serializing also succeeds only if the detail objects and Usuario are themselves serializable.
 */
public class Docto implements Serializable {
    /**
     * When set through setEmpresa this value never keeps leading or trailing blanks, because that
     * setter trims.
     */
    private String empresa;
    private long sucursal;
    private String serie;
    /**
     * Document number within serie; this class never checks it against doctoInicial or doctoFinal.
     */
    private long docto;
    private long abonado;
    private String codigoCliente;
    private long servicio;
    private boolean emitido;
    private Date fechaEmision;
    private String nombre;
    private String direccion;
    private String nitReceptor;
    private long area;
    private String areaDescripcion;
    private long areaSub;
    private String areaSubDescripcion;
    /**
     * Latitude, longitude and precision are stored as given with no range check; 0.0 is also the
     * default when nothing was set, so a zero cannot tell an unset coordinate from a real one.
     */
    private double latitud;
    private double longitud;
    private double precision;
    /**
     * Stored independently of the importe fields and of the detail lines; nothing here recomputes
     * total or checks it against them.
     */
    private double total;
    private String cae;
    private String idSat;
    private String resolucion;
    /**
     * doctoInicial and doctoFinal hold a numeric range as two plain longs; the class does not
     * require doctoInicial to be at most doctoFinal.
     */
    private long doctoInicial;
    private long doctoFinal;
    private Date fechaAutorizacion;
    private Date fechaVencimiento;
    private String tipoDocto;
    private String codigoSat;
    private String codigoGface;
    private boolean electronico;
    private String nitEmisor;
    private String nitGface;
    private String razonSocial;
    private String direccionSucursal;
    private String establecimientoSucursal;
    private String telefonoSucursal;
    private String descripcionEmpresa;
    /**
     * Compared by getTextoCertificador against the three NIT constants; setNitCertificador does
     * not trim, so stray blanks make every match fail.
     */
    private String nitCertificador;
    /**
     * Starts as an empty ArrayList so addDetalle and clearDetalle work on a freshly built bean
     * without calling setDetalles first.
     */
    private List<DoctoDetalle> detalles = new ArrayList<DoctoDetalle>();
    private Usuario usuario;
    private String uuidFel;
    private String serieFel;
    private long numeroFel;
    private Date fechaCertificacion;
    private String moneda;
    private double tasa;
    /**
     * The importe amounts and tasa are plain doubles with no rounding, so binary floating-point
     * results such as 0.1 + 0.2 = 0.30000000000000004 are kept exactly as set.
     */
    private double importeBruto;
    private double importeDescuento;
    private double importeExento;
    private double importeOtros;
    private double importeIsr;
    private double importeIva;
    private double importeNeto;
    /**
     * felDocto, felSerie, contingencia and certificado are plain flags that default to false until
     * their setters are called.
     */
    private boolean felDocto;
    private boolean felSerie;
    private String textoRepresentacionGrafica;
    private boolean contingencia;
    private boolean certificado;
    private long numeroAcceso;
    private Date fechaCrea;
    private String usuarioCrea;
    private String tipoFrase;
    private String codigoEscenario;
    private String servicioDireccion;
    private String abonadoNombre;
    private Date fechaTelefono;

    /**
     * Three pairs of tax id and display name, read only by getTextoCertificador; each NIT constant
     * must equal nitCertificador exactly, hyphen included, for its name to be printed.
     */
    public static final String NIT_CONTAP = "9897880-2";
    public static final String RS_CONTAP = "CONTAP, S.A.";
    public static final String NIT_GUATEFACTURAS = "5640773-4";
    public static final String RS_GUATEFACTURAS = "GUATEFACTURAS, S.A.";
    public static final String NIT_INFILE = "1251233-7";
    public static final String RS_INFILE = "INFILE, S.A.";

    /**
     * Leaves every field at its Java default (null, 0 or false) except detalles, so callers must
     * set whatever they later read.
     */
    public Docto() {
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        // Trims before storing, so a null argument throws NullPointerException; the setters for
        // serie, nombre, direccion, nitReceptor, usuarioCrea, cae, idSat, resolucion, tipoDocto,
        // nitEmisor, razonSocial, direccionSucursal and descripcionEmpresa behave the same way.
        this.empresa = empresa.trim();
    }

    public long getSucursal() {
        return sucursal;
    }

    public void setSucursal(long sucursal) {
        this.sucursal = sucursal;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie.trim();
    }

    public long getDocto() {
        return docto;
    }

    public void setDocto(long docto) {
        this.docto = docto;
    }

    public long getAbonado() {
        return abonado;
    }

    public void setAbonado(long abonado) {
        this.abonado = abonado;
    }

    public String getCodigoCliente() {
        return this.codigoCliente;
    }

    public void setCodigoCliente(String codigoCliente) {
        // Stored without trimming, unlike setEmpresa, so null is accepted and blanks are kept; the
        // same holds for areaDescripcion, areaSubDescripcion, codigoSat, codigoGface, nitGface,
        // establecimientoSucursal and telefonoSucursal.
        this.codigoCliente = codigoCliente;
    }

    public long getServicio() {
        return servicio;
    }

    public void setServicio(long servicio) {
        this.servicio = servicio;
    }

    public boolean getEmitido() {
        return emitido;
    }

    public void setEmitido(boolean emitido) {
        this.emitido = emitido;
    }

    public Date getFechaEmision() {
        return fechaEmision;
    }

    public void setFechaEmision(Date fechaEmision) {
        this.fechaEmision = fechaEmision;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre.trim();
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion.trim();
    }

    public String getNitReceptor() {
        return nitReceptor;
    }

    public void setNitReceptor(String nitReceptor) {
        this.nitReceptor = nitReceptor.trim();
    }

    public long getArea() {
        return area;
    }

    public void setArea(long area) {
        this.area = area;
    }

    public String getAreaDescripcion() {
        return this.areaDescripcion;
    }

    public void setAreaDescripcion(String areaDescripcion) {
        this.areaDescripcion = areaDescripcion;
    }

    public long getAreaSub() {
        return areaSub;
    }

    public void setAreaSub(long areaSub) {
        this.areaSub = areaSub;
    }

    public String getAreaSubDescripcion() {
        return this.areaSubDescripcion;
    }

    public void setAreaSubDescripcion(String areaSubDescripcion) {
        this.areaSubDescripcion = areaSubDescripcion;
    }

    public Date getFechaCrea() {
        return fechaCrea;
    }

    public void setFechaCrea(Date fechaCrea) {
        this.fechaCrea = fechaCrea;
    }

    public String getUsuarioCrea() {
        return usuarioCrea;
    }

    public void setUsuarioCrea(String usuarioCrea) {
        this.usuarioCrea = usuarioCrea.trim();
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public double getPrecision() {
        return precision;
    }

    public void setPrecision(double precision) {
        this.precision = precision;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getCae() {
        return cae;
    }

    public void setCae(String cae) {
        this.cae = cae.trim();
    }

    public String getIdSat() {
        return idSat;
    }

    public void setIdSat(String idSat) {
        this.idSat = idSat.trim();
    }

    public String getResolucion() {
        return resolucion;
    }

    public void setResolucion(String resolucion) {
        this.resolucion = resolucion.trim();
    }

    public long getDoctoInicial() {
        return doctoInicial;
    }

    public void setDoctoInicial(long doctoInicial) {
        this.doctoInicial = doctoInicial;
    }

    public long getDoctoFinal() {
        return doctoFinal;
    }

    public void setDoctoFinal(long doctoFinal) {
        this.doctoFinal = doctoFinal;
    }

    public Date getFechaAutorizacion() {
        return fechaAutorizacion;
    }

    public void setFechaAutorizacion(Date fechaAutorizacion) {
        this.fechaAutorizacion = fechaAutorizacion;
    }

    public Date getFechaVencimiento() {
        return fechaVencimiento;
    }

    public void setFechaVencimiento(Date fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public String getTipoDocto() {
        return tipoDocto;
    }

    public void setTipoDocto(String tipoDocto) {
        this.tipoDocto = tipoDocto.trim();
    }

    public String getCodigoSat() {
        return codigoSat;
    }

    public void setCodigoSat(String codigoSat) {
        this.codigoSat = codigoSat;
    }

    public String getCodigoGface() {
        return codigoGface;
    }

    public void setCodigoGface(String codigoGface) {
        this.codigoGface = codigoGface;
    }

    public boolean getElectronico() {
        return electronico;
    }

    public void setElectronico(boolean electronico) {
        this.electronico = electronico;
    }

    public String getNitEmisor() {
        return nitEmisor;
    }

    public void setNitEmisor(String nitEmisor) {
        this.nitEmisor = nitEmisor.trim();
    }

    public String getNitGface() {
        return nitGface;
    }

    public void setNitGface(String nitGface) {
        this.nitGface = nitGface;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial.trim();
    }

    public String getDireccionSucursal() {
        return this.direccionSucursal;
    }

    public void setDireccionSucursal(String direccionSucursal) {
        this.direccionSucursal = direccionSucursal.trim();
    }

    public String getEstablecimientoSucursal() {
        return this.establecimientoSucursal;
    }

    public void setEstablecimientoSucursal(String establecimientoSucursal) {
        this.establecimientoSucursal = establecimientoSucursal;
    }

    public String getTelefonoSucursal() {
        return this.telefonoSucursal;
    }

    public void setTelefonoSucursal(String telefonoSucursal) {
        this.telefonoSucursal = telefonoSucursal;
    }

    public String getDescripcionEmpresa() {
        return descripcionEmpresa;
    }

    public void setDescripcionEmpresa(String descripcionEmpresa) {
        this.descripcionEmpresa = descripcionEmpresa.trim();
    }

    public void setDetalles(List<DoctoDetalle> detalles) {
        // Replaces the list reference rather than copying elements, so the bean and the caller
        // then share one list. Passing null makes addDetalle and clearDetalle throw
        // NullPointerException, and passing an unmodifiable list makes them throw
        // UnsupportedOperationException.
        this.detalles = detalles;
    }

    public void addDetalle(DoctoDetalle doctoDetalle) {
        // Appends to whichever list is current and keeps insertion order; with the default
        // ArrayList, duplicates and null entries are accepted.
        detalles.add(doctoDetalle);
    }

    public List<DoctoDetalle> getDetalles() {
        // Returns the live list, not a copy, so changes a caller makes to it are seen by this bean
        // and by anything else holding the same list.
        return detalles;
    }

    public void clearDetalle() {
        // Empties the current list in place; a list passed earlier to setDetalles is therefore
        // emptied for its caller too.
        detalles.clear();
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public String getUuidFel() {
        return uuidFel;
    }

    public void setUuidFel(String uuidFel) {
        // uuidFel, serieFel and numeroFel are stored as given with no format check; numeroFel
        // defaults to 0 when never set.
        this.uuidFel = uuidFel;
    }

    public String getSerieFel() {
        return serieFel;
    }

    public void setSerieFel(String serieFel) {
        this.serieFel = serieFel;
    }

    public long getNumeroFel() {
        return numeroFel;
    }

    public void setNumeroFel(long numeroFel) {
        this.numeroFel = numeroFel;
    }

    public Date getFechaCertificacion() {
        return fechaCertificacion;
    }

    public void setFechaCertificacion(Date fechaCertificacion) {
        this.fechaCertificacion = fechaCertificacion;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public double getTasa() {
        return tasa;
    }

    public void setTasa(double tasa) {
        this.tasa = tasa;
    }

    public double getImporteBruto() {
        return importeBruto;
    }

    public void setImporteBruto(double importeBruto) {
        this.importeBruto = importeBruto;
    }

    public double getImporteDescuento() {
        return importeDescuento;
    }

    public void setImporteDescuento(double importeDescuento) {
        this.importeDescuento = importeDescuento;
    }

    public double getImporteExento() {
        return importeExento;
    }

    public void setImporteExento(double importeExento) {
        this.importeExento = importeExento;
    }

    public double getImporteOtros() {
        return importeOtros;
    }

    public void setImporteOtros(double importeOtros) {
        this.importeOtros = importeOtros;
    }

    public double getImporteIsr() {
        return importeIsr;
    }

    public void setImporteIsr(double importeIsr) {
        this.importeIsr = importeIsr;
    }

    public double getImporteIva() {
        return importeIva;
    }

    public void setImporteIva(double importeIva) {
        this.importeIva = importeIva;
    }

    public double getImporteNeto() {
        return importeNeto;
    }

    public void setImporteNeto(double importeNeto) {
        this.importeNeto = importeNeto;
    }

    public boolean getFelDocto() {
        return felDocto;
    }

    public void setFelDocto(boolean felDocto) {
        this.felDocto = felDocto;
    }

    public boolean getFelSerie() {
        return felSerie;
    }

    public void setFelSerie(boolean felSerie) {
        this.felSerie = felSerie;
    }

    public String getTextoRepresentacionGrafica() {
        return textoRepresentacionGrafica;
    }

    public void setTextoRepresentacionGrafica(String textoRepresentacionGrafica) {
        this.textoRepresentacionGrafica = textoRepresentacionGrafica;
    }

    public boolean getContingencia() {
        return contingencia;
    }

    public void setContingencia(boolean contingencia) {
        this.contingencia = contingencia;
    }

    public boolean getCertificado() {
        return certificado;
    }

    public void setCertificado(boolean certificado) {
        this.certificado = certificado;
    }

    public long getNumeroAcceso() {
        return numeroAcceso;
    }

    public void setNumeroAcceso(long numeroAcceso) {
        this.numeroAcceso = numeroAcceso;
    }

    public String getNitCertificador() {
        return nitCertificador;
    }

    public void setNitCertificador(String nitCertificador) {
        this.nitCertificador = nitCertificador;
    }

    /**
     * Checks nitCertificador against each NIT constant in turn with exact String.equals and
     * returns "CERTIFICADOR: " + name + " NIT: " + nit for the first match. For example,
     * nitCertificador equal to NIT_CONTAP yields "CERTIFICADOR: " followed by RS_CONTAP, " NIT: "
     * and NIT_CONTAP. A null nitCertificador, which is the default until setNitCertificador is
     * called, throws NullPointerException at the isEmpty call.
     */
    public String getTextoCertificador() {
        if(!nitCertificador.isEmpty()) {
            if(nitCertificador.equals(Docto.NIT_INFILE)) {
                return "CERTIFICADOR: " + Docto.RS_INFILE + " NIT: " + Docto.NIT_INFILE;
            } else if(nitCertificador.equals(Docto.NIT_CONTAP)) {
                return "CERTIFICADOR: " + Docto.RS_CONTAP + " NIT: " + Docto.NIT_CONTAP;
            } else if(nitCertificador.equals(Docto.NIT_GUATEFACTURAS)) {
                return "CERTIFICADOR: " + Docto.RS_GUATEFACTURAS + " NIT: " + Docto.NIT_GUATEFACTURAS;
            }
        }
        // Reached for an empty nitCertificador or one matching none of the three constants, so
        // callers get an empty line rather than null.
        return "";
    }

    public String getAbonadoNombre() {
        return abonadoNombre;
    }

    public void setAbonadoNombre(String abonadoNombre) {
        this.abonadoNombre = abonadoNombre;
    }

    public String getServicioDireccion() {
        return servicioDireccion;
    }

    public void setServicioDireccion(String servicioDireccion) {
        this.servicioDireccion = servicioDireccion;
    }

    public String getCodigoEscenario() {
        return codigoEscenario;
    }

    public void setCodigoEscenario(String codigoEscenario) {
        this.codigoEscenario = codigoEscenario;
    }

    public String getTipoFrase() {
        return tipoFrase;
    }

    public void setTipoFrase(String tipoFrase) {
        this.tipoFrase = tipoFrase;
    }

    public Date getFechaTelefono() {
        return fechaTelefono;
    }

    public void setFechaTelefono(Date fechaTelefono) {
        this.fechaTelefono = fechaTelefono;
    }
}
