/*
 * Holds the GetUsuariosAdicionales reply, filled by Gson: a maximum, a current count and the list
 * of extra Usuario entries.
 */
package com.telmelio.heroesdelaeducacion.models.responses;

import com.telmelio.heroesdelaeducacion.models.Usuario;

import java.util.List;

public class GetUsuariosAdicionalesResponse {
    private int MaxUsuariosAdicionales;
    private int CantUsuariosAdicionales;
    private List<Usuario> Adicionales;

    public int getMaxUsuariosAdicionales() {
        return MaxUsuariosAdicionales;
    }

    public void setMaxUsuariosAdicionales(int maxUsuariosAdicionales) {
        MaxUsuariosAdicionales = maxUsuariosAdicionales;
    }

    public int getCantUsuariosAdicionales() {
        return CantUsuariosAdicionales;
    }

    public void setCantUsuariosAdicionales(int cantUsuariosAdicionales) {
        CantUsuariosAdicionales = cantUsuariosAdicionales;
    }

    public List<Usuario> getAdicionales() {
        return Adicionales;
    }

    public void setAdicionales(List<Usuario> adicionales) {
        Adicionales = adicionales;
    }
}
