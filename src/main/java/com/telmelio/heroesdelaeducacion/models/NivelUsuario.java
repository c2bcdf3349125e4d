/*
 * Gson model that keeps only the HistorialPromociones array of the reply, the same element type
 * that ItemAhorroCuponesAdapter displays. The list is null when the key is absent.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NivelUsuario {

    @SerializedName("HistorialPromociones")
    private List<HistorialPromociones> listAhorroHistorialPromociones;

    public List<HistorialPromociones> getListAhorroHistorialPromociones() {
        return listAhorroHistorialPromociones;
    }
}
