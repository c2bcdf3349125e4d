/*
 * Gson model of a client company with an id, a name and an image. The no-argument constructor
 * starts the strings as "", so a key that is absent from the JSON reads as empty rather than null.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

public class Empresa {

    @SerializedName("Cliente_Id")
    private int clienteId;

    @SerializedName("Nombre")
    private String nombre;

    @SerializedName("Imagen")
    private String imagen;

    public Empresa(){

        clienteId = 0;
        nombre = "";
        imagen = "";
    }

    public int getClienteId() {
        return clienteId;
    }

    public String getNombre() {
        return nombre;
    }

    public String getImagen() {
        return imagen;
    }
}
