package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

public class BusquedaAutRESPONSE {

    /**
     * The same id is sent as "Id_BusquedaUsuario" when the entry is deleted.
     */
    @SerializedName("Id_BusquedaUsuario")
    private int id;

    @SerializedName("Busqueda")
    private String palabra;

    public int getId() {
        return id;
    }

    public String getPalabra() {
        return palabra;
    }
}
