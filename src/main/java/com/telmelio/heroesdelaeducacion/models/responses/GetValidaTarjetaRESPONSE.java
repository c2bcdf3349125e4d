/*
 * Models the GetValidaTarjeta reply: a Tarjeta string, a success flag, a message, a repeated-card
 * flag and a list of Empresa entries. Gson maps each JSON key to the field with the same
 * capitalised name.
 */
package com.telmelio.heroesdelaeducacion.models.responses;

import com.telmelio.heroesdelaeducacion.models.Empresa;

import java.util.List;

public class GetValidaTarjetaRESPONSE {
    private String Tarjeta;
    private boolean Exito;
    private String Msg;
    private boolean TarjetaRepetida;
    /**
     * Null, not empty, when the reply has no Clientes key.
     */
    private List<Empresa> Clientes;

    public String getTarjeta() {
        return Tarjeta;
    }

    public void setTarjeta(String tarjeta) {
        Tarjeta = tarjeta;
    }

    public boolean isExito() {
        return Exito;
    }

    public void setExito(boolean exito) {
        Exito = exito;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public boolean isTarjetaRepetida() {
        return TarjetaRepetida;
    }

    public void setTarjetaRepetida(boolean tarjetaRepetida) {
        TarjetaRepetida = tarjetaRepetida;
    }

    public List<Empresa> getClientes() {
        return Clientes;
    }

    public void setClientes(List<Empresa> clientes) {
        Clientes = clientes;
    }
}
