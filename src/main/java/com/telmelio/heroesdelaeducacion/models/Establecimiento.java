/*
 * Gson model of an establishment as the server sends it: identity, name and images, business
 * category, address parts, social links, location, favourite and notification state, the branch
 * with its schedule, and its promotions. The no-argument constructor starts every String field at
 * "", so a String key absent from the JSON reads as empty rather than null. Numeric fields start
 * at 0 and notificaciones at false, while the branch and the promotion list stay null. Only
 * notificaciones has a setter, so every other field keeps the value Gson gave it.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Establecimiento {

    /**
     * Returned by both getIdEstablecimiento and getEstablecimientoId.
     */
    @SerializedName("id_Establecimiento")
    private int idEstablecimiento;

    @SerializedName("Nombre")
    private String nombre;

    /**
     * Returned by both getLogo and getLogoUrl.
     */
    @SerializedName("Logo")
    private String logo;

    @SerializedName("ImgCorporativa")
    private String imgCorporativa;

    @SerializedName("NombreGiro")
    private String nombreGiro;

    @SerializedName("Calle")
    private String calle;

    @SerializedName("NumExterior")
    private String numExterior;

    @SerializedName("NumInterior")
    private String numInterior;

    @SerializedName("Facebook")
    private String facebook;

    @SerializedName("Twitter")
    private String twitter;

    @SerializedName("Instagram")
    private String instagram;

    @SerializedName("Youtube")
    private String youtube;

    @SerializedName("Web")
    private String web;

    @SerializedName("Estado")
    private String estado;

    @SerializedName("Pais")
    private String pais;

    /**
     * Category and subcategory ids are 0 when the JSON omits them.
     */
    @SerializedName("Giro_id")
    private int idGiro;

    @SerializedName("Subgiro_id")
    private int idSubgiro;

    @SerializedName("Notificaciones")
    private boolean notificaciones;

    /**
     * Stays 0 when the JSON carries no favourite id.
     */
    @SerializedName("id_Favorito")
    private int idFavorito;

    /**
     * Both coordinates default to 0.0 when absent, so a missing coordinate cannot be told apart
     * from a point on the equator or the prime meridian.
     */
    @SerializedName("Latitud")
    private double latitud;

    @SerializedName("Longitud")
    private double longitud;

    /**
     * Null when the JSON has no Sucursal object, since the constructor does not create one.
     */
    @SerializedName("Sucursal")
    private Sucursal sucursal;

    /**
     * Null when the key is absent, not an empty list.
     */
    @SerializedName("PromocionesEnEstablecimiento")
    private List<PromocionesEnEstablecimiento> promocionesEnEstablecimientoList;

    public Establecimiento(){

        nombre = "";
        logo = "";
        imgCorporativa = "";
        nombreGiro = "";
        calle = "";
        numExterior = "";
        numInterior = "";
        facebook = "";
        twitter = "";
        instagram = "";
        youtube = "";
        web = "";
        estado = "";
        pais = "";
    }

    public int getIdEstablecimiento() {
        return idEstablecimiento;
    }

    public int getEstablecimientoId() {
        return idEstablecimiento;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoUrl() {
        return logo;
    }

    public String getImgCorporativa() {
        return imgCorporativa;
    }

    public String getNombreGiro() {
        return nombreGiro;
    }

    public String getCalle() {
        return calle;
    }

    public String getNumExterior() {
        return numExterior;
    }

    public String getNumInterior() {
        return numInterior;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getWeb() {
        return web;
    }

    public String getEstado() {
        return estado;
    }

    public String getPais() {
        return pais;
    }

    public int getIdGiro() {
        return idGiro;
    }

    public int getIdSubgiro() {
        return idSubgiro;
    }

    public boolean isNotificaciones() {
        return notificaciones;
    }

    /**
     * The one setter in this class; it lets the notification flag change after parsing.
     */
    public void setNotificaciones(boolean notificaciones) {
        this.notificaciones = notificaciones;
    }

    public int getIdFavorito() {
        return idFavorito;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public Sucursal getSucursal() {
        return sucursal;
    }

    public List<PromocionesEnEstablecimiento> getPromocionesEnEstablecimientoList() {
        return promocionesEnEstablecimientoList;
    }
}
