/*
 * Holds the server's reply after a promotion is applied, as plain fields that Gson fills from JSON
 * by the key in each @SerializedName. The reply combines the applied-promotion record (ids, code,
 * saving, creation date, evaluation and deletion flags) with score and level values for the app
 * user. No logic runs here: each getter returns its field and each setter overwrites it, so the
 * object carries whatever the JSON held.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

/**
 * The class has only the implicit no-argument constructor, so any key absent from the JSON leaves
 * its field at the Java default: 0 for the int and float fields, false for the booleans and null
 * for the strings, including the date strings.
 */
public class AplicarPromocionResponse {

    @SerializedName("Id_PromocionAplicada")
    private int idPromocionAplicada;

    @SerializedName("UsuarioApp_Id")
    private int idUsuarioApp;

    @SerializedName("Promocion_Id")
    private int idPromocion;

    @SerializedName("CodigoPromocion")
    private String codigoPromocion;

    @SerializedName("PromocionesSucursal_Id")
    private int idPromocionesSucursal;

    /**
     * ahorro is a float, so an amount with cents is held in binary and may not be exact;
     * HistorialPromociones.round shows how such a float is turned into a two-place decimal.
     */
    @SerializedName("Ahorro")
    private float ahorro;

    /**
     * Dates arrive and stay as raw strings; nothing here parses or checks their format.
     */
    @SerializedName("FechaCreacion")
    private String fechaCreacion;

    @SerializedName("Puntos")
    private int puntos;

    @SerializedName("Evaluada")
    private boolean evaluada;

    @SerializedName("Calificacion")
    private int calificacion;

    @SerializedName("Comentarios")
    private String comentarios;

    @SerializedName("Eliminado")
    private boolean eliminado;

    @SerializedName("FechaEliminado")
    private String fechaEliminado;

    @SerializedName("PuntajeGanado")
    private int puntajeGanado;

    @SerializedName("Nivel")
    private String nivel;

    @SerializedName("LimiteNivel")
    private int limiteNivel;

    @SerializedName("PuntajeUsuario")
    private int puntajeUsuario;

    public int getIdPromocionAplicada() {
        return idPromocionAplicada;
    }

    public void setIdPromocionAplicada(int idPromocionAplicada) {
        this.idPromocionAplicada = idPromocionAplicada;
    }

    public int getIdUsuarioApp() {
        return idUsuarioApp;
    }

    public void setIdUsuarioApp(int idUsuarioApp) {
        this.idUsuarioApp = idUsuarioApp;
    }

    public int getIdPromocion() {
        return idPromocion;
    }

    public void setIdPromocion(int idPromocion) {
        this.idPromocion = idPromocion;
    }

    public String getCodigoPromocion() {
        return codigoPromocion;
    }

    public void setCodigoPromocion(String codigoPromocion) {
        this.codigoPromocion = codigoPromocion;
    }

    public int getIdPromocionesSucursal() {
        return idPromocionesSucursal;
    }

    public void setIdPromocionesSucursal(int idPromocionesSucursal) {
        this.idPromocionesSucursal = idPromocionesSucursal;
    }

    public float getAhorro() {
        return ahorro;
    }

    public void setAhorro(float ahorro) {
        this.ahorro = ahorro;
    }

    public String getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(String fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public int getPuntos() {
        return puntos;
    }

    public void setPuntos(int puntos) {
        this.puntos = puntos;
    }

    public boolean isEvaluada() {
        return evaluada;
    }

    public void setEvaluada(boolean evaluada) {
        this.evaluada = evaluada;
    }

    public int getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(int calificacion) {
        this.calificacion = calificacion;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public boolean isEliminado() {
        return eliminado;
    }

    public void setEliminado(boolean eliminado) {
        this.eliminado = eliminado;
    }

    public String getFechaEliminado() {
        return fechaEliminado;
    }

    public void setFechaEliminado(String fechaEliminado) {
        this.fechaEliminado = fechaEliminado;
    }

    public int getPuntajeGanado() {
        return puntajeGanado;
    }

    public void setPuntajeGanado(int puntajeGanado) {
        this.puntajeGanado = puntajeGanado;
    }

    public String getNivel() {
        return nivel;
    }

    public void setNivel(String nivel) {
        this.nivel = nivel;
    }

    public int getLimiteNivel() {
        return limiteNivel;
    }

    public void setLimiteNivel(int limiteNivel) {
        this.limiteNivel = limiteNivel;
    }

    public int getPuntajeUsuario() {
        return puntajeUsuario;
    }

    public void setPuntajeUsuario(int puntajeUsuario) {
        this.puntajeUsuario = puntajeUsuario;
    }
}
