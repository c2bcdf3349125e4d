/*
 * Holds the ValidaEmail reply, keyed by the exact field names.
 */
package com.telmelio.heroesdelaeducacion.models.responses;

public class ValidarEmailRESPONSE {
    /**
     * Must arrive as a JSON number. A JSON boolean makes Gson fail.
     */
    private int Exito;
    private String Err_Mensaje;

    public int getExito() {
        return Exito;
    }

    public void setExito(int exito) {
        Exito = exito;
    }

    public String getErr_Mensaje() {
        return Err_Mensaje;
    }

    public void setErr_Mensaje(String err_Mensaje) {
        Err_Mensaje = err_Mensaje;
    }
}
