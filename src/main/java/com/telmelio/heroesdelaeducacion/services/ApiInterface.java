/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method's annotations give the
 * verb, path and headers, and say whether arguments become query, form, multipart or body data.
 * Its Call type names the model Gson decodes the reply into. When created from ApiClient's
 * Retrofit, paths resolve against that base URL and replies pass through its Gson converter and
 * main-thread callbacks. Most calls send the token as an Authorization header. Login, sign-up,
 * password reset, card validation and the country, state, municipality and postal-code lookups
 * send none.
 */
package com.telmelio.heroesdelaeducacion.services;

import com.telmelio.heroesdelaeducacion.models.AplicarPromocionResponse;
import com.telmelio.heroesdelaeducacion.models.BusquedaAutRESPONSE;
import com.telmelio.heroesdelaeducacion.models.BusquedasRecientesUbicaciones;
import com.telmelio.heroesdelaeducacion.models.CodigoPostal;
import com.telmelio.heroesdelaeducacion.models.CodigoPromocion;
import com.telmelio.heroesdelaeducacion.models.Empresa;
import com.telmelio.heroesdelaeducacion.models.Establecimiento;
import com.telmelio.heroesdelaeducacion.models.Estado;
import com.telmelio.heroesdelaeducacion.models.FavoritoPOST;
import com.telmelio.heroesdelaeducacion.models.Genero;
import com.telmelio.heroesdelaeducacion.models.Giro;
import com.telmelio.heroesdelaeducacion.models.Membresias;
import com.telmelio.heroesdelaeducacion.models.MonedaPais;
import com.telmelio.heroesdelaeducacion.models.Municipio;
import com.telmelio.heroesdelaeducacion.models.NivelUsuario;
import com.telmelio.heroesdelaeducacion.models.ObjetoGetFavoritos;
import com.telmelio.heroesdelaeducacion.models.ObjetoPromocion;
import com.telmelio.heroesdelaeducacion.models.Pais;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.models.responses.CambiarPlanRESPONSE;
import com.telmelio.heroesdelaeducacion.models.responses.FormasPagoRESPONSE;
import com.telmelio.heroesdelaeducacion.models.responses.GetUsuariosAdicionalesResponse;
import com.telmelio.heroesdelaeducacion.models.responses.GetValidaTarjetaRESPONSE;
import com.telmelio.heroesdelaeducacion.models.responses.NuevoUsuarioRESPONSE;
import com.telmelio.heroesdelaeducacion.models.responses.ValidarEmailRESPONSE;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiInterface {


    //LOGIN
    @FormUrlEncoded
    @POST("Login")
    @Headers("Content-Type:application/json")
    Call<Usuario> getLogin(@Field("grant_type") String grantType,
                           @Field("username") String username,
                           @Field("password") String psw,
                           @Field("uuid") String uuid,
                           @Field("Modelo") String Modelo,
                           @Field("Plataforma") String Plataforma,
                           @Field("VersionSO") String VersionSO,
                           @Field("Latitud") double Latitud,
                           @Field("Longitud") double Longitud,
                           @Field("ftoken") String ftoken
    );



    //Nuevo usuario
    @POST("/api/App/NuevoUsuario")
    @Headers("Content-Type:application/json")
    Call<NuevoUsuarioRESPONSE> nuevoUsuario(@Body RequestBody nuevoUsuarioRequestBody);



    //REFRESH TOKEN
    @FormUrlEncoded
    @POST("Login")
    @Headers("Content-Type:application/json")
    Call<Usuario> refreshToken(@Field("grant_type") String grantType,
                               @Field("client_id") String client_id,
                               @Field("refresh_token") String refreshToken
    );


    //OBTENER TIPOS DE PLAN
    @POST("/api/App/TiposPlan")
    @Headers("Content-Type:application/json")
    Call<List<Membresias>> tiposPlan(@Header("Authorization") String auth

    );



    //SOLICITAR FACTURA
    @POST("/api/App/SolicitaFactura")
    Call<String> solicitaFactura(@Header("Authorization") String auth
    );



    //GET USUARIOS ADICIONALES
    @POST("/api/App/GetUsuariosAdicionales")
    @Headers("Content-Type:application/json")
    Call<GetUsuariosAdicionalesResponse> getUsuariosAdicionales(@Header("Authorization") String auth);


    //OBTENER MUNICIPIOS POR ESTADO
    @GET("/api/App/Municipios")
    @Headers("Content-Type:application/json")
    Call<List<Municipio>> getMunicipios(@Query("Estado_id") int estado_id); //Query es el nombre del parametro en la url //No requiere autorización

    //OBTENER MUNICIPIOS POR UBICACION
    @POST("/api/App/GetMunicipios")
    @Headers("Content-Type:application/json")
    Call<List<Municipio>> getMunicipios(@Header("Authorization") String authorization,
                                        @Body RequestBody requestBody);  //La respuesta es tipo Municipio


    //OBTENER ESTADOS
    @GET("/api/App/Estados")
    @Headers("Content-Type:application/json")
    Call<List<Estado>> getEstados(@Query("Pais_id") int pais_id); //No requiere autorización


    //OBTENER PAISES
    @GET("/api/App/Paises")
    @Headers("Content-Type:application/json")
    Call<List<Pais>> getPaises(); //No requiere autorización


    //OBTENER GENEROS
    @GET("/api/App/Genero")
    @Headers("Content-Type:application/json")
    Call<List<Genero>> getGeneros(@Header("Authorization") String authorization);



    //VALIDAR TARJETA
    @GET("/api/App/GetValidaTarjeta")
    @Headers("Content-Type:application/json")
    Call<GetValidaTarjetaRESPONSE> getValidaTarjeta(@Query("Tarjeta") String tarjeta);


    //REENVIA CODIGO DE ACTIVACION
    @POST("/api/App/ReenviaCodigoActivacion")
    @Headers("Content-Type:application/json")
    Call<String> ReenviaCodigoActivacion(@Header("Authorization") String auth);


    //AGREGAR UBICACION
    @POST("/api/App/AddUbicacion")
    @Headers("Content-Type:application/json")
    Call<String> addUbicacion(@Header("Authorization") String auth,
                              @Body RequestBody requestBody
    );

    //ELMINAR UBICACION
    @POST("/api/App/EliminaUbicacion")
    @Headers("Content-Type:application/json")
    Call<String> eliminaUbicacion(@Header("Authorization") String auth,
                                  @Body RequestBody requestBody
    );


    //BORRAR USUARIO ADICIONAL
    @POST("/api/App/DelUsuarioAdicional")
    @Headers("Content-Type:application/json")
    Call<String> eliminarUsuarioAdicional(@Header("Authorization") String auth,
                                          @Body RequestBody requestBody
    );


    //ACTUALIZAR PERFIL
    @Multipart
    @POST("/api/App/EditUser")
    Call<String> editarUsuario(@Header("Authorization") String auth,
                               @Part MultipartBody.Part file,
                               @Part("Nombre") RequestBody nombre,
                               @Part("APaterno") RequestBody apa,
                               @Part("AMaterno") RequestBody ama,
                               @Part("Email") RequestBody email,
                               @Part("Genero_id") RequestBody genero,
                               @Part("FechaNacimiento") RequestBody fnac,
                               @Part("Telefono") RequestBody telefono,
                               @Part("FiscalRFC") RequestBody FiscalRFC,
                               @Part("FiscalCalle") RequestBody FiscalCalle,
                               @Part("FiscalNumeroExterior") RequestBody FiscalNumeroExterior,
                               @Part("FiscalNumeroInterior") RequestBody FiscalNumeroInterior,
                               @Part("FiscalCodigoPostal_Id") RequestBody FiscalCodigoPostal_Id,
                               @Part("FiscalMunicipio_Id") RequestBody FiscalMunicipio_Id,
                               @Part("FiscalEstado_Id") RequestBody FiscalEstado_Id,
                               @Part("FiscalPais_Id") RequestBody FiscalPais_Id,
                               @Part("FiscalNombre") RequestBody FiscalNombre,
                               @Part("CodigoPostal_Id") RequestBody CodigoPostal_Id,
                               @Part("Municipio_Id") RequestBody Municipio_Id,
                               @Part("Estado_Id") RequestBody Estado_Id,
                               @Part("Pais_Id") RequestBody Pais_Id
    );


    //AGREGAR USUARIO ADICIONAL
    @POST("/api/App/AddUsuarioAdicional")
    @Headers("Content-Type:application/json")
    Call<String> addUsuarioAdicional(@Header("Authorization") String auth,
                                     @Body RequestBody requestBody
    );


    //OBTENER FAVORITOS
    @POST("/api/App/GetFavoritos")
    @Headers("Content-Type:application/json")
    Call<List<ObjetoGetFavoritos>> getFavoritos(@Header("Authorization") String auth,
                                                @Body RequestBody requestBody);


    /**
     * Has no leading slash, so the path is appended to the base URL's own path. With a root base
     * URL it reaches the same place as the /api/App paths, but the two would differ if the base
     * URL gained a path segment.
     */
    @POST("api/App/FavoritoAct")
    @Headers("Content-Type:application/json")
    Call<FavoritoPOST> getFavoritoPost(@Header("Authorization") String auth,
                                       @Body RequestBody requestBody);


    /**
     * Has no body parameter, so Retrofit sends an empty POST body labelled with the JSON
     * Content-Type header; only the token accompanies it.
     */
    @POST("/api/App/GetEmpresas")
    @Headers("Content-Type:application/json")
    Call<List<Empresa>> getEmpresas(@Header("Authorization") String auth);


    /**
     * Gson expects a JSON array for a List result. Any other shape fails conversion, and the call
     * ends in failure.
     */
    @POST("/api/App/GetUbicaciones")
    @Headers("Content-Type:application/json")
    Call<List<BusquedasRecientesUbicaciones>> getUbicaciones(@Header("Authorization") String auth);


    //RECOMENDAR EMPRESA
    @POST("/api/App/RecomendarEmpresa")
    @Headers("Content-Type:application/json")
    Call<String> recomendarEmpresa(@Header("Authorization") String auth,
                                   @Body RequestBody requestBody
    );


    /**
     * Decodes into the same Usuario model as getLogin. Keys the profile reply lacks leave those
     * fields at their defaults.
     */
    @POST("/api/App/GetPerfil")
    @Headers("Content-Type:application/json")
    Call<Usuario> getPerfil(@Header("Authorization") String authorizacion);


    /**
     * Bodyless POST returning a single NivelUsuario object; only the Authorization header
     * accompanies it.
     */
    @POST("/api/App/GetHistorial")
    @Headers("Content-Type:application/json")
    Call<NivelUsuario> getHistorial(@Header("Authorization") String auth);


    @POST("/api/App/ActivarFormaPago")
    @Headers("Content-Type:application/json")
    Call<FormasPagoRESPONSE> activarFormaPago(@Header("Authorization") String auth, @Body RequestBody requestBody);


    /**
     * Shares FormasPagoRESPONSE with ActivarFormaPago, EliminarFormaPago, FormasPago and
     * ReanudarPausarSuscripcion, so a field added there is seen by all five.
     */
    @POST("/api/App/AgregarFormaPago")
    @Headers("Content-Type:application/json")
    Call<FormasPagoRESPONSE> agregarFormaPago(@Header("Authorization") String auth, @Body RequestBody requestBody);


    //No le mandamos parametros
    @POST("/api/App/FormasPago")
    @Headers("Content-Type:application/json")
    Call<FormasPagoRESPONSE> formasPago(@Header("Authorization") String auth);


    /**
     * Returns FormasPagoRESPONSE like formasPago just above, but this call also sends a
     * caller-built JSON body.
     */
    @POST("/api/App/EliminarFormaPago")
    @Headers("Content-Type:application/json")
    Call<FormasPagoRESPONSE> eliminarFormaPago(@Header("Authorization") String auth, @Body RequestBody requestBody);



    //OBTENER DATOS DE BUSQUEDA DEL USUARIO
    @GET("/api/App/BusquedaUsuario")
    @Headers("Content-Type:application/json")
    Call<List<BusquedaAutRESPONSE>> getBusquedaUsuario(@Header("Authorization") String auth);

    /**
     * Retrofit URL-encodes termino into the query string and drops it when null. A GET has no
     * body, so the Content-Type entry goes out as a plain request header.
     */
    @GET("/api/App/BusquedaAut")
    @Headers("Content-Type:application/json")
    Call<List<BusquedaAutRESPONSE>> busquedaAut(@Header("Authorization") String auth, @Query("termino") String termino);



    //AGREGAR DATOS DE BUSQUEDA DEL USUARIO
    @POST("/api/App/BusquedaUsuario")
    @Headers("Content-Type:application/json")
    Call<String> busquedaUsuario(@Header("Authorization") String auth,
                                 @Body RequestBody requestBody
    );

    //ELIMINAR DATOS DE BUSQUEDA DEL USUARIO
    @HTTP(method = "DELETE", path = "/api/App/BusquedaUsuario", hasBody = true)
    @Headers("Content-Type:application/json")
    Call<String> busquedaUsuarioDEL(@Header("Authorization") String auth,
                                     @Body RequestBody requestBody
    );


    /**
     * The reply decodes into a CodigoPromocion object, so the server must answer with a JSON
     * object rather than a string or array.
     */
    @POST("/api/App/GeneraCupon")
    @Headers("Content-Type:application/json")
    Call<CodigoPromocion> getCodigoPromocion(@Header("Authorization") String auth,
                                             @Body RequestBody requestBody
    );



    /**
     * The String result is still decoded by the Gson converter, not taken as raw text.
     */
    @POST("/api/App/PromocionVista")
    @Headers("Content-Type:application/json")
    Call<String> postPromocionVista(@Header("Authorization") String auth,
                                    @Body RequestBody requestBody
    );


    /**
     * Bodyless POST returning a list of MonedaPais; an empty JSON array gives an empty list.
     */
    @POST("/api/App/GetCodigosPaises")
    @Headers("Content-Type:application/json")
    Call<List<MonedaPais>> getCodigosPaises(@Header("Authorization") String auth
    );


    /**
     * The body is a caller-built JSON RequestBody, and the reply decodes into
     * AplicarPromocionResponse.
     */
    @POST("/api/App/AplicarPromocion")
    @Headers("Content-Type:application/json")
    Call<AplicarPromocionResponse> aplicarPromocion(@Header("Authorization") String auth, @Body RequestBody requestBody);


    /**
     * Takes the same request shape as AplicarPromocion, but the reply is read as a String through
     * Gson.
     */
    @POST("/api/App/EvaluaPromocion")
    @Headers("Content-Type:application/json")
    Call<String> evaluarPromocion(@Header("Authorization") String auth, @Body RequestBody requestBody);


    //NOTIFICACIONES
    @POST("/api/App/Notificaciones")
    Call<String> notificaciones(@Header("Authorization") String auth,
                                @Body RequestBody requestBody
    );



    //OBTENER LA PROMOCION
    @POST("/api/App/GetPromocion")
    @Headers("Content-Type:application/json")
    Call<Promociones> getPromocion(@Header("Authorization") String auth,
                                        @Query("id") int idPromocion,
                                        @Query("id_PromocionesSucursal") int idPromocionesSucursal,
                                        @Query("latitud") String latitud,
                                        @Query("longitud") String longitud

    );


    //OBTENER LAS PROMOCIONES NO APLICADAS
    @GET("/api/App/PromocionNoAplicada")
    @Headers("Content-Type:application/json")
    Call<List<Promociones>> promocionNoAplicada(@Header("Authorization") String auth);


    /**
     * Uses a relative path like FavoritoAct and returns one ObjetoPromocion object, not a list.
     */
    @POST("api/App/GetPromociones")
    @Headers("Content-Type:application/json")
    Call<ObjetoPromocion> getPromociones(@Header("Authorization") String auth, @Body RequestBody requestBody);


    //CAMBIAR CONTRASEÑA

    @POST("/api/App/CambioPassword")
    @Headers("Content-Type:application/json")
    Call<String> cambiarContrasenia(@Header("Authorization") String auth, @Body RequestBody requestBody);


    /**
     * The reply keys codRet, msj and omensaje map onto CambiarPlanRESPONSE.
     */
    @POST("/api/App/CambiarPlan")
    @Headers("Content-Type:application/json")
    Call<CambiarPlanRESPONSE> cambiarPlan(@Header("Authorization") String auth, @Body RequestBody requestBody);



    /**
     * The String reply is decoded through Gson, like the other Call<String> methods.
     */
    @POST("/api/App/ReenviaInvitacion")
    @Headers("Content-Type:application/json")
    Call<String> reenviaInvitacion(@Header("Authorization") String auth, @Body RequestBody requestBody);


    /**
     * Uses a relative path and returns one Establecimiento object per call.
     */
    @POST("api/App/GetEstablecimiento")
    @Headers("Content-Type:application/json")
    Call<Establecimiento> getEstablecimiento(@Header("Authorization") String auth, @Body RequestBody requestBody);


    @Multipart
    @POST("api/App/AddIncidente")
    Call<String> addIncidente(
            @Header("Authorization") String authorization,
            @Part MultipartBody.Part imagen,
            @Part("TelefonoContacto") RequestBody telefonoContacto,
            @Part("Mensaje") RequestBody mensaje,
            @Part("Asunto") RequestBody asunto,
            @Part("CodigoPromocion") RequestBody codigoPromocion,
            @Part("PromocionSucursal_Id") RequestBody PromocionSucursalId,
            @Part("Promocion_Id") RequestBody PromocionId
            );


    /**
     * Uses a relative path and returns the list of Giro entries, with only the token as input.
     */
    @POST("api/App/GirosSubgiros")
    @Headers("Content-Type:application/json")
    Call<List<Giro>> getGirosYSubgiros(@Header("Authorization") String authorization);


    /**
     * Posts to ValidaEmail. The reply's Exito must be a JSON number to fit ValidarEmailRESPONSE.
     */
    @POST("/api/App/ValidaEmail")
    @Headers("Content-Type:application/json")
    Call<ValidarEmailRESPONSE> activarCuenta(@Header("Authorization") String authorization, @Body RequestBody requestBody);


    /**
     * Retrofit handles ResponseBody itself and bypasses Gson, so the caller gets the raw reply
     * buffered in memory and parses it. As with every call here, a non-2xx status leaves body()
     * null and puts the content in errorBody().
     */
    @Headers("Content-Type:application/json")
    @POST("/api/App/FormasPagoTrans")
    Call<ResponseBody> metodoDePagoTrans(@Header("Authorization") String authorization, @Body RequestBody requestBody);


    /**
     * Bodyless POST. Its FormasPagoRESPONSE type has the statusConektaOrden and planPausado fields
     * besides the order fields.
     */
    @POST("/api/App/ReanudarPausarSuscripcion")
    @Headers("Content-Type:application/json")
    Call<FormasPagoRESPONSE> reanudarPausarSuscripcion(@Header("Authorization") String authorization);


    /**
     * Uses a relative path, unlike most endpoints here; the body is a caller-built JSON
     * RequestBody.
     */
    @POST("api/App/AsignarUsuarioEmpresa")
    @Headers("Content-Type:application/json")
    Call<String> asignarUsuarioEmpresa(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * Has no Authorization parameter, so this call needs no token.
     */
    @POST("/api/App/RestablecerPass")
    @Headers("Content-Type:application/json")
    Call<String> restablecerPass(@Body RequestBody requestBody);


    /**
     * Sends no token. The postal code goes into the query string as text, which keeps any leading
     * zeros, and a null code drops the parameter.
     */
    @GET("/api/App/CodigosPostales")
    @Headers("Content-Type:application/json")
    Call<List<CodigoPostal>> getCodigosPostales(@Query("CodigoPostal") String codigoPostal);


}
