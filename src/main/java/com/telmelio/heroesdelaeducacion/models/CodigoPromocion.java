/*
 * Describes one promotion code issued to an app user, as Gson-mapped fields named by each
 * @SerializedName key. Besides the ids linking user, promotion, establishment and branch
 * promotion, it carries the code text, creation and application dates, status flags, display
 * names, barcode and QR strings with a flag for showing each, and float amounts under the keys
 * LimiteAhorro, MontoMinimo and MontoPromedio. Every accessor reads or overwrites one field with
 * no checks, so any agreement between flags and dates depends wholly on the JSON.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so fields missing from the JSON stay at Java defaults: 0, false or
 * null.
 */
public class CodigoPromocion {

	@SerializedName("Id_CodigoPromocion")
	private int idCodigoPromocion;

	@SerializedName("UsuarioApp_Id")
	private int idUsuarioApp;

	@SerializedName("Promocion_Id")
	private int idPromocion;

	@SerializedName("Establecimiento_Id")
	private int idEstablecimiento;

	@SerializedName("PromocionesSucursal_Id")
	private int idPromocionesSucursal;

	@SerializedName("CodigoPromocion")
	private String codigoPromocion;

	/**
	 * Dates stay as server strings; fechaAplicado is null when the JSON omits it.
	 */
	@SerializedName("FechaCreacion")
	private String fechaCreacion;

	/**
	 * aplicado, expirado and retenido are independent booleans; nothing here derives one from
	 * another or from the date strings, so code reading status must check each flag it needs.
	 */
	@SerializedName("Aplicado")
	private boolean aplicado;

	@SerializedName("FechaAplicado")
	private String fechaAplicado;

	@SerializedName("Expirado")
	private boolean expirado;

	@SerializedName("Retenido")
	private boolean retenido;

	@SerializedName("Establecimiento")
	private String establecimiento;

	@SerializedName("Sucursal")
	private String sucursal;

	@SerializedName("Promocion")
	private String promocion;

	/**
	 * barCode and qr hold text only; mostrarBarCode and mostrarQR are separate flags, so a
	 * non-null code string does not by itself say it should be shown.
	 */
	@SerializedName("BarCode")
	private String barCode;

	@SerializedName("QR")
	private String qr;

	@SerializedName("Compartir")
	private boolean compartir;

	/**
	 * The Java name limiteDeAhorro differs from its key LimiteAhorro; keep the annotation string
	 * when renaming, or the value will no longer be read.
	 */
	@SerializedName("LimiteAhorro")
	private float limiteDeAhorro;

	/**
	 * The amounts are floats, so decimal values such as cents may be held only approximately.
	 */
	@SerializedName("MontoMinimo")
	private float montoMinimo;

	@SerializedName("MontoPromedio")
	private float montoPromedio;

	@SerializedName("MostrarBarCode")
	private boolean mostrarBarCode;

	@SerializedName("MostrarQr")
	private boolean mostrarQR;

	public float getMontoMinimo() {
		return montoMinimo;
	}

	public void setMontoMinimo(float montoMinimo) {
		this.montoMinimo = montoMinimo;
	}

	public float getMontoPromedio() {
		return montoPromedio;
	}

	public void setMontoPromedio(float montoPromedio) {
		this.montoPromedio = montoPromedio;
	}

	public boolean isMostrarBarCode() {
		return mostrarBarCode;
	}

	public void setMostrarBarCode(boolean mostrarBarCode) {
		this.mostrarBarCode = mostrarBarCode;
	}

	public boolean isMostrarQR() {
		return mostrarQR;
	}

	public void setMostrarQR(boolean mostrarQR) {
		this.mostrarQR = mostrarQR;
	}

	public boolean isCompartir() {
		return compartir;
	}

	public float getLimiteDeAhorro() {
		return limiteDeAhorro;
	}

	public void setLimiteDeAhorro(float limiteDeAhorro) {
		this.limiteDeAhorro = limiteDeAhorro;
	}

	public void setCompartir(boolean compartir) {
		this.compartir = compartir;
	}

	public String getQr() {
		return qr;
	}

	public void setQr(String qr) {
		this.qr = qr;
	}

	public int getIdCodigoPromocion() {
		return idCodigoPromocion;
	}

	public void setIdCodigoPromocion(int idCodigoPromocion) {
		this.idCodigoPromocion = idCodigoPromocion;
	}

	public int getIdUsuarioApp() {
		return idUsuarioApp;
	}

	public void setIdUsuarioApp(int idUsuarioApp) {
		this.idUsuarioApp = idUsuarioApp;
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

	public int getIdPromocionesSucursal() {
		return idPromocionesSucursal;
	}

	public void setIdPromocionesSucursal(int idPromocionesSucursal) {
		this.idPromocionesSucursal = idPromocionesSucursal;
	}

	public String getCodigoPromocion() {
		return codigoPromocion;
	}

	public void setCodigoPromocion(String codigoPromocion) {
		this.codigoPromocion = codigoPromocion;
	}

	public String getFechaCreacion() {
		return fechaCreacion;
	}

	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public boolean isAplicado() {
		return aplicado;
	}

	public void setAplicado(boolean aplicado) {
		this.aplicado = aplicado;
	}

	public String getFechaAplicado() {
		return fechaAplicado;
	}

	public void setFechaAplicado(String fechaAplicado) {
		this.fechaAplicado = fechaAplicado;
	}

	public boolean isExpirado() {
		return expirado;
	}

	public void setExpirado(boolean expirado) {
		this.expirado = expirado;
	}

	public boolean isRetenido() {
		return retenido;
	}

	public void setRetenido(boolean retenido) {
		this.retenido = retenido;
	}

	public String getEstablecimiento() {
		return establecimiento;
	}

	public void setEstablecimiento(String establecimiento) {
		this.establecimiento = establecimiento;
	}

	public String getSucursal() {
		return sucursal;
	}

	public void setSucursal(String sucursal) {
		this.sucursal = sucursal;
	}

	public String getPromocion() {
		return promocion;
	}

	public void setPromocion(String promocion) {
		this.promocion = promocion;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
}
