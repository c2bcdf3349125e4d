/*
 * Holds the favorite data sent to the server, using the same Gson keys that Favoritos reads back,
 * but only the ids and two flags. The constructor sets every field to zero or false, the same
 * values Java would give by default, so a fresh object is all zero until setters fill it.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

public class FavoritoPOST {

    @SerializedName("id_Favorito")
    private int idFavorito;

    @SerializedName("Promocion_id")
    private int idPromocion;

    @SerializedName("Establecimiento_id")
    private int idEstablecimiento;

    @SerializedName("activo")
    private boolean activo;

    private boolean notificaciones;

    @SerializedName("PromocionesSucursal_Id")
    private int idPromocionesSucursal;

    public FavoritoPOST() {
        idFavorito = 0;
        idPromocion = 0;
        idEstablecimiento = 0;
        activo = false;
        notificaciones = false;
        idPromocionesSucursal = 0;
    }

    public boolean isNotificaciones() {
        return notificaciones;
    }

    public void setNotificaciones(boolean notificaciones) {
        this.notificaciones = notificaciones;
    }

    public int getIdPromocionesSucursal() {
        return idPromocionesSucursal;
    }

    public void setIdPromocionesSucursal(int idPromocionesSucursal) {
        this.idPromocionesSucursal = idPromocionesSucursal;
    }

    public int getIdFavorito() {
        return idFavorito;
    }

    public void setIdFavorito(int idFavorito) {
        this.idFavorito = idFavorito;
    }

    public int getIdPromocion() {
        return idPromocion;
    }

    public void setIdPromocion(int idPromocion) {
        this.idPromocion = idPromocion;
    }

    public int getIdEstablecimiento() {
        return idEstablecimiento;
    }

    public void setIdEstablecimiento(int idEstablecimiento) {
        this.idEstablecimiento = idEstablecimiento;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }



}
