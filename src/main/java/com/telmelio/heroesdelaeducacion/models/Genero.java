/*
 * Holds one gender entry, its name and id, as plain fields; with no @SerializedName, a name-based
 * mapper would use Genero and Id_Genero as the keys.
 */
package com.telmelio.heroesdelaeducacion.models;

public class Genero {

    private String Genero;
    private int Id_Genero;

    public int getId_Genero() {
        return Id_Genero;
    }

    public void setId_Genero(int id_Genero) {
        Id_Genero = id_Genero;
    }

    public String getGenero() {
        return Genero;
    }

    public void setGenero(String genero) {
        Genero = genero;
    }
}
