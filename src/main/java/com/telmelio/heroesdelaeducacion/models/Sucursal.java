/*
 * Gson model of a branch: its name, first phone, a distance received as text, and its opening
 * hours. Name, phone and distance start as "", so missing keys read as empty. The schedule list
 * stays null when absent.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Sucursal {

    @SerializedName("Nombre")
    private String nombre;

    @SerializedName("Telefono1")
    private String telefono1;

    @SerializedName("DistanciaStr")
    private String distancia;

    /**
     * Seven entries, Monday first.
     */
    @SerializedName("Horarios")
    private List<Horario> listHorarios;

    public Sucursal(){

        nombre = "";
        telefono1 = "";
        distancia = "";
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono1() {
        return telefono1;
    }

    public String getDistancia() {
        return distancia;
    }

    public List<Horario> getListHorarios() {
        return listHorarios;
    }
}
