/*
 * Holds one day's schedule entry for a promotion, mapped by Gson from the @SerializedName keys,
 * with each start and close time held both as a raw string and as a separate Str string. The two
 * raw time getters turn null into "", and getDiaSemanaString turns a day number into its Spanish
 * name.
 */
package com.telmelio.heroesdelaeducacion.models;

import com.google.gson.annotations.SerializedName;

public class Horario {

    @SerializedName("Id_Horario")
    private int idHorario;

    @SerializedName("Promocion_Id")
    private int idPromocion;

    @SerializedName("DiaSemana")
    private int diaSemana;

    @SerializedName("EstatusActual")
    private String estatusActual;

    @SerializedName("HoraInicio")
    private String horaInicio;

    @SerializedName("HoraInicioStr")
    private String horaInicioStr;

    /**
     * Mapped from the key HoraCierre though named horaFin; the annotation string, not the Java
     * name, decides which JSON value lands here.
     */
    @SerializedName("HoraCierre")
    private String horaFin;

    @SerializedName("HoraCierreStr")
    private String horaFinStr;

    @SerializedName("TodoElDia")
    private boolean todoElDia;

    @SerializedName("SinServicio")
    private boolean sinServicio;

    /**
     * Unlike getHoraInicio and getHoraFin, the Str getters return the field as is, so they can
     * return null when the JSON lacks the key.
     */
    public String getHoraInicioStr() {
        return horaInicioStr;
    }

    public void setHoraInicioStr(String horaInicioStr) {
        this.horaInicioStr = horaInicioStr;
    }

    public String getHoraFinStr() {
        return horaFinStr;
    }

    public void setHoraFinStr(String horaFinStr) {
        this.horaFinStr = horaFinStr;
    }

    public int getIdHorario() { return idHorario;  }

    public void setIdHorario(int idHorario) {
        this.idHorario = idHorario;
    }

    public int getIdPromocion() {
        return idPromocion;
    }

    public void setIdPromocion(int idPromocion) {
        this.idPromocion = idPromocion;
    }

    public int getDiaSemana() {
        return diaSemana;
    }

    public void setDiaSemana(int diaSemana) {
        this.diaSemana = diaSemana;
    }

    public String getEstatusActual() {
        return estatusActual;
    }

    public void setEstatusActual(String estatusActual) {
        this.estatusActual = estatusActual;
    }

    /**
     * Returns "" for a missing start time so text can be built from it without a null check.
     */
    public String getHoraInicio() {
        return horaInicio!=null?horaInicio:"";
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getHoraFin() {
        return horaFin!=null?horaFin:"";
    }

    public void setHoraFin(String horaFin) {
        this.horaFin = horaFin;
    }

    public boolean isTodoElDia() {
        return todoElDia;
    }

    public void setTodoElDia(boolean todoElDia) {
        this.todoElDia = todoElDia;
    }

    public boolean isSinServicio() {
        return sinServicio;
    }
    public void setSinServicio(boolean sinServicio) {
        this.sinServicio = sinServicio;
    }

    /**
     * Uses only the argument, not the diaSemana field, so a caller wanting this entry's day must
     * pass getDiaSemana(). Numbering starts at Monday: 1 gives "Lunes" and 7 gives "Domingo", as
     * with java.time.DayOfWeek values, not java.util.Calendar, where Sunday is 1. Any value
     * outside 1 to 7, such as 0, matches no case and returns "".
     */
    public String getDiaSemanaString(int dia) {
        String strDia = "";

        switch (dia) {
            case 1:
                strDia = "Lunes";
                break;
            case 2:
                strDia = "Martes";

                break;
            case 3:
                strDia = "Miércoles";

                break;
            case 4:
                strDia = "Jueves";

                break;
            case 5:
                strDia = "Viernes";
                break;
            case 6:
                strDia = "Sábado";
                break;
            case 7:
                strDia = "Domingo";
                break;
        }

        return strDia;
    }
}
