/*
 * Holds one favorite as read from the server: the ids and active flag shared with FavoritoPOST
 * plus display text such as municipality, state, promotion and establishment names, a CuponLibre
 * flag and a codigo string. Gson fills fields by the @SerializedName keys, and a key not in the
 * JSON keeps what the constructor set.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

public class Favoritos {

    /**
     * The key id_Favorito matches FavoritoPOST's, though the Java name here is idFavoritos with an
     * s; the getter and setter follow this plural name.
     */
    @SerializedName("id_Favorito")
    private int idFavoritos;

    @SerializedName("Promocion_id")
    private int idPromocion;

    @SerializedName("Establecimiento_id")
    private int idEstablecimiento;

    @SerializedName("activo")
    private boolean activo;

    @SerializedName("PromocionesSucursal_Id")
    private int idPromocionesSucursal;

    @SerializedName("Municipio")
    private String municipio;

    @SerializedName("Estado")
    private String estado;

    @SerializedName("Promocion")
    private String promocion;

    @SerializedName("Establecimiento")
    private String nombreEstablecimiento;

    @SerializedName("CuponLibre")
    private boolean cuponLibre;

    @SerializedName("codigo")
    private String codigo;

    /**
     * Sets every string to "" rather than null, so callers can show or compare the text fields
     * without a null check after a default construction.
     */
    public Favoritos() {
        idFavoritos = 0;
        idPromocion = 0;
        idEstablecimiento = 0;
        activo = false;
        idPromocionesSucursal = 0;
        municipio = "";
        estado = "";
        promocion = "";
        nombreEstablecimiento = "";
        cuponLibre = false;
        codigo = "";
    }

    public boolean isCuponLibre() {
        return cuponLibre;
    }

    public void setCuponLibre(boolean cuponLibre) {
        this.cuponLibre = cuponLibre;
    }

    /**
     * Only sets the id; every other field keeps the Java default, so here the strings are null,
     * not "" as with the no-argument constructor, and callers must not assume non-null text on an
     * object built this way.
     */
    public Favoritos(int idFavoritos) {
        this.idFavoritos = idFavoritos;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getPromocion() {
        return promocion;
    }

    public void setPromocion(String promocion) {
        this.promocion = promocion;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public int getIdFavoritos() {
        return idFavoritos;
    }

    public void setIdFavoritos(int idFavoritos) {
        this.idFavoritos = idFavoritos;
    }

    public int getIdPromocion() {
        return idPromocion;
    }

    public void setIdPromocion(int idPromocion) {
        this.idPromocion = idPromocion;
    }

    public int getIdEstablecimiento() {
        return idEstablecimiento;
    }

    public void setIdEstablecimiento(int idEstablecimiento) {
        this.idEstablecimiento = idEstablecimiento;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public int getIdPromocionesSucursal() {
        return idPromocionesSucursal;
    }

    public void setIdPromocionesSucursal(int idPromocionesSucursal) {
        this.idPromocionesSucursal = idPromocionesSucursal;
    }

    public String getNombreEstablecimiento() {
        return nombreEstablecimiento;
    }

    public void setNombreEstablecimiento(String nombreEstablecimiento) {
        this.nombreEstablecimiento = nombreEstablecimiento;
    }

}
