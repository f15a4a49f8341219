/*
 * Serializable holder for one account: identity and contact strings, role flags, a password,
 * estado and msj codes, a result flag, a list of MacId entries and an Android version string. Two
 * groups of two-letter string constants are declared alongside, and estado and msj are trimmed
 * when set so they can be compared with those codes. Each role flag can be read through either a
 * get or an is accessor, both returning the same field.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Usuario implements Serializable {

    /**
     * Three MSJ_ values, "BL", "BA" and "PA", equal ESTADO_ values, so a bare two-letter string
     * cannot tell which group it came from.
     */
    public static final String MSJ_CREDENCIALES_VALIDAS = "OK";
    public static final String MSJ_CONTRASENIA_BLOQUEADA = "CB";
    public static final String MSJ_CONTRASENIA_INVALIDA = "CI";
    public static final String MSJ_BLOQUEADO = "BL";
    public static final String MSJ_BAJA = "BA";
    public static final String MSJ_PENDIENTE_ACTIVACION = "PA";
    public static final String MSJ_USUARIO_ACTIVO = "UA";
    public static final String MSJ_ERROR = "ER";
    public static final String MSJ_SIN_CONTRASENIA = "SC";
    public static final String MSJ_USUARIO_INVALIDO = "UI";
    public static final String MSJ_SIN_ESTADO = "SE";

    public static final String ESTADO_ALTA = "AL";
    public static final String ESTADO_BLOQUEADO = "BL";
    public static final String ESTADO_BAJA = "BA";
    public static final String ESTADO_PENDIENTE_ACTIVACION = "PA";

    private String empresa;
    private String descripcion;
    private String usuario;
    private int loggin;
    private String nombre;
    private String telefono;
    private String total;
    private String ultimaLiquidacion;
    private boolean supervisor;
    private boolean cobrador;
    private boolean tecnico;
    private String password;
    /**
     * These two fields have package access, so code in this package can assign them directly and
     * skip the trimming in setEstado and setMsj.
     */
    String msj;
    String estado;
    private boolean resultado;

    /**
     * Starts as an empty ArrayList so addMacIds works before any setMacIds call.
     */
    private List<MacId> macIds = new ArrayList<MacId>();
    private String versionAndroid;

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public int getLoggin() {
        return loggin;
    }

    public void setLoggin(int loggin) {
        this.loggin = loggin;
    }


    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUltimaLiquidacion() {
        return ultimaLiquidacion;
    }

    public void setUltimaLiquidacion(String ultimaLiquidacion) {
        this.ultimaLiquidacion = ultimaLiquidacion;
    }

    public String getTelefono(){
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }


    public boolean getResultado() {
        return resultado;
    }

    public void setResultado(boolean resultado) {
        this.resultado = resultado;
    }

    public boolean getSupervisor() {
        return supervisor;
    }

    /**
     * Same field as getSupervisor; both accessors return identical values, as with the cobrador
     * and tecnico pairs below.
     */
    public boolean isSupervisor() {
        return supervisor;
    }

    public void setSupervisor(boolean supervisor) {
        this.supervisor = supervisor;
    }

    public boolean getCobrador() {
        return cobrador;
    }

    public boolean isCobrador() {
        return cobrador;
    }

    public void setCobrador(boolean cobrador) {
        this.cobrador = cobrador;
    }

    public boolean getTecnico() {
        return tecnico;
    }

    public boolean isTecnico() {
        return tecnico;
    }

    public void setTecnico(boolean tecnico) {
        this.tecnico = tecnico;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        // Calling trim makes a null estado throw NullPointerException; "AL " is stored as "AL" and
        // then equals ESTADO_ALTA.
        this.estado = estado.trim();
    }

    public String getMsj() {
        return msj;
    }

    public void setMsj(String msj) {
        // Same trimming as setEstado: " OK" is stored as "OK" and equals MSJ_CREDENCIALES_VALIDAS,
        // while null throws.
        this.msj = msj.trim();
    }

    public List<MacId> getMacIds() {
        return macIds;
    }

    public List<MacId> getMovilMacIds() {
        // Builds a fresh list of only the entries whose getMovil is true, in their original order;
        // changing it does not change macIds, though the entries themselves are shared.
        List<MacId> result = new ArrayList<>();
        for (MacId m: macIds){
            if (m.getMovil())
                result.add(m);
        }

        return result;
    }

    public void setMacIds(List<MacId> list){
        // Replaces the list reference itself, so later addMacIds calls append into the caller's
        // list, and a null list makes getMovilMacIds and addMacIds throw.
        macIds = list;
    }

    public void addMacIds(MacId macId){
        macIds.add(macId);
    }

    public String getVersionAndroid() {
        return versionAndroid;
    }

    public void setVersionAndroid(String versionAndroid) {
        this.versionAndroid = versionAndroid;
    }
}
