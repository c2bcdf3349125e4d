/*
 * Holds one country record read from JSON through Gson, whose @SerializedName annotations bind
 * each field to a key whose name often differs from the field's own. For example, nicename feeds
 * nombrePais, bandera feeds imgBandera, and Orden keeps its capital O. Each field has an
 * initializer, so a key missing from the JSON leaves 0, an empty string or false rather than null.
 * The accessors only read and write single fields.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

public class MonedaPais {
    @SerializedName("id")
    private int id = 0;
    @SerializedName("iso")
    private String iso = "";
    @SerializedName("iso3")
    private String iso3 = "";
    @SerializedName("phonecode")
    private int phoneCode = 0;
    @SerializedName("Orden")
    private int orden = 0;
    @SerializedName("numcode")
    private int numCode = 0;

    @SerializedName("nicename")
    private String nombrePais = "";
    @SerializedName("bandera")
    private String imgBandera = "";
    @SerializedName("PresenciaPin")
    private boolean PresenciaPin = false;

    public boolean isPresenciaPin() {
        return PresenciaPin;
    }

    public void setPresenciaPin(boolean presenciaPin) {
        PresenciaPin = presenciaPin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getIso3() {
        return iso3;
    }

    public void setIso3(String iso3) {
        this.iso3 = iso3;
    }

    public int getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(int phoneCode) {
        this.phoneCode = phoneCode;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getNumCode() {
        return numCode;
    }

    public void setNumCode(int numCode) {
        this.numCode = numCode;
    }

    public String getNombrePais() {
        return nombrePais;
    }

    public void setNombrePais(String nombrePais) {
        this.nombrePais = nombrePais;
    }

    public String getImgBandera() {
        return imgBandera;
    }

    public void setImgBandera(String imgBandera) {
        this.imgBandera = imgBandera;
    }
}
