/*
 * Gson model of one favourites group: a business category name, an establishment id and the
 * establishments under it. The constructor starts giro as "" and the id at 0 for when the JSON
 * omits them. listEstablecimientos stays null when absent.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ObjetoGetFavoritos {

    @SerializedName("Giro")
    private String giro;

    @SerializedName("id_Establecimiento")
    private int idEstablecimiento;

    @SerializedName("Establecimientos")
    private List<Establecimiento> listEstablecimientos;

    public ObjetoGetFavoritos(){

        giro = "";
        idEstablecimiento = 0;
    }

    public String getGiro() {
        return giro;
    }

    public int getIdEstablecimiento() {
        return idEstablecimiento;
    }

    public List<Establecimiento> getListEstablecimientos() {
        return listEstablecimientos;
    }
}
