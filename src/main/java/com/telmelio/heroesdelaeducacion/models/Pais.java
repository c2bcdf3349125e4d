/*
 * Plain country holder with no annotations, constructor or initializers, so Pais starts null,
 * activo false and id_Pais 0 until a setter runs.
 */
package com.telmelio.heroesdelaeducacion.models;

public class Pais {
    private String Pais;
    private boolean activo;
    private int id_Pais;

    public int getId_Pais() {
        return id_Pais;
    }

    public void setId_Pais(int id_Pais) {
        this.id_Pais = id_Pais;
    }

    public String getPais() {
        return Pais;
    }

    public void setPais(String pais) {
        Pais = pais;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }


}
