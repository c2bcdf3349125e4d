/*
 * Carries one promotion at an establishment branch, either filled from JSON by Gson through its
 * @SerializedName keys or built by hand. The no-arg constructor gives every String field a
 * non-null default, and Gson keeps that default for any key the JSON omits. The 17-argument
 * constructor sets only its parameters and leaves the rest at Java's defaults. Several fields look
 * alike but are separate values fed by separate keys, so writing one never updates another. The
 * object is made only of strings and primitives, so Java serialization can write it whole.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it, and copies serialized before the change can no longer be read back.
 */
public class Promociones implements Serializable {
    /**
     * Filled from the key id_PromocionesSucursal. PromocionesSucursal_Id further down is a
     * different field fed by its own key.
     */
    @SerializedName("id_PromocionesSucursal")
    private int idPromociones;
    @SerializedName("Establecimiento")
    private String establecimiento;
    @SerializedName("Direccion")
    private String direccion;
    /**
     * Filled from the key Logo, while imagen and imgSecundaria come from the keys imagen and
     * PromoImagen.
     */
    @SerializedName("Logo")
    private String imgPerfilEstablecimiento;
    /**
     * Kept as text, and no arithmetic is done on it here. The capitalized Cantidad field further
     * down is a separate value.
     */
    @SerializedName("cantidad")
    private String cantidad;
    @SerializedName("Promocion")
    private String promocion;
    /**
     * The end date stays a string and is never parsed here. diasRestantes is read from its own
     * key, not computed from this date.
     */
    @SerializedName("fechaFin")
    private String fechaFin;
    /**
     * Colour strings. The no-arg constructor defaults this one and colorPromocionDescripcion to
     * #000000, but colorNombreEstablecimiento to an empty string.
     */
    @SerializedName("cantidadPromocionColor")
    private String colorCantidadPromocion;
    @SerializedName("permanente")
    private boolean permanente;
    @SerializedName("promocionDescripcionColor")
    private String colorPromocionDescripcion;
    @SerializedName("establecimientoNombreColor")
    private String colorNombreEstablecimiento;
    @SerializedName("DiasRestantes")
    private int diasRestantes;
    @SerializedName("Giro_id")
    private int idGiro;
    @SerializedName("Restricciones")
    private String restricciones;
    @SerializedName("id_Promocion")
    private int idPromocion;
    @SerializedName("Giro")
    private String nombreGiro;
    @SerializedName("CuponLibre")
    private boolean cuponLibre;
    @SerializedName("Subgiro_id")
    private int idSubgiro;
    @SerializedName("Subgiro")
    private String nombreSubgiro;
    @SerializedName("imagen")
    private String imagen;
    @SerializedName("calificacion")
    private int calificacion;
    /**
     * Coordinates come straight from the JSON; nothing in this class derives distancia from them.
     */
    @SerializedName("latitud")
    private double latitud;
    @SerializedName("longitud")
    private double longitud;
    @SerializedName("MostrarTexto")
    private boolean mostrarTexto;
    @SerializedName("PromoImagen")
    private String imgSecundaria;
    /**
     * The distance arrives already formatted as text under the key DistanciaStr, so changing units
     * or formatting happens outside this class.
     */
    @SerializedName("DistanciaStr")
    private String distancia;
    @SerializedName("TipoCodBarras_Id")
    private int idTipoCodigoBarras;
    /**
     * The favourite flag and its id are read from separate keys (FavActivo, id_Favorito) and set
     * independently, so one can change without the other.
     */
    @SerializedName("FavActivo")
    private boolean favorito;
    @SerializedName("id_Favorito")
    private int idFavorito;
    @SerializedName("Compartir")
    private boolean compartir;
    /**
     * Mapped from id_Establecimiento. Establecimiento_id and Establecimiento_Id below are two more
     * separate ints, told apart only by the case of one letter, each with its own accessors.
     */
    @SerializedName("id_Establecimiento")
    private int idEstablecimiento;
    /**
     * From here to CodigoPromocion the fields carry no annotation, so by default Gson binds each
     * one to a key spelled exactly like the field, capitals included.
     */
    private int Establecimiento_id;
    private double MontoMinimo;
    private double LimiteAhorro;
    private double MontoPromedio;
    private int Promocion_Id;
    private int Establecimiento_Id;
    private int PromocionesSucursal_Id;
    private String FechaCreado;
    private String Cantidad;
    private String CodigoPromocion;
    @SerializedName("Cupon")
    private boolean cupon;

    /**
     * Assigns nearly every field so that no String is left null. idEstablecimiento is the one
     * field not set here; it keeps the int default 0.
     */
    public Promociones() {
        // Goes through the setter instead of a direct assignment; the effect is the same because
        // setEstablecimiento_id only stores the value.
        setEstablecimiento_id(0);
        MontoMinimo = 0.0;
        LimiteAhorro = 0.0;
        MontoPromedio = 0.0;
        Promocion_Id = 0;
        Establecimiento_Id = 0;
        PromocionesSucursal_Id = 0;
        FechaCreado = "";
        Cantidad = "";
        CodigoPromocion = "";
        idPromociones = 0;
        establecimiento = "";
        direccion = "";
        imgPerfilEstablecimiento = "";
        cantidad = "";
        promocion = "";
        fechaFin = "";
        // #000000 is the fallback colour string when the JSON carries no cantidadPromocionColor.
        colorCantidadPromocion = "#000000";
        permanente = false;
        colorPromocionDescripcion = "#000000";
        // Unlike the other two colour fields, this one falls back to an empty string, so a caller
        // sees "" rather than a colour when the key is absent.
        colorNombreEstablecimiento = "";
        diasRestantes = 0;
        idGiro = 0;
        restricciones = "";
        idPromocion = 0;
        nombreGiro = "";
        cuponLibre = false;
        idSubgiro = 0;
        nombreSubgiro = "";
        imagen = "";
        calificacion = 0;
        latitud = 0;
        longitud = 0;
        // The only boolean that starts as true, so after Gson parsing a missing MostrarTexto key
        // reads as true.
        mostrarTexto = true;
        imgSecundaria = "";
        distancia = "";
        idTipoCodigoBarras = 0;
        favorito = false;
        idFavorito = 0;
        compartir = false;
        cupon = false;
    }

    public double getMontoMinimo() {
        return MontoMinimo;
    }

    public void setMontoMinimo(double montoMinimo) {
        MontoMinimo = montoMinimo;
    }

    public double getLimiteAhorro() {
        return LimiteAhorro;
    }

    public void setLimiteAhorro(double limiteAhorro) {
        LimiteAhorro = limiteAhorro;
    }

    public double getMontoPromedio() {
        return MontoPromedio;
    }

    public void setMontoPromedio(double montoPromedio) {
        MontoPromedio = montoPromedio;
    }

    public int getPromocion_Id() {
        return Promocion_Id;
    }

    public void setPromocion_Id(int promocion_Id) {
        Promocion_Id = promocion_Id;
    }

    public int getEstablecimiento_Id() {
        return Establecimiento_Id;
    }

    public void setEstablecimiento_Id(int establecimiento_Id) {
        Establecimiento_Id = establecimiento_Id;
    }

    /**
     * Returns the unannotated PromocionesSucursal_Id, not idPromociones, which getIdPromociones
     * returns.
     */
    public int getPromocionesSucursal_Id() {
        return PromocionesSucursal_Id;
    }

    public void setPromocionesSucursal_Id(int promocionesSucursal_Id) {
        PromocionesSucursal_Id = promocionesSucursal_Id;
    }

    public String getFechaCreado() {
        return FechaCreado;
    }

    public void setFechaCreado(String fechaCreado) {
        FechaCreado = fechaCreado;
    }

    public String getCodigoPromocion() {
        return CodigoPromocion;
    }

    public void setCodigoPromocion(String codigoPromocion) {
        CodigoPromocion = codigoPromocion;
    }

    public boolean isCupon() {
        return cupon;
    }

    public void setCupon(boolean cupon) {
        this.cupon = cupon;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public boolean isCuponLibre() {
        return cuponLibre;
    }

    public void setCuponLibre(boolean cuponLibre) {
        this.cuponLibre = cuponLibre;
    }

    public boolean isPermanente() {
        return permanente;
    }

    public void setPermanente(boolean permanente) {
        this.permanente = permanente;
    }

    public boolean isMostrarTexto() {
        return mostrarTexto;
    }

    public void setMostrarTexto(boolean mostrarTexto) {
        this.mostrarTexto = mostrarTexto;
    }

    public boolean isCompartir() {
        return compartir;
    }

    public void setCompartir(boolean compartir) {
        this.compartir = compartir;
    }

    public int getIdTipoCodigoBarras() {
        return idTipoCodigoBarras;
    }

    public void setIdTipoCodigoBarras(int idTipoCodigoBarras) {
        this.idTipoCodigoBarras = idTipoCodigoBarras;
    }

    public int getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(int calificacion) {
        this.calificacion = calificacion;
    }

    public String getColorNombreEstablecimiento() {
        return colorNombreEstablecimiento;
    }

    public void setColorNombreEstablecimiento(String colorNombreEstablecimiento) {
        this.colorNombreEstablecimiento = colorNombreEstablecimiento;
    }

    public String getColorCantidadPromocion() {
        return colorCantidadPromocion;
    }

    public void setColorCantidadPromocion(String colorCantidadPromocion) {
        this.colorCantidadPromocion = colorCantidadPromocion;
    }

    public String getColorPromocionDescripcion() {
        return colorPromocionDescripcion;
    }

    public void setColorPromocionDescripcion(String colorPromocionDescripcion) {
        this.colorPromocionDescripcion = colorPromocionDescripcion;
    }

    public String getRestricciones() {
        return restricciones;
    }

    public void setRestricciones(String restricciones) {
        this.restricciones = restricciones;
    }

    /**
     * idPromocion comes from the key id_Promocion; getPromocion_Id returns the separate
     * unannotated Promocion_Id.
     */
    public int getIdPromocion() {
        return idPromocion;
    }

    public void setIdPromocion(int idPromocion) {
        this.idPromocion = idPromocion;
    }

    public int getIdFavorito() {
        return idFavorito;
    }

    public void setIdFavorito(int idFavorito) {
        this.idFavorito = idFavorito;
    }

    /**
     * Does not chain to the no-arg constructor, so fields outside its parameters keep Java
     * defaults: restricciones, imagen and the three colour strings are null, mostrarTexto and
     * cupon are false. For example, after new Promociones(1, ...) getColorCantidadPromocion()
     * returns null, not #000000, and isMostrarTexto() returns false, not true.
     */
    public Promociones(int idPromociones, String establecimiento, String direccion, String imgPerfilEstablecimiento, String cantidad, String promocion, String fechaFin, int diasRestantes, int idGiro, String nombreGiro, int idSubgiro, String nombreSubgiro, double latitud, double longitud, String imgSecundaria, String distancia, boolean favorito) {
        this.idPromociones = idPromociones;
        this.establecimiento = establecimiento;
        this.direccion = direccion;
        this.imgPerfilEstablecimiento = imgPerfilEstablecimiento;
        this.cantidad = cantidad;
        this.promocion = promocion;
        this.fechaFin = fechaFin;
        this.diasRestantes = diasRestantes;
        this.idGiro = idGiro;
        this.nombreGiro = nombreGiro;
        this.idSubgiro = idSubgiro;
        this.nombreSubgiro = nombreSubgiro;
        this.latitud = latitud;
        this.longitud = longitud;
        this.imgSecundaria = imgSecundaria;
        this.distancia = distancia;
        this.favorito = favorito;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getImgSecundaria() {
        return imgSecundaria;
    }

    public void setImgSecundaria(String imgSecundaria) {
        this.imgSecundaria = imgSecundaria;
    }

    public String getNombreGiro() {
        return nombreGiro;
    }

    public void setNombreGiro(String nombreGiro) {
        this.nombreGiro = nombreGiro;
    }

    /**
     * Returns the value Gson read from id_PromocionesSucursal, or 0 from the no-arg constructor.
     */
    public int getIdPromociones() {
        return idPromociones;
    }

    public void setIdPromociones(int idPromociones) {
        this.idPromociones = idPromociones;
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        this.establecimiento = establecimiento;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getImgPerfilEstablecimiento() {
        return imgPerfilEstablecimiento;
    }

    public void setImgPerfilEstablecimiento(String imgPerfilEstablecimiento) {
        this.imgPerfilEstablecimiento = imgPerfilEstablecimiento;
    }

    /**
     * Returns the lowercase cantidad bound to the key cantidad, not the capitalized Cantidad
     * field.
     */
    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getPromocion() {
        return promocion;
    }

    public void setPromocion(String promocion) {
        this.promocion = promocion;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public int getDiasRestantes() {
        return diasRestantes;
    }

    public void setDiasRestantes(int diasRestantes) {
        this.diasRestantes = diasRestantes;
    }

    public int getIdGiro() {
        return idGiro;
    }

    public void setIdGiro(int idGiro) {
        this.idGiro = idGiro;
    }

    public int getIdSubgiro() {
        return idSubgiro;
    }

    public void setIdSubgiro(int idSubgiro) {
        this.idSubgiro = idSubgiro;
    }

    public String getNombreSubgiro() {
        return nombreSubgiro;
    }

    public void setNombreSubgiro(String nombreSubgiro) {
        this.nombreSubgiro = nombreSubgiro;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    /**
     * Bound to id_Establecimiento; it stays 0 after either constructor until Gson or this setter
     * writes it.
     */
    public int getIdEstablecimiento() {
        return idEstablecimiento;
    }

    public void setIdEstablecimiento(int idEstablecimiento) {
        this.idEstablecimiento = idEstablecimiento;
    }

    /**
     * Reads Establecimiento_id with a lowercase d. getEstablecimiento_Id above reads the capital-I
     * field, which is a distinct value.
     */
    public int getEstablecimiento_id() {
        return Establecimiento_id;
    }

    public void setEstablecimiento_id(int establecimiento_id) {
        Establecimiento_id = establecimiento_id;
    }
}
