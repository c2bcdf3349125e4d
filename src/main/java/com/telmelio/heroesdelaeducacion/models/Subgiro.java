/*
 * Holds one Subgiro record as plain mutable fields, each tied by its Gson @SerializedName to a
 * JSON key that differs from the field name, such as id_Subgiro for idSubgiros and Giro_id for
 * idGiros.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

public class Subgiro {
    @SerializedName("id_Subgiro")
    private int idSubgiros;
    @SerializedName("Subgiro")
    private String nombreSubgiro;
    @SerializedName("Giro_id")
    private int idGiros;
    @SerializedName("activo")
    private boolean activo;
    /**
     * Seeds zero, empty and false defaults. Gson calls a no-argument constructor when one exists,
     * so any key missing from the JSON keeps these values instead of null.
     */
    public Subgiro(){
        idSubgiros = 0;
        nombreSubgiro = "";
        idGiros = 0;
        activo = false;
    }
    public Subgiro(int idSubgiros, String nombreSubgiro, int idGiros, boolean activo) {
        this.idSubgiros = idSubgiros;
        this.nombreSubgiro = nombreSubgiro;
        this.idGiros = idGiros;
        this.activo = activo;
    }

    public int getIdSubgiros() {
        return idSubgiros;
    }

    public void setIdSubgiros(int idSubgiros) {
        this.idSubgiros = idSubgiros;
    }

    public String getNombreSubgiro() {
        return nombreSubgiro;
    }

    public void setNombreSubgiro(String nombreSubgiro) {
        this.nombreSubgiro = nombreSubgiro;
    }

    public int getIdGiros() {
        return idGiros;
    }

    public void setIdGiros(int idGiros) {
        this.idGiros = idGiros;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

}
