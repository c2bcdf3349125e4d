/*
 * Gson model of a municipality with a numeric id and a name, both read-only after parsing. The id
 * is 0 and the name is null when the key is absent.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

public class Municipio {

    @SerializedName("id_Municipio")
    private int idMunicipio;

    @SerializedName("Municipio")
    private String municipio;

    public int getIdMunicipio() {
        return idMunicipio;
    }

    public String getMunicipio() {
        return municipio;
    }
}
