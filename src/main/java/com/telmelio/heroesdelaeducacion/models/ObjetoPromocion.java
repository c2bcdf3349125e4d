package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ObjetoPromocion {

    /**
     * Null when the server sends no results. Gson fills it with an ArrayList, which the paging
     * adapter appends to.
     */
    @SerializedName("Promociones")
    private List<Promociones> promociones;

    public List<Promociones> getPromociones() {
        return promociones;
    }
}
