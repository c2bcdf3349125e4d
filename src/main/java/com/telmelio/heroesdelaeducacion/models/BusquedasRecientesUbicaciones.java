/*
 * Gson model of a saved location: its display name and coordinates. The location picker copies
 * these into the "filtro" prefs and into the MainActivity intent.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

public class BusquedasRecientesUbicaciones {

    @SerializedName("Ubicacion")
    private String ubicacion;

    @SerializedName("Latitud")
    private double latitud;

    @SerializedName("Longitud")
    private double longitud;

    public String getUbicacion() {
        return ubicacion;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }
}
