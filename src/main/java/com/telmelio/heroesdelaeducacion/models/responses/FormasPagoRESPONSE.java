/*
 * Carries the JSON reply shared by five ApiInterface calls: ActivarFormaPago, AgregarFormaPago,
 * FormasPago, EliminarFormaPago and ReanudarPausarSuscripcion. Gson fills the fields straight from
 * the response, using the @SerializedName key where one is given and the field's own name
 * otherwise. The getters and setters only read and write those fields. Keys absent from a reply
 * leave defaults: 0 for ints, false for booleans, and null for the strings and the card list.
 */
package com.telmelio.heroesdelaeducacion.models.responses;

import com.google.gson.annotations.SerializedName;
import com.telmelio.heroesdelaeducacion.models.Tarjeta;

import java.util.List;

public class FormasPagoRESPONSE {
    @SerializedName("msj") private String msj;
    @SerializedName("omensaje") private String oMensaje;

    /**
     * A JSON number or numeric string is accepted. Any other value makes Gson fail, and the whole
     * call then ends in failure rather than a response.
     */
    @SerializedName("idOrden") private int idOrden;
    @SerializedName("statusOrden") private boolean statusOrden;
    /**
     * Kept as text: a JSON number such as 199.00 is read as the string "199.00", so no decimal
     * rounding happens here.
     */
    @SerializedName("amountOrde") private String amountOrde;
    @SerializedName("nameOrden") private String nameOrden;
    @SerializedName("codeOrden") private String codeOrden;
    /**
     * Read from the key cardInfoOrden. The field's spelling differs from the key, so the
     * annotation, not the field name, must match the server.
     */
    @SerializedName("cardInfoOrden") private String cardInforOrden;
    @SerializedName("cardEndDig") private String cardEndDig;
    @SerializedName("planId") private String planId;
    @SerializedName("planDescription") private String planDescription;
    @SerializedName("userId") private int userId;
    @SerializedName("fechacreacion") private String fechacreacion;
    /**
     * Filled from metodosPagos. It stays null, not an empty list, when the key is missing, so
     * check it before iterating.
     */
    @SerializedName("metodosPagos") private List<Tarjeta> listTarjetas;
    /**
     * Has no annotation, so Gson matches the key by the exact field name codRet. Renaming the
     * field changes the key it reads.
     */
    private String codRet;
    /**
     * The key starts with a capital U, and Gson's key matching is case-sensitive.
     */
    @SerializedName("UserSuscripcion") private boolean userSuscripcion;

    @SerializedName("statusConektaOrden") private boolean statusConektaOrden;
    /**
     * Filled from the key planPausado and kept as a string, not a boolean, so whatever value the
     * server sends arrives unchanged.
     */
    @SerializedName("planPausado") private String planNoEsPausado;

    public boolean isStatusConektaOrden() {
        return statusConektaOrden;
    }

    public String getPlanNoEsPausado() {
        return planNoEsPausado;
    }

    public void setPlanNoEsPausado(String planNoEsPausado) {
        this.planNoEsPausado = planNoEsPausado;
    }

    public void setStatusConektaOrden(boolean statusConektaOrden) {
        this.statusConektaOrden = statusConektaOrden;
    }

    public String getMsj() {
        return msj;
    }

    public void setMsj(String msj) {
        this.msj = msj;
    }

    /**
     * Gson reads fields directly, so accessor names such as getoMensaje play no part in the JSON
     * mapping.
     */
    public String getoMensaje() {
        return oMensaje;
    }

    public void setoMensaje(String oMensaje) {
        this.oMensaje = oMensaje;
    }

    public int getIdOrden() {
        return idOrden;
    }

    public void setIdOrden(int idOrden) {
        this.idOrden = idOrden;
    }

    public boolean isStatusOrden() {
        return statusOrden;
    }

    public void setStatusOrden(boolean statusOrden) {
        this.statusOrden = statusOrden;
    }

    public String getAmountOrde() {
        return amountOrde;
    }

    public void setAmountOrde(String amountOrde) {
        this.amountOrde = amountOrde;
    }

    public String getNameOrden() {
        return nameOrden;
    }

    public void setNameOrden(String nameOrden) {
        this.nameOrden = nameOrden;
    }

    public String getCodeOrden() {
        return codeOrden;
    }

    public void setCodeOrden(String codeOrden) {
        this.codeOrden = codeOrden;
    }

    public String getCardInforOrden() {
        return cardInforOrden;
    }

    public void setCardInforOrden(String cardInforOrden) {
        this.cardInforOrden = cardInforOrden;
    }

    public String getCardEndDig() {
        return cardEndDig;
    }

    public void setCardEndDig(String cardEndDig) {
        this.cardEndDig = cardEndDig;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFechacreacion() {
        return fechacreacion;
    }

    public void setFechacreacion(String fechacreacion) {
        this.fechacreacion = fechacreacion;
    }



    public List<Tarjeta> getListTarjetas() {
        return listTarjetas;
    }

    public void setListTarjetas(List<Tarjeta> listTarjetas) {
        this.listTarjetas = listTarjetas;
    }

    public boolean isUserSuscripcion() {
        return userSuscripcion;
    }

    public void setUserSuscripcion(boolean userSuscripcion) {
        this.userSuscripcion = userSuscripcion;
    }

    public String getCodRet() {
        return codRet;
    }

    public void setCodRet(String codRet) {
        this.codRet = codRet;
    }
}
