/*
 * Holds one entry in a user's promotion history, mapped by Gson from the @SerializedName keys, and
 * adds a rounding step when the saving is read.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class HistorialPromociones {

    @SerializedName("id_Promocion")
    private int idPromocion;

    @SerializedName("Promocion")
    private String promocion;

    @SerializedName("Establecimiento")
    private String establecimiento;

    @SerializedName("FechaCreacion")
    private String fechaCreacion;

    @SerializedName("Ahorro")
    private float ahorro;

    @SerializedName("Puntos")
    private int puntos;

    @SerializedName("Logo")
    private String logo;

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        this.establecimiento = establecimiento;
    }

    public int getIdPromocion() {
        return idPromocion;
    }

    public void setIdPromocion(int idPromocion) {
        this.idPromocion = idPromocion;
    }

    public String getPromocion() {
        return promocion;
    }

    public void setPromocion(String promocion) {
        this.promocion = promocion;
    }

    public String getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(String fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    /**
     * Returns the stored float rounded to two decimal places as a BigDecimal, computed anew on
     * each call; for example 3.5f becomes "3.5" and then 3.50, since setScale pads to the scale. A
     * NaN or infinite ahorro makes the BigDecimal constructor throw NumberFormatException, because
     * Float.toString gives text it cannot parse.
     */
    public BigDecimal getAhorro() {
        return round(ahorro, 2);
    }

    /**
     * Going through Float.toString uses the float's shortest decimal text, which is then rounded
     * half up. For example, 1.005f gives "1.005" and then 1.01. Rounding the
     * float's exact binary value, 1.00499999..., would give 1.00.
     */
    public static BigDecimal round(float d, int decimal) {
        return new BigDecimal(Float.toString(d)).setScale(decimal, BigDecimal.ROUND_HALF_UP);
    }
    /**
     * Stores the raw float; only the getter rounds, and Gson works on the field itself, so the
     * unrounded value is what is parsed from or written to JSON.
     */
    public void setAhorro(float ahorro) {
        this.ahorro = ahorro;
    }

    public int getPuntos() {
        return puntos;
    }

    public void setPuntos(int puntos) {
        this.puntos = puntos;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
