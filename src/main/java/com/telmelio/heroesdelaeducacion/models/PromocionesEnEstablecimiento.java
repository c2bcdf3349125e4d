/*
 * Holds one promotion's data as shown inside an establishment: branch and promotion ids, dates,
 * limits, colours, images and a list of Horario entries. Each field has one getter and one setter,
 * and there is no other logic. With no constructor or initializers, every String and the Horarios
 * list start null, ints and doubles 0 and booleans false, unlike Promociones, whose no-arg
 * constructor supplies non-null defaults. There are no @SerializedName annotations, so any mapper
 * that binds by field name depends on these exact spellings, capitals included.
 */
package com.telmelio.heroesdelaeducacion.models;

import java.util.List;

public class PromocionesEnEstablecimiento {

    /**
     * Stays null until setHorarios runs; nothing here creates an empty list.
     */
    private List<Horario> Horarios;
    /**
     * Three separate image strings (Logo, imagen, PromoImagen), each with its own accessor.
     */
    private String Logo;
    private String imagen;
    /**
     * Cantidad and cantidad are different fields. getOtraCantida and setOtraCantidad reach the
     * capitalized one; getCantidad and setCantidad reach the lowercase one.
     */
    private String Cantidad;
    private String cantidad;
    private String Promocion;
    private String Establecimiento;
    /**
     * Establecimiento_id, Establecimiento_Id and idEstablecimiento are three separate ints. The
     * same holds for id_Promocion, idPromocion and Promocion_Id, and for id_PromocionesSucursal
     * and PromocionesSucursal_Id; writing one leaves its look-alikes unchanged.
     */
    private int Establecimiento_id;
    private int id_PromocionesSucursal;
    private int id_Promocion;
    private boolean CuponLibre;
    private String Restricciones;
    /**
     * Starts false here, whereas the no-arg constructor of Promociones starts its counterpart at
     * true.
     */
    private boolean MostrarTexto;
    private int calificacion;
    /**
     * FavoritoActivo and FavActivo are two independent flags, read by isFavoritoActivo and
     * isFavActivo respectively.
     */
    private boolean FavoritoActivo;
    private int id_Favorito;
    private String PromoImagen;


    /**
     * The dates and times here and below (fechaCreacion, fechaInicio, fechaFin, horaInicio,
     * horaFin, FechaVigencia) are plain strings; nothing in this class parses or compares them.
     */
    private int id_Creacion;
    private String fechaCreacion;
    private int id_Modificacion;
    private String fechaModificacion;
    private int DiasRestantes;
    private int idEstablecimiento;
    private int Establecimiento_Id;
    private int idPromocion;
    private int Promocion_Id;
    private String fechaInicio;
    private String fechaFin;
    private int limite;
    private String limiteUsuario;
    private boolean todasSucursales;
    private boolean permanente;
    private int PromocionesSucursal_Id;
    private double latitud;
    private double longitud;
    private String codigo;
    private int TipoPromocion_id;
    private int idEstatus;
    private boolean impreso;
    /**
     * suspendido and cantidadAlerta are held as text, not as a boolean or a number, so callers get
     * back whatever string was stored, or null.
     */
    private String suspendido;
    private String cantidadAlerta;
    private int views;
    private boolean activo;
    private boolean codigoAutomatico;
    private String horaInicio;
    private String horaFin;
    /**
     * A single string; nothing here splits it into separate days.
     */
    private String dias;
    private boolean ilimitado;
    private String FechaVigencia;
    private boolean FavActivo;
    /**
     * These colour strings have no default and are null until set, unlike Promociones, where two
     * of them start as #000000.
     */
    private String cantidadPromocionColor;
    private String promocionDescripcionColor;
    private String establecimientoNombreColor;

    /**
     * Reads FavActivo; isFavoritoActivo further down reads the other flag.
     */
    public boolean isFavActivo() {
        return FavActivo;
    }

    public void setFavActivo(boolean favActivo) {
        FavActivo = favActivo;
    }

    public int getPromocionesSucursal_Id() {
        return PromocionesSucursal_Id;
    }

    public void setPromocionesSucursal_Id(int promocionesSucursal_Id) {
        PromocionesSucursal_Id = promocionesSucursal_Id;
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
     * Returns the stored reference itself, which is null if setHorarios was never called.
     */
    public List<Horario> getHorarios() {
        return Horarios;
    }

    public int getId_PromocionesSucursal() {
        return id_PromocionesSucursal;
    }

    public void setId_PromocionesSucursal(int id_PromocionesSucursal) {
        this.id_PromocionesSucursal = id_PromocionesSucursal;
    }

    public int getIdEstablecimiento() {
        return idEstablecimiento;
    }

    public void setIdEstablecimiento(int idEstablecimiento) {
        this.idEstablecimiento = idEstablecimiento;
    }

    public int getIdPromocion() {
        return idPromocion;
    }

    public void setIdPromocion(int idPromocion) {
        this.idPromocion = idPromocion;
    }

    /**
     * Stores the caller's list as it is, so later changes the caller makes to that list show up
     * through getHorarios.
     */
    public void setHorarios(List<Horario> horarios) {
        Horarios = horarios;
    }

    public int getDiasRestantes() {
        return DiasRestantes;
    }

    public void setDiasRestantes(int diasRestantes) {
        DiasRestantes = diasRestantes;
    }

    public int getId_Promocion() {
        return id_Promocion;
    }

    public void setId_Promocion(int id_Promocion) {
        this.id_Promocion = id_Promocion;
    }

    public int getTipoPromocion_id() {
        return TipoPromocion_id;
    }

    public void setTipoPromocion_id(int tipoPromocion_id) {
        TipoPromocion_id = tipoPromocion_id;
    }

    public int getPromocion_Id() {
        return Promocion_Id;
    }

    public void setPromocion_Id(int promocion_Id) {
        Promocion_Id = promocion_Id;
    }

    public String getFechaVigencia() {
        return FechaVigencia;
    }

    public void setFechaVigencia(String fechaVigencia) {
        FechaVigencia = fechaVigencia;
    }

    public int getEstablecimiento_Id() {
        return Establecimiento_Id;
    }

    public void setEstablecimiento_Id(int establecimiento_Id) {
        Establecimiento_Id = establecimiento_Id;
    }

    /**
     * Pairs with setOtraCantidad and reads the capitalized Cantidad field, not the one getCantidad
     * returns.
     */
    public String getOtraCantida() {
        return Cantidad;
    }

    public void setOtraCantidad(String otraCantidad) {
        Cantidad = otraCantidad;
    }

    /**
     * Lowercase cantidad, independent of the capitalized Cantidad behind getOtraCantida.
     */
    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getPromocion() {
        return Promocion;
    }

    public void setPromocion(String promocion) {
        Promocion = promocion;
    }

    /**
     * Returns the field with a lowercase d; getEstablecimiento_Id above returns the capital-I
     * field.
     */
    public int getEstablecimiento_id() {
        return Establecimiento_id;
    }

    public void setEstablecimiento_id(int establecimiento_id) {
        Establecimiento_id = establecimiento_id;
    }

    public String getEstablecimiento() {
        return Establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        Establecimiento = establecimiento;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    /**
     * limite is an int while limiteUsuario below is text; the two are stored and returned
     * separately.
     */
    public int getLimite() {
        return limite;
    }

    public void setLimite(int limite) {
        this.limite = limite;
    }

    public String getLimiteUsuario() {
        return limiteUsuario;
    }

    public void setLimiteUsuario(String limiteUsuario) {
        this.limiteUsuario = limiteUsuario;
    }

    public boolean isTodasSucursales() {
        return todasSucursales;
    }

    public void setTodasSucursales(boolean todasSucursales) {
        this.todasSucursales = todasSucursales;
    }

    public boolean isPermanente() {
        return permanente;
    }

    public void setPermanente(boolean permanente) {
        this.permanente = permanente;
    }

    public int getId_Creacion() {
        return id_Creacion;
    }

    public void setId_Creacion(int id_Creacion) {
        this.id_Creacion = id_Creacion;
    }

    public String getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(String fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public int getId_Modificacion() {
        return id_Modificacion;
    }

    public void setId_Modificacion(int id_Modificacion) {
        this.id_Modificacion = id_Modificacion;
    }

    public String getFechaModificacion() {
        return fechaModificacion;
    }

    public void setFechaModificacion(String fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public boolean isImpreso() {
        return impreso;
    }

    public void setImpreso(boolean impreso) {
        this.impreso = impreso;
    }

    public boolean isCodigoAutomatico() {
        return codigoAutomatico;
    }

    public void setCodigoAutomatico(boolean codigoAutomatico) {
        this.codigoAutomatico = codigoAutomatico;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getHoraFin() {
        return horaFin;
    }

    public void setHoraFin(String horaFin) {
        this.horaFin = horaFin;
    }

    public String getDias() {
        return dias;
    }

    public void setDias(String dias) {
        this.dias = dias;
    }

    public boolean isIlimitado() {
        return ilimitado;
    }

    public void setIlimitado(boolean ilimitado) {
        this.ilimitado = ilimitado;
    }

    public int getIdEstatus() {
        return idEstatus;
    }

    public void setIdEstatus(int idEstatus) {
        this.idEstatus = idEstatus;
    }

    /**
     * Returns the text exactly as set, and null if it was never set.
     */
    public String getSuspendido() {
        return suspendido;
    }

    public void setSuspendido(String suspendido) {
        this.suspendido = suspendido;
    }

    public String getCantidadAlerta() {
        return cantidadAlerta;
    }

    public void setCantidadAlerta(String cantidadAlerta) {
        this.cantidadAlerta = cantidadAlerta;
    }

    public boolean isCuponLibre() {
        return CuponLibre;
    }

    public void setCuponLibre(boolean cuponLibre) {
        CuponLibre = cuponLibre;
    }

    public String getRestricciones() {
        return Restricciones;
    }

    public void setRestricciones(String restricciones) {
        Restricciones = restricciones;
    }

    public boolean isMostrarTexto() {
        return MostrarTexto;
    }

    public void setMostrarTexto(boolean mostrarTexto) {
        MostrarTexto = mostrarTexto;
    }

    public int getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(int calificacion) {
        this.calificacion = calificacion;
    }

    /**
     * Reads FavoritoActivo, the counterpart of isFavActivo, which reads FavActivo.
     */
    public boolean isFavoritoActivo() {
        return FavoritoActivo;
    }

    public void setFavoritoActivo(boolean favoritoActivo) {
        FavoritoActivo = favoritoActivo;
    }

    public int getId_Favorito() {
        return id_Favorito;
    }

    public void setId_Favorito(int id_Favorito) {
        this.id_Favorito = id_Favorito;
    }

    /**
     * PromoImagen, kept apart from imagen and Logo.
     */
    public String getPromoImagen() {
        return PromoImagen;
    }

    public void setPromoImagen(String promoImagen) {
        PromoImagen = promoImagen;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    /**
     * The three colour getters return null unless a setter or a mapper has written them.
     */
    public String getEstablecimientoNombreColor() {
        return establecimientoNombreColor;
    }

    public void setEstablecimientoNombreColor(String establecimientoNombreColor) {
        this.establecimientoNombreColor = establecimientoNombreColor;
    }

    public String getCantidadPromocionColor() {
        return cantidadPromocionColor;
    }

    public void setCantidadPromocionColor(String cantidadPromocionColor) {
        this.cantidadPromocionColor = cantidadPromocionColor;
    }

    public String getPromocionDescripcionColor() {
        return promocionDescripcionColor;
    }

    public void setPromocionDescripcionColor(String promocionDescripcionColor) {
        this.promocionDescripcionColor = promocionDescripcionColor;
    }
}
