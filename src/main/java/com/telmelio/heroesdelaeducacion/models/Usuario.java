/*
 * Carries a user's session, profile, card, fiscal and address data as plain mutable fields whose
 * JSON keys are set for Gson. Annotated fields map to the key in their @SerializedName, and some
 * also accept alternate keys on read. The unannotated notification and address fields use their
 * own names as keys. The no-argument constructor sets defaults that Gson keeps for keys absent
 * from the JSON, while the other two constructors leave every field they skip at Java's null, zero
 * or false. Most accessors read or write a single field; only the phone split, gender id and
 * savings getters derive their results.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Usuario {
    /**
     * On read, Gson accepts the key name, PrimerNombre or Nombre for this field; when written,
     * only name is used.
     */
    @SerializedName(alternate = {"PrimerNombre", "Nombre"} , value = "name")
    private String nombre;
    @SerializedName("ApellidoMaterno")
    private String apellidoMaterno;
    @SerializedName("ApellidoPaterno")
    private String apellidoPaterno;
    @SerializedName("FechaNacimiento")
    private String fechaNacimiento;
    @SerializedName("fechaUltimoAcceso")
    private String fechaUltimoAcceso;
    /**
     * Both tokens are kept as plain strings with no parsing or expiry check here; the no-argument
     * constructor starts them empty and the six-argument constructor takes both.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("Imagen")
    private String imagenNivel;
    @SerializedName("DiasRestantes")
    private int diasRestantes;
    @SerializedName("UsuarioInvitado")
    private boolean usuarioInvitado;
    @SerializedName("MostrarMensaje")
    private boolean mostrarMensaje;
    @SerializedName("Mensaje")
    private String mensaje;
    @SerializedName("Codigo")
    private String codigoTipoMembresia;
    @SerializedName("Email")
    private String correoElectronico;
    @SerializedName("Foto")
    private String foto;
    /**
     * Reads either codigoReferencia or CodigoReferencia, and is written back under
     * codigoReferencia.
     */
    @SerializedName(alternate = "CodigoReferencia", value="codigoReferencia")
    private String codigoDeReferencia;
    @SerializedName("TarjetaVencida")
    private boolean tarjetaVencida;
    @SerializedName("NumInterno")
    private String numeroInterno;
    @SerializedName("Genero_Id")
    private String idGenero;
    @SerializedName("TipoUsuario")
    private String tipoUsuario;
    /**
     * Filled from the correoValidado key, so isActivo and setActivo work on that flag whatever the
     * field is called.
     */
    @SerializedName("correoValidado")
    private boolean activo;
    @SerializedName("isPassTemp")
    private boolean passwordTemporal;
    @SerializedName("Telefono")
    private String telefono;


    // Datos de tarjeta
    @SerializedName("NumTarjeta")
    private String numTarjeta;
    /**
     * The card fields from NumTarjeta above down to idUsuario get no value in the no-argument
     * constructor, so their strings stay null and their numbers zero whenever the JSON leaves
     * those keys out.
     */
    @SerializedName("TipoMembresia")
    private String tipoMembresia;
    @SerializedName("Vence")
    private String vencimiento;
    @SerializedName("Puntaje")
    private int puntaje;
    /**
     * Kept as a float for Gson; callers read it only through getAhorro, as a two-decimal
     * BigDecimal.
     */
    @SerializedName("Ahorro")
    private float ahorro;
    @SerializedName("CuponesUsados")
    private int cuponesUsados;
    @SerializedName("NivelUsuario")
    private String nivelUsuario;
    @SerializedName("LimiteNivel")
    private int limiteNivel;
    @SerializedName("Logo")
    private String logo;
    @SerializedName("Anverso")
    private String anverso;
    @SerializedName("Reverso")
    private String reverso;
    @SerializedName("NombreCompleto")
    private String nombreCompleto;
    @SerializedName("id_TarjetaUsuario")
    private int idTarjeta;
    @SerializedName("Id_UsuarioApp")
    private int idUsuario;



    private boolean NotificacionesPush;

    private String FiscalNombre;
    private String FiscalRFC;
    private String FiscalCalle;
    private String FiscalNumeroExterior;
    private String FiscalNumeroInterior;
    private int FiscalCodigoPostal_Id;
    private String FiscalCodigoPostal;
    private int FiscalMunicipio_Id;
    private int FiscalEstado_Id;
    private int FiscalPais_Id;
    /**
     * Municipio_Id, Estado_Id, Pais_Id, CodigoPostal_Id and CodigoPostal form a second address
     * group, separate from the Fiscal ones; nothing in this class copies one group into the other.
     */
    private int Municipio_Id;
    private int Estado_Id;
    private int Pais_Id;
    private int CodigoPostal_Id;
    private String CodigoPostal;

    /**
     * Seeds empty strings, zeros and false so that Gson, which calls this constructor, leaves
     * these values rather than null for keys the payload omits. This keeps the phone helpers and
     * getIdGenero from meeting null when a key is absent, though an explicit JSON null still
     * overwrites them.
     */
    public Usuario() {
        NotificacionesPush = false;

        FiscalNombre = "";
        FiscalRFC = "";
        FiscalCalle = "";
        FiscalNumeroExterior = "";
        FiscalNumeroInterior = "";
        FiscalCodigoPostal_Id = 0;
        FiscalCodigoPostal = "";
        FiscalMunicipio_Id = 0;
        FiscalEstado_Id = 0;
        FiscalPais_Id = 0;

        Municipio_Id = 0;
        Estado_Id = 0;
        Pais_Id = 0;
        CodigoPostal_Id = 0;
        CodigoPostal = "";

        nombre = "";
        apellidoMaterno = "";
        apellidoPaterno = "";
        fechaNacimiento = "";
        fechaUltimoAcceso = "";
            accessToken = "";
        refreshToken = "";
            imagenNivel = "";
        diasRestantes = 0;
            usuarioInvitado = false;
            mostrarMensaje = false;
        mensaje = "";
            codigoTipoMembresia = "";
        correoElectronico = "";
            foto = "";
        codigoDeReferencia = "";
        // Starts as true, so a user counts as having an expired card until a payload supplies
        // TarjetaVencida as false.
        tarjetaVencida = true;
        numeroInterno = "";
        // Starts as the string 0, the same value getIdGenero returns for an empty id.
        idGenero = "0";
        tipoUsuario= "";
        activo = false;
        passwordTemporal = false;
        telefono = "";
    }

    public boolean isNotificacionesPush() {
        return NotificacionesPush;
    }

    public void setNotificacionesPush(boolean notificacionesPush) {
        NotificacionesPush = notificacionesPush;
    }

    public String getFiscalNombre() {
        return FiscalNombre;
    }

    public void setFiscalNombre(String fiscalNombre) {
        FiscalNombre = fiscalNombre;
    }

    public String getFiscalRFC() {
        return FiscalRFC;
    }

    public void setFiscalRFC(String fiscalRFC) {
        FiscalRFC = fiscalRFC;
    }

    public String getFiscalCalle() {
        return FiscalCalle;
    }

    public void setFiscalCalle(String fiscalCalle) {
        FiscalCalle = fiscalCalle;
    }

    public String getFiscalNumeroExterior() {
        return FiscalNumeroExterior;
    }

    public void setFiscalNumeroExterior(String fiscalNumeroExterior) {
        FiscalNumeroExterior = fiscalNumeroExterior;
    }

    public String getFiscalNumeroInterior() {
        return FiscalNumeroInterior;
    }

    public void setFiscalNumeroInterior(String fiscalNumeroInterior) {
        FiscalNumeroInterior = fiscalNumeroInterior;
    }

    public int getFiscalCodigoPostal_Id() {
        return FiscalCodigoPostal_Id;
    }

    public void setFiscalCodigoPostal_Id(int fiscalCodigoPostal_Id) {
        FiscalCodigoPostal_Id = fiscalCodigoPostal_Id;
    }

    public String getFiscalCodigoPostal() {
        return FiscalCodigoPostal;
    }

    public void setFiscalCodigoPostal(String fiscalCodigoPostal) {
        FiscalCodigoPostal = fiscalCodigoPostal;
    }

    public int getFiscalMunicipio_Id() {
        return FiscalMunicipio_Id;
    }

    public void setFiscalMunicipio_Id(int fiscalMunicipio_Id) {
        FiscalMunicipio_Id = fiscalMunicipio_Id;
    }

    public int getFiscalEstado_Id() {
        return FiscalEstado_Id;
    }

    public void setFiscalEstado_Id(int fiscalEstado_Id) {
        FiscalEstado_Id = fiscalEstado_Id;
    }

    public int getFiscalPais_Id() {
        return FiscalPais_Id;
    }

    public void setFiscalPais_Id(int fiscalPais_Id) {
        FiscalPais_Id = fiscalPais_Id;
    }

    public String getCodigoPostal() {
        return CodigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        CodigoPostal = codigoPostal;
    }

    /**
     * Sets only nombre, apellidoPaterno and correoElectronico; every other field keeps Java's
     * default. That makes tarjetaVencida false, unlike the true set by the no-argument
     * constructor, and leaves telefono and idGenero null. The phone helpers and getIdGenero then
     * throw NullPointerException until setTelefono and setIdGenero are called.
     */
    public Usuario(String nombre, String apellidoPaterno, String correoElectronico) {
        this.nombre = nombre;
        this.apellidoPaterno = apellidoPaterno;
        this.correoElectronico = correoElectronico;
    }

    public int getCodigoPostal_Id() {
        return CodigoPostal_Id;
    }

    public void setCodigoPostal_Id(int codigoPostal_Id) {
        CodigoPostal_Id = codigoPostal_Id;
    }

    public int getPais_Id() {
        return Pais_Id;
    }

    public void setPais_Id(int pais_Id) {
        Pais_Id = pais_Id;
    }

    public int getEstado_Id() {
        return Estado_Id;
    }

    public void setEstado_Id(int estado_Id) {
        Estado_Id = estado_Id;
    }

    public int getMunicipio_Id() {
        return Municipio_Id;
    }

    public void setMunicipio_Id(int municipio_Id) {
        Municipio_Id = municipio_Id;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }



    public boolean isTarjetaVencida() {
        return tarjetaVencida;
    }

    public void setTarjetaVencida(boolean tarjetaVencida) {
        this.tarjetaVencida = tarjetaVencida;
    }




    /**
     * Fills only the name, last-access and token fields; the same Java defaults as in the
     * three-argument constructor apply to everything else, including a null telefono and idGenero.
     */
    public Usuario(String nombre, String apellidoPaterno, String apellidoMaterno, String fechaUltimoAcceso, String accessToken, String refreshToken) {
        this.nombre = nombre;
        this.apellidoPaterno = apellidoPaterno;
        this.apellidoMaterno = apellidoMaterno;
        this.fechaUltimoAcceso = fechaUltimoAcceso;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getTelefono() {
        return telefono;
    }

    /**
     * Treats the last ten characters as the local number and returns whatever comes before them.
     * For 001234567890 (length 12) it returns 00, and for any telefono of ten characters or fewer
     * it returns the empty string. Needs a non-null telefono.
     */
    public String getCodigoDePaisTelefono(){
        int longitud = telefono.length();
        String codigoDePais = "";
        // Siempre tienen 10 digitos
        if (longitud > 10){
           return telefono.substring(0, longitud - 10);
        }
        return codigoDePais;
    }

    /**
     * Works as the companion to getCodigoDePaisTelefono: it returns the last ten characters when
     * telefono is longer, and otherwise returns telefono unchanged, so the two results joined in
     * order always rebuild the original. For 001234567890 this gives 1234567890.
     */
    public String getTelefonoSinCodigoDePais(){
        int longitud = telefono.length();
        if (longitud > 10){
            return telefono.substring(longitud-10, longitud);
        }
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    /**
     * Returns 0 for either 0 or an empty string, so callers see a single value when no id is set;
     * any other string is returned as stored. A null idGenero makes equals throw.
     */
    public String getIdGenero() {
        if(idGenero.equals("0") || idGenero.equals(""))
            return "0";
        return idGenero;
    }

    public boolean isPasswordTemporal() {
        return passwordTemporal;
    }

    public void setPasswordTemporal(boolean passwordTemporal) {
        this.passwordTemporal = passwordTemporal;
    }

    public void setIdGenero(String idGenero) {
        this.idGenero = idGenero;
    }

    public String getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(String tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public int getIdUsuario() {
        return idUsuario;
    }
    public int getIdTarjeta() {
        return idTarjeta;
    }

    public void setIdTarjeta(int idTarjeta) {
        this.idTarjeta = idTarjeta;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getCodigoDeReferencia() {
        return codigoDeReferencia;
    }

    public String getNumeroInterno() {
        return numeroInterno;
    }

    public void setNumeroInterno(String numeroInterno) {
        this.numeroInterno = numeroInterno;
    }

    public void setCodigoDeReferencia(String codigoDeReferencia) {
        this.codigoDeReferencia = codigoDeReferencia;
    }

    public String getCorreoElectronico() {
        return correoElectronico;
    }

    public void setCorreoElectronico(String correoElectronico) {
        this.correoElectronico = correoElectronico;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public boolean isMostrarMensaje() {
        return mostrarMensaje;
    }

    public void setMostrarMensaje(boolean mostrarMensaje) {
        this.mostrarMensaje = mostrarMensaje;
    }

    public String getCodigoTipoMembresia() {
        return codigoTipoMembresia;
    }

    public void setCodigoTipoMembresia(String codigoTipoMembresia) {
        this.codigoTipoMembresia = codigoTipoMembresia;
    }

    public boolean isUsuarioInvitado() {
        return usuarioInvitado;
    }

    public void setUsuarioInvitado(boolean usuarioInvitado) {
        this.usuarioInvitado = usuarioInvitado;
    }

    public int getDiasRestantes() {
        return diasRestantes;
    }

    public void setDiasRestantes(int diasRestantes) {
        this.diasRestantes = diasRestantes;
    }

    public String getImagenNivel() {
        return imagenNivel;
    }

    public void setImagenNivel(String imagenNivel) {
        this.imagenNivel = imagenNivel;
    }

    public String getNumTarjeta() {
        return numTarjeta;
    }

    public void setNumTarjeta(String numTarjeta) {
        this.numTarjeta = numTarjeta;
    }

    public String getTipoMembresia() {
        return tipoMembresia;
    }

    public void setTipoMembresia(String tipoMembresia) {
        this.tipoMembresia = tipoMembresia;
    }

    public String getVencimiento() {
        return vencimiento;
    }

    public void setVencimiento(String vencimiento) {
        this.vencimiento = vencimiento;
    }

    public int getPuntaje() {
        return puntaje;
    }

    public void setPuntaje(int puntaje) {
        this.puntaje = puntaje;
    }

    /**
     * Rounds on every call instead of storing a BigDecimal, so the float in ahorro is never
     * altered; 12.345f read here gives 12.35.
     */
    public BigDecimal getAhorro() {
        return round(ahorro, 2);
    }

    /**
     * Goes through Float.toString rather than new BigDecimal(float) so that the shortest decimal
     * form of the float is rounded, not its exact binary value. For example, 1.005f becomes 1.005
     * and then 1.01 with half-up, whereas its exact value, just below 1.005, would give 1.00. A
     * negative decimalPlace rounds to the left of the point, and NaN or infinity makes the
     * BigDecimal constructor throw NumberFormatException.
     */
    public static BigDecimal round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }


    /**
     * The value is stored unrounded; rounding happens only when getAhorro reads it.
     */
    public void setAhorro(float ahorro) {
        this.ahorro = ahorro;
    }

    public int getCuponesUsados() {
        return cuponesUsados;
    }

    public void setCuponesUsados(int cuponesUsados) {
        this.cuponesUsados = cuponesUsados;
    }

    public String getNivelUsuario() {
        return nivelUsuario;
    }

    public void setNivelUsuario(String nivelUsuario) {
        this.nivelUsuario = nivelUsuario;
    }

    public int getLimiteNivel() {
        return limiteNivel;
    }

    public void setLimiteNivel(int limiteNivel) {
        this.limiteNivel = limiteNivel;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAnverso() {
        return anverso;
    }

    public void setAnverso(String anverso) {
        this.anverso = anverso;
    }

    public String getReverso() {
        return reverso;
    }

    public void setReverso(String reverso) {
        this.reverso = reverso;
    }

    /**
     * Held separately from nombre and the two surnames, which are not combined into it anywhere in
     * this class.
     */
    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public void setNombreCompleto(String nombreCompleto) {
        this.nombreCompleto = nombreCompleto;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Returns whichever of the name, PrimerNombre or Nombre keys Gson read, or else the value
     * given by a constructor or setNombre.
     */
    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellidoPaterno() {
        return apellidoPaterno;
    }

    public void setApellidoPaterno(String apellidoPaterno) {
        this.apellidoPaterno = apellidoPaterno;
    }

    public String getApellidoMaterno() {
        return apellidoMaterno;
    }

    public void setApellidoMaterno(String apellidoMaterno) {
        this.apellidoMaterno = apellidoMaterno;
    }

    /**
     * Kept as the raw string from the payload or constructor; no date parsing or format check is
     * done here.
     */
    public String getFechaUltimoAcceso() {
        return fechaUltimoAcceso;
    }

    public void setFechaUltimoAcceso(String fechaUltimoAcceso) {
        this.fechaUltimoAcceso = fechaUltimoAcceso;
    }
}
