/*
 * Holds one postal-code record: names and ids for country, state and municipality plus a
 * settlement name. The field names carry no @SerializedName, so a name-based mapper such as Gson
 * would match JSON keys to them exactly as written, capitals and underscores included.
 */
package com.telmelio.heroesdelaeducacion.models;

public class CodigoPostal {

    private String Pais;
    private String Estado;
    private String Municipio;
    private String Asentamiento;
    private int Id_CodigoPostal;
    private int Pais_Id;
    private int Estado_Id;
    private int Municipio_Id;

    /**
     * Starts every string at "" and every id at 0, so getters return non-null text before any
     * setter runs; if Gson builds the object it calls this no-argument constructor first, so keys
     * missing from the JSON keep these values.
     */
    public CodigoPostal(){

        Pais = "";
        Estado = "";
        Municipio = "";
        Id_CodigoPostal = 0;
        Pais_Id = 0;
        Estado_Id = 0;
        Municipio_Id = 0;
        Asentamiento = "";

    }


    public String getAsentamiento() {
        return Asentamiento;
    }

    public void setAsentamiento(String asentamiento) {
        Asentamiento = asentamiento;
    }

    public int getId_CodigoPostal() {
        return Id_CodigoPostal;
    }

    public void setId_CodigoPostal(int id_CodigoPostal) {
        Id_CodigoPostal = id_CodigoPostal;
    }

    public int getPais_Id() {
        return Pais_Id;
    }

    public void setPais_Id(int pais_Id) {
        Pais_Id = pais_Id;
    }

    public int getEstado_Id() {
        return Estado_Id;
    }

    public void setEstado_Id(int estado_Id) {
        Estado_Id = estado_Id;
    }

    public int getMunicipio_Id() {
        return Municipio_Id;
    }

    public void setMunicipio_Id(int municipio_Id) {
        Municipio_Id = municipio_Id;
    }

    public String getPais() {
        return Pais;
    }

    public void setPais(String pais) {
        Pais = pais;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public String getMunicipio() {
        return Municipio;
    }

    public void setMunicipio(String municipio) {
        Municipio = municipio;
    }
}
