/*
 * Holds one state record with its name, its country id, its own id and an active flag, as plain
 * fields with getters and setters. Without @SerializedName, a name-based mapper would use the
 * field names as written, such as Pais_id and id_Estado.
 */
package com.telmelio.heroesdelaeducacion.models;

public class Estado {

    private String Estado;
    private int Pais_id;
    private int id_Estado;
    private boolean activo;

    public int getId_Estado() {
        return id_Estado;
    }

    public void setId_Estado(int id_Estado) {
        this.id_Estado = id_Estado;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public int getPais_id() {
        return Pais_id;
    }

    public void setPais_id(int pais_id) {
        Pais_id = pais_id;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }
}
