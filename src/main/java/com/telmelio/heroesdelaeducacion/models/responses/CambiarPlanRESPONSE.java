/*
 * Holds the CambiarPlan reply; Gson fills the three string fields from the JSON keys codRet, msj
 * and omensaje.
 */
package com.telmelio.heroesdelaeducacion.models.responses;

import com.google.gson.annotations.SerializedName;

public class CambiarPlanRESPONSE {
    @SerializedName("codRet") private String codRet;
    @SerializedName("msj") private String mensaje;
    /**
     * Filled from the key omensaje through the annotation, so renaming the field does not change
     * which key it reads.
     */
    @SerializedName("omensaje") private String Omensaje;

    /**
     * The class has no no-argument constructor, so Gson builds instances without running this one.
     * It only matters for objects made in code.
     */
    public CambiarPlanRESPONSE(String codRet, String mensaje, String omensaje) {
        this.codRet = codRet;
        this.mensaje = mensaje;
        Omensaje = omensaje;
    }

    public String getCodRet() {
        return codRet;
    }

    public void setCodRet(String codRet) {
        this.codRet = codRet;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getOmensaje() {
        return Omensaje;
    }

    public void setOmensaje(String omensaje) {
        Omensaje = omensaje;
    }
}
