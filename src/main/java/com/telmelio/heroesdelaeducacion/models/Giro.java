/*
 * Holds a business category with its id, name, image string, subcategory array and list of
 * establishments, mapped from JSON by each @SerializedName key.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Giro {

    @SerializedName("id_Giro")
    private int idGiro;

    @SerializedName("Giro")
    private String nombre;

    @SerializedName("Subgiros")
    private Subgiro[] subgiros;

    @SerializedName("imagenWebEstab")
    private String imgGiro;

    @SerializedName("Establecimientos")
    private List<Establecimiento> listEstablecimientos;

    /**
     * Starts subgiros as an empty array so callers can loop over it without a null check, but
     * listEstablecimientos is not set here and stays null until Gson or the setter fills it.
     */
    public Giro(){

        idGiro = 0;
        nombre = "";
        subgiros = new Subgiro[0];
        imgGiro = "";
    }

    /**
     * Stores the given array reference as is, so later changes to the caller's array show through
     * getSubgiros; listEstablecimientos again stays null.
     */
    public Giro(int idGiro, String nombre, Subgiro[] subgiros, String imgGiro){
        this.idGiro = idGiro;
        this.nombre = nombre;
        this.subgiros = subgiros;
        this.imgGiro = imgGiro;
    }

    public List<Establecimiento> getListEstablecimientos() {
        return listEstablecimientos;
    }

    public void setListEstablecimientos(List<Establecimiento> listEstablecimientos) {
        this.listEstablecimientos = listEstablecimientos;
    }

    public String getImgGiro() {
        return imgGiro;
    }

    public void setImgGiro(String imgGiro) {
        this.imgGiro = imgGiro;
    }

    public int getIdGiro() {
        return idGiro;
    }

    public void setIdGiro(int idGiro) {
        this.idGiro = idGiro;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Subgiro[] getSubgiros() {
        return subgiros;
    }

    public void setSubgiros(Subgiro[] subgiros) {
        this.subgiros = subgiros;
    }
}
