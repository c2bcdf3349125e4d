/*
 * Wraps the app's backend calls behind one object bound to an Activity. Each ws method builds a
 * request, enqueues it asynchronously through the Retrofit-generated ApiInterface, and hands the
 * result to a one-method callback interface declared just above it. A request is either a JSON
 * string wrapped as an application/json body, a multipart form, or plain arguments. Most calls
 * read "accessToken" from the "usuario" SharedPreferences at call time and send it as a "Bearer "
 * header. wsLogin and wsLoginRefreshToken are the two methods that write that token, so
 * authenticated calls only carry a token after one of them has succeeded. Every onFailure body is
 * empty, so a transport failure produces no callback at all. Status codes are handled in only a
 * few places: four methods open the login screen on 401, and the four location lookups unwrap the
 * body only on 200.
 */
package com.telmelio.heroesdelaeducacion.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;
import com.telmelio.heroesdelaeducacion.models.AplicarPromocionResponse;
import com.telmelio.heroesdelaeducacion.models.BusquedaAutRESPONSE;
import com.telmelio.heroesdelaeducacion.models.BusquedasRecientesUbicaciones;
import com.telmelio.heroesdelaeducacion.models.CodigoPostal;
import com.telmelio.heroesdelaeducacion.models.CodigoPromocion;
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

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance is tied to one Activity, which it uses for preferences, dialogs and navigation;
 * the ws methods can be called in any order, except that authenticated ones depend on a token
 * already stored.
 */
public class ApiMetodos {

    /**
     * Used as the Context for SharedPreferences and as the host for the alert dialog, where it is
     * cast to FragmentActivity. It is also the starting point of the login Intent and the Activity
     * that goToLoginTokenExpired finishes.
     */
    private Activity activity;
    /**
     * Proxy created from ApiClient's Retrofit instance. wsPromocionVista, wsGetEstablecimiento,
     * wsRestablecerPass, wsAddIncidente and wsAddUsuarioAdicional replace it with a freshly
     * created proxy before sending, and every later call on this object then uses that
     * replacement.
     */
    private ApiInterface apiInterface;
    /**
     * Handle on the "usuario" preferences file, which holds "accessToken", the location strings
     * "latitud" and "longitud", and profile fields. Several methods reopen this same file by name
     * instead of using this handle, so both always see the same values.
     */
    private SharedPreferences sharedPUsuario;

    /**
     * Prepares the API proxy and the preferences handle so any ws method can be called right after
     * construction; no request is sent here.
     */
    public ApiMetodos(Activity activity) {
        this.activity = activity;

        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        sharedPUsuario = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);
    }

    /**
     * Shared by every call whose reply is typed as String. It receives the whole Response, not
     * just the body, so callers can check code() and pass error replies to showErrorMessage.
     */
    public interface GetDataStringCallback {
        void getResponse(Response<String> response);
    }

    /**
     * Receives the raw Response from wsGetPromociones, including non-2xx replies; nothing is
     * unwrapped or checked before it is called.
     */
    public interface GetDataObjetoPromocionCallback {
        void getResponse(Response<ObjetoPromocion> response);
    }
    /**
     * Sends {"push": activo}, for example {"push":true}. On a 401 the caller's callback runs first
     * and goToLoginTokenExpired runs after it, so the callback still executes against a live
     * Activity.
     */
    public void wsNotificaciones(boolean activo, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            // A JSONException from put is caught and printed, leaving body at its initial value;
            // the request is still built and sent with whatever body holds.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("push", activo);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This media type has no space after the semicolon, unlike the other JSON calls; OkHttp
        // parses both forms to the same type and charset.
        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json;charset=utf-8"),
                body
        );

        // The token is read from preferences at the moment of the call, so a value saved by a
        // recent login or refresh is used without rebuilding this object.
        Call<String> call = apiInterface.notificaciones(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
                if(response.code() == 401)
                    goToLoginTokenExpired();
            }

            // Transport or conversion failures end here and getDataCallback is not called, so a
            // screen waiting on this call gets no signal in that case.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
    /**
     * Builds one page of a filtered search. The body carries the text, the page number, the
     * coordinates as JSON numbers, both category ids and the newest-first flag.
     */
    public void wsGetPromociones(String busqueda, int paginaActual, LatLng ubicacion, int idGiro, int idSubgiro, boolean loMasNuevo, GetDataObjetoPromocionCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Nombre", busqueda);
            jsonBody.put("PaginaActual", paginaActual);
            // ubicacion is dereferenced inside the try, so a null location raises a
            // NullPointerException that the catch absorbs, and the call goes out without a filled
            // body. A null busqueda makes org.json drop the "Nombre" key instead of sending null.
            jsonBody.put("Latitud", ubicacion.latitude);
            jsonBody.put("Longitud", ubicacion.longitude);
            jsonBody.put("Giro_Id", idGiro);
            jsonBody.put("Subgiro_Id", idSubgiro);
            // When idGiro is 1 the flag is forced to true whatever loMasNuevo says. With idGiro 1
            // and loMasNuevo false, LoMasNuevo is sent as true; with idGiro 3 and loMasNuevo
            // false, it is sent as false.
            jsonBody.put("LoMasNuevo", idGiro == 1 ? true : loMasNuevo);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        // The Response is forwarded unchanged, and a 401 here does not trigger
        // goToLoginTokenExpired, so expired-token handling is left to the caller.
        Call<ObjetoPromocion> call = apiInterface.getPromociones(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<ObjetoPromocion>() {
            @Override
            public void onResponse(Call<ObjetoPromocion> call, Response<ObjetoPromocion> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<ObjetoPromocion> call, Throwable t) {

            }
        });
    }

    public interface GetDataMonedaPaisListCallback {
        void getResponse(Response<List<MonedaPais>> response);
    }
    /**
     * Sends only the bearer header and forwards the List<MonedaPais> Response as is. A non-200
     * Response reaches the callback too, with a null body().
     */
    public void wsGetCodigosPaises(GetDataMonedaPaisListCallback getDataCallback) {
        Call<List<MonedaPais>> call = apiInterface.getCodigosPaises(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<List<MonedaPais>>() {
            @Override
            public void onResponse(Call<List<MonedaPais>> call, Response<List<MonedaPais>> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<List<MonedaPais>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the same three keys as wsAddUbicacion (Ubicacion, Latitud, Longitud) to a different
     * ApiInterface method. The body has no id, only the text and the coordinates as JSON numbers.
     */
    public void wsEliminaUbicacion(String ubicacion, LatLng latLng, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Ubicacion", ubicacion);
            jsonBody.put("Latitud", latLng.latitude);
            jsonBody.put("Longitud", latLng.longitude);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.eliminaUbicacion(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    public interface GetDataGetValidaTarjetaRESPONSECallback {
        void getResponse(Response<GetValidaTarjetaRESPONSE> response);
    }
    /**
     * Sent without any bearer header, so it can be called before a token is stored. The card
     * number is passed straight to getValidaTarjeta as its only argument, not inside a JSON body.
     */
    public void wsGetValidaTarjeta(String no_tarjeta, GetDataGetValidaTarjetaRESPONSECallback getDataCallback) {

        Call<GetValidaTarjetaRESPONSE> call = apiInterface.getValidaTarjeta(no_tarjeta);
        call.enqueue(new Callback<GetValidaTarjetaRESPONSE>() {
            @Override
            public void onResponse(Call<GetValidaTarjetaRESPONSE> call, Response<GetValidaTarjetaRESPONSE> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<GetValidaTarjetaRESPONSE> call, Throwable t) {

            }
        });
    }

    /**
     * Sends no body, only the bearer header, so the server can only learn which account is meant
     * from the stored token.
     */
    public void wsReenviaCodigoActivacion(GetDataStringCallback getDataCallback) {
        Call<String> call = apiInterface.ReenviaCodigoActivacion(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    public interface GetDataGeneroList {
        void getResponse(Response<List<Genero>> response);
    }
    /**
     * Fetches the List<Genero> with the bearer header and forwards the raw Response, including
     * error codes.
     */
    public void wsGenero(GetDataGeneroList getDataCallback) {
        Call<List<Genero>> call = apiInterface.getGeneros(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<List<Genero>>() {
            @Override
            public void onResponse(Call<List<Genero>> call, Response<List<Genero>> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<List<Genero>> call, Throwable t) {

            }
        });
    }

    /**
     * Reused by both wsBusquedaUsuario() and wsBusquedaAut, so one handler can process either list
     * of BusquedaAutRESPONSE.
     */
    public interface GetDataBusquedaAutRESPONSEList {
        void getResponse(Response<List<BusquedaAutRESPONSE>> response);
    }
    /**
     * The no-argument overload only reads the list. wsBusquedaUsuario(String) below is the one
     * that posts a new search term and gets a String reply.
     */
    public void wsBusquedaUsuario(GetDataBusquedaAutRESPONSEList getDataCallback){
        Call<List<BusquedaAutRESPONSE>> call = apiInterface.getBusquedaUsuario(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<List<BusquedaAutRESPONSE>>() {
            @Override
            public void onResponse(Call<List<BusquedaAutRESPONSE>> call, Response<List<BusquedaAutRESPONSE>> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<List<BusquedaAutRESPONSE>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the id as a JSON number; for id_busqueda 42 the body is {"Id_BusquedaUsuario":42}.
     */
    public void wsBusquedaUsuarioDEL(int id_busqueda, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Id_BusquedaUsuario", id_busqueda);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.getStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.busquedaUsuarioDEL(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Posts {"Busqueda": busqueda}. A null busqueda makes org.json drop the key, giving an empty
     * object.
     */
    public void wsBusquedaUsuario(String busqueda, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Busqueda", busqueda);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.busquedaUsuario(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    /**
     * The search text goes to apiInterface.busquedaAut as its own argument next to the token, not
     * inside a JSON body like the other search calls.
     */
    public void wsBusquedaAut(String text, GetDataBusquedaAutRESPONSEList getDataCallback){
        Call<List<BusquedaAutRESPONSE>> call = apiInterface.busquedaAut(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")), text);
        call.enqueue(new Callback<List<BusquedaAutRESPONSE>>() {
            @Override
            public void onResponse(Call<List<BusquedaAutRESPONSE>> call, Response<List<BusquedaAutRESPONSE>> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<List<BusquedaAutRESPONSE>> call, Throwable t) {

            }
        });
    }

    public interface GetDataBusquedasRecientesUbicacionesList {
        void getResponse(Response<List<BusquedasRecientesUbicaciones>> response);
    }
    /**
     * Reads the stored list of locations with the bearer header and forwards the Response
     * untouched.
     */
    public void wsGetUbicaciones(GetDataBusquedasRecientesUbicacionesList getDataCallback) {
        Call<List<BusquedasRecientesUbicaciones>> call = apiInterface.getUbicaciones(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<List<BusquedasRecientesUbicaciones>>() {
            @Override
            public void onResponse(Call<List<BusquedasRecientesUbicaciones>> call, Response<List<BusquedasRecientesUbicaciones>> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<List<BusquedasRecientesUbicaciones>> call, Throwable t) {

            }
        });
    }

    /**
     * Counterpart of wsEliminaUbicacion with the same body shape. A null latLng throws inside the
     * try and is caught, and the call is still sent.
     */
    public void wsAddUbicacion(String ubicacion, LatLng latLng, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Ubicacion", ubicacion);
            jsonBody.put("Latitud", latLng.latitude);
            jsonBody.put("Longitud", latLng.longitude);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.addUbicacion(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Shared by wsLoginRefreshToken, wsLogin and wsGetPerfil, since all three reply with a
     * Usuario.
     */
    public interface GetDataUsuarioCallback {
        void getResponse(Response<Usuario> response);
    }
    /**
     * Sends no bearer header; the grant type, client id and refresh token go to
     * apiInterface.refreshToken as separate arguments. The method stores the new tokens before the
     * caller hears about the result.
     */
    public void wsLoginRefreshToken(String grantType, String clientId, String refreshToken, GetDataUsuarioCallback getDataCallback) {
        Call<Usuario> call = apiInterface.refreshToken(grantType, clientId, refreshToken);
        call.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                // On 200 both tokens change: refreshToken goes into "inicioSesion" and accessToken
                // into "usuario". Both are written before getDataCallback runs, so the callback
                // and any call it starts already send the new access token. Other codes leave the
                // stored tokens untouched.
                if(response.code() == 200) {
                    SharedPreferences.Editor sharedPreferencesEditor = activity.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit();
                    sharedPreferencesEditor.putString("refreshToken", response.body().getRefreshToken());
                    sharedPreferencesEditor.apply();
                    // commit after apply makes this thread wait until the edit is written before
                    // the access token is saved and the callback runs.
                    sharedPreferencesEditor.commit();

                    SharedPreferences.Editor sharedPUsuarioEditor = sharedPUsuario.edit();
                    sharedPUsuarioEditor.putString("accessToken", response.body().getAccessToken());
                    sharedPUsuarioEditor.apply();
                    sharedPUsuarioEditor.commit();
                }
                // The callback receives every Response, including non-200 ones where nothing was
                // stored, so it must check code() itself.
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {

            }
        });
    }
    /**
     * latLng.latitude is read outside any try, so a null latLng throws before the request is
     * built. Device data, coordinates and ftoken are passed as separate arguments alongside the
     * credentials.
     */
    public void wsLogin(String grantType, String userName, String password, String uuid, String modelo, String plataforma, String versionSO, LatLng latLng, String ftoken, GetDataUsuarioCallback getDataCallback) {
        Call<Usuario> call = apiInterface.getLogin(grantType, userName, password, uuid, modelo, plataforma, versionSO, latLng.latitude, latLng.longitude, ftoken);
        call.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                // Same token storage as wsLoginRefreshToken, with the same keys and files.
                // Renaming "accessToken" or "refreshToken" means changing both methods and every
                // reader of those keys.
                if(response.code() == 200) {
                    SharedPreferences.Editor sharedPreferencesEditor = activity.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit();
                    sharedPreferencesEditor.putString("refreshToken", response.body().getRefreshToken());
                    sharedPreferencesEditor.apply();
                    sharedPreferencesEditor.commit();

                    SharedPreferences.Editor sharedPUsuarioEditor = sharedPUsuario.edit();
                    sharedPUsuarioEditor.putString("accessToken", response.body().getAccessToken());
                    sharedPUsuarioEditor.apply();
                    sharedPUsuarioEditor.commit();
                }
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {

            }
        });
    }

    public interface GetDataValidarEmailRESPONSECallback {
        void getResponse(Response<ValidarEmailRESPONSE> response);
    }
    /**
     * Sends {"CodigoRegistro": codigo_registro} with the bearer header, so the code is checked
     * under the token saved by an earlier login.
     */
    public void wsValidaEmail(String codigo_registro, GetDataValidarEmailRESPONSECallback getDataCallback){
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("CodigoRegistro", codigo_registro);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<ValidarEmailRESPONSE> call = apiInterface.activarCuenta(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<ValidarEmailRESPONSE>() {
            @Override
            public void onResponse(Call<ValidarEmailRESPONSE> call, Response<ValidarEmailRESPONSE> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<ValidarEmailRESPONSE> call, Throwable t) {

            }
        });
    }

    /**
     * Shared by five payment methods (list, pause/resume, add, activate, delete), so one handler
     * can refresh a payment screen from any of them.
     */
    public interface GetDataFormasPagoRESPONSECallback {
        void getResponse(Response<FormasPagoRESPONSE> response);
    }
    /**
     * Sends only the bearer header and forwards the FormasPagoRESPONSE Response, whatever its
     * code.
     */
    public void wsFormasPago(GetDataFormasPagoRESPONSECallback getDataCallback){
        Call<FormasPagoRESPONSE> call = apiInterface.formasPago(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<FormasPagoRESPONSE>() {
            @Override
            public void onResponse(Call<FormasPagoRESPONSE> call, Response<FormasPagoRESPONSE> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<FormasPagoRESPONSE> call, Throwable t) {

            }
        });
    }

    /**
     * Sends no body; the request carries only the bearer header and the reply is typed like the
     * payment-method list.
     */
    public void wsReanudarPausarSuscripcion(GetDataFormasPagoRESPONSECallback getDataCallback){
        Call<FormasPagoRESPONSE> call = apiInterface.reanudarPausarSuscripcion(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<FormasPagoRESPONSE>() {
            @Override
            public void onResponse(Call<FormasPagoRESPONSE> call, Response<FormasPagoRESPONSE> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<FormasPagoRESPONSE> call, Throwable t) {

            }
        });
    }

    /**
     * Sends eight fields with their parameter names as keys. Here tarjetaUltimo is sent exactly as
     * given and the type goes under "strTipoPago", whereas wsFormasPagoTrans masks the digits and
     * uses "TipoPago".
     */
    public void wsAgregarFormaPago(String strToken, String strPhone, String Name, String tarjetaUltimo, String vencimiento, String referencia, int tipoTarjeta, String strTipoPago, GetDataFormasPagoRESPONSECallback getDataCallback){
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("strToken", strToken);
            jsonBody.put("strPhone", strPhone);
            jsonBody.put("Name", Name);
            jsonBody.put("tarjetaUltimo",  tarjetaUltimo);
            jsonBody.put("vencimiento", vencimiento);
            jsonBody.put("referencia", referencia);
            jsonBody.put("tipoTarjeta", tipoTarjeta);
            jsonBody.put("strTipoPago", strTipoPago);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<FormasPagoRESPONSE> call = apiInterface.agregarFormaPago(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody
        );
        call.enqueue(new Callback<FormasPagoRESPONSE>() {
            @Override
            public void onResponse(Call<FormasPagoRESPONSE> call, Response<FormasPagoRESPONSE> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<FormasPagoRESPONSE> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the id as a number under "idMetodopagos"; for 7 the body is {"idMetodopagos":7}.
     * wsEliminarFormaPago builds the identical body, so only the ApiInterface method tells the two
     * requests apart.
     */
    public void wsActivarFormaPago(int idMetodo_Pagos, GetDataFormasPagoRESPONSECallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("idMetodopagos", idMetodo_Pagos);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<FormasPagoRESPONSE> call = apiInterface.activarFormaPago(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<FormasPagoRESPONSE>() {
            @Override
            public void onResponse(Call<FormasPagoRESPONSE> call, Response<FormasPagoRESPONSE> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<FormasPagoRESPONSE> call, Throwable t) {

            }
        });
    }

    /**
     * The body is the same as in wsActivarFormaPago; the request differs only by calling
     * eliminarFormaPago.
     */
    public void wsEliminarFormaPago(int idMetodo_Pago, GetDataFormasPagoRESPONSECallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("idMetodopagos", idMetodo_Pago);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<FormasPagoRESPONSE> call = apiInterface.eliminarFormaPago(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<FormasPagoRESPONSE>() {
            @Override
            public void onResponse(Call<FormasPagoRESPONSE> call, Response<FormasPagoRESPONSE> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<FormasPagoRESPONSE> call, Throwable t) {

            }
        });
    }

    /**
     * Sends {"id_TarjetaUsuario": id}. The key keeps a lowercase "id_" prefix, which the
     * server-side name must match exactly.
     */
    public void wsDelUsuarioAdicional(int id_TarjetaUsuario, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id_TarjetaUsuario", id_TarjetaUsuario);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.eliminarUsuarioAdicional(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the current and new passwords together in one JSON body. The String reply carries the
     * outcome, and an error body can be displayed through showErrorMessage with the matching key.
     */
    public void wsCambioPassword(String passActual, String passNuevo, GetDataStringCallback getDataCallback){
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("passwordActual", passActual);
            jsonBody.put("passwordNuevo", passNuevo);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.cambiarContrasenia(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Gives the caller an unparsed OkHttp ResponseBody, which can be read only once, for example
     * with string().
     */
    public interface GetDataResponseBodyCallback {
        void getResponse(Response<ResponseBody> response);
    }
    /**
     * Ten fields are sent, including the plan id and the auto-charge flag, and the unparsed reply
     * goes to GetDataResponseBodyCallback.
     */
    public void wsFormasPagoTrans(String strToken, String strPhone, String Name, int tipoTransPlanId,
                                  String tarjetaUltimo, String vencimiento, String referencia,
                                  int tipoTarjeta, boolean cargoAutomatico, String strTipoPago, GetDataResponseBodyCallback getDataCallback){
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("strToken", strToken);
            jsonBody.put("strPhone", strPhone);
            jsonBody.put("Name", Name);
            jsonBody.put("tipoTransPlanId", tipoTransPlanId);
            // The stored digits get a fixed mask prefix: tarjetaUltimo "1234" is sent as
            // "*****1234".
            jsonBody.put("tarjetaUltimo", "*****"+tarjetaUltimo);
            jsonBody.put("vencimiento", vencimiento);
            jsonBody.put("referencia", referencia);
            jsonBody.put("tipoTarjeta", tipoTarjeta);
            jsonBody.put("cargoAutomatico", cargoAutomatico);
            // The key here is "TipoPago", while wsAgregarFormaPago sends the same kind of value
            // under "strTipoPago".
            jsonBody.put("TipoPago", strTipoPago);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<ResponseBody> call = apiInterface.metodoDePagoTrans(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody
        );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    public interface GetDataNuevoUsuarioRESPONSECallback {
        void getResponse(Response<NuevoUsuarioRESPONSE> response);
    }
    /**
     * Sent without a bearer header, since apiInterface.nuevoUsuario takes only the body. All ids
     * go as JSON numbers and FechaNacimiento as the string the caller formatted.
     */
    public void wsNuevoUsuario(String Nombre, String APaterno, String AMaterno, String Email,
                               String Password, String Telefono, int Genero_Id, String FechaNacimiento,
                               int CodigoPostal_Id, int Municipio_Id, int Estado_Id, int Pais_Id,
                               String Tarjeta, int Cliente_Id, GetDataNuevoUsuarioRESPONSECallback getDataCallback){
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Nombre", Nombre);
            jsonBody.put("APaterno", APaterno);
            jsonBody.put("AMaterno", AMaterno);
            jsonBody.put("Email", Email);
            jsonBody.put("Password", Password);
            jsonBody.put("Telefono", Telefono);
            jsonBody.put("Genero_Id", Genero_Id);
            jsonBody.put("FechaNacimiento", FechaNacimiento);
            jsonBody.put("CodigoPostal_Id", CodigoPostal_Id);
            jsonBody.put("Municipio_Id", Municipio_Id);
            jsonBody.put("Estado_Id", Estado_Id);
            jsonBody.put("Pais_Id", Pais_Id);
            // Tarjeta and Cliente_Id are added only when a non-empty card string is given, so
            // Cliente_Id is ignored without a card. A null Tarjeta throws inside the try and is
            // caught.
            if(!Tarjeta.equals("")) {
                jsonBody.put("Tarjeta", Tarjeta);
                jsonBody.put("Cliente_Id", Cliente_Id);
            }
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<NuevoUsuarioRESPONSE> call = apiInterface.nuevoUsuario(
                requestBody
        );
        call.enqueue(new Callback<NuevoUsuarioRESPONSE>() {
            @Override
            public void onResponse(Call<NuevoUsuarioRESPONSE> call, Response<NuevoUsuarioRESPONSE> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<NuevoUsuarioRESPONSE> call, Throwable t) {

            }
        });
    }

    public interface GetDataCambiarPlanRESPONSECallback {
        void getResponse(Response<CambiarPlanRESPONSE> response);
    }
    /**
     * Sends {"idTipoPlanCambio": id} and forwards the CambiarPlanRESPONSE Response unchanged.
     */
    public void wsCambiarPlan(int idTipoPlanCambio, GetDataCambiarPlanRESPONSECallback getDataCallback){
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("idTipoPlanCambio", idTipoPlanCambio);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<CambiarPlanRESPONSE> call = apiInterface.cambiarPlan(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody
        );
        call.enqueue(new Callback<CambiarPlanRESPONSE>() {
            @Override
            public void onResponse(Call<CambiarPlanRESPONSE> call, Response<CambiarPlanRESPONSE> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<CambiarPlanRESPONSE> call, Throwable t) {

            }
        });
    }

    public interface GetDataMembresiasListCallback {
        void getResponse(Response<List<Membresias>> response);
    }
    /**
     * Fetches the List<Membresias> with the bearer header; nothing is cached here, so each call
     * makes a new request.
     */
    public void wsTiposPlan(GetDataMembresiasListCallback getDataCallback){
        Call<List<Membresias>> call = apiInterface.tiposPlan(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<List<Membresias>>() {
            @Override
            public void onResponse(Call<List<Membresias>> call, Response<List<Membresias>> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<List<Membresias>> call, Throwable t) {

            }
        });
    }

    public interface GetDataNivelUsuarioCallback {
        void getResponse(Response<NivelUsuario> response);
    }
    /**
     * Replies with a NivelUsuario object rather than a list, and forwards the Response whatever
     * its code.
     */
    public void wsGetHistorial(GetDataNivelUsuarioCallback getDataCallback){
        Call<NivelUsuario> call = apiInterface.getHistorial(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<NivelUsuario>() {
            @Override
            public void onResponse(Call<NivelUsuario> call, Response<NivelUsuario> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<NivelUsuario> call, Throwable t) {

            }
        });
    }

    public interface GetDataGetUsuariosAdicionalesResponseCallback {
        void getResponse(Response<GetUsuariosAdicionalesResponse> response);
    }
    /**
     * Fetches the account's extra users as a single GetUsuariosAdicionalesResponse object; items
     * are removed with wsDelUsuarioAdicional and added with wsAddUsuarioAdicional.
     */
    public void wsGetUsuariosAdicionales(GetDataGetUsuariosAdicionalesResponseCallback getDataCallback){
        Call<GetUsuariosAdicionalesResponse> call = apiInterface.getUsuariosAdicionales(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<GetUsuariosAdicionalesResponse>() {
            @Override
            public void onResponse(Call<GetUsuariosAdicionalesResponse> call, Response<GetUsuariosAdicionalesResponse> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<GetUsuariosAdicionalesResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Parameters map to keys with mixed casing: "EmpresaRecomendada", "Contacto", "telefono",
     * "email". These strings must match the server exactly and do not follow the parameter names.
     */
    public void wsRecomendarEmpresa(String empresaRecomendada, String contactoRecomendada, String telefonoRecomendada, String correoRecomendada, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("EmpresaRecomendada", empresaRecomendada);
            jsonBody.put("Contacto", contactoRecomendada);
            jsonBody.put("telefono", telefonoRecomendada);
            jsonBody.put("email", correoRecomendada);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.recomendarEmpresa(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the rating, the id of the applied promotion and a comment, which is blanked for the
     * top rating.
     */
    public void wsEvaluaPromocion(int calificacion, int id_PromocionAplicada, String comentario, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Calificacion", calificacion);
            jsonBody.put("Id_PromocionAplicada", id_PromocionAplicada);
            // A rating of 5 always sends an empty comment. calificacion 3 with "late" sends
            // "late"; calificacion 5 with "great" sends "".
            if(calificacion!=5)
                jsonBody.put("Comentarios", comentario);
            else
                jsonBody.put("Comentarios", "");
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.evaluarPromocion(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    public interface GetDataCodigoPromocionCallback {
        void getResponse(Response<CodigoPromocion> response);
    }
    /**
     * Requests a code for one promotion at one branch. The coordinates are taken from preferences,
     * not from a parameter, so they reflect the last location saved elsewhere in the app.
     */
    public void wsGeneraCupon(int Promocion_Id, int Establecimiento_Id, int PromocionesSucursal_Id, GetDataCodigoPromocionCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Promocion_Id", Promocion_Id);
            jsonBody.put("Establecimiento_Id", Establecimiento_Id);
            jsonBody.put("PromocionesSucursal_Id", PromocionesSucursal_Id);
            // Coordinates are read as strings from "latitud" and "longitud", with a default of "0"
            // when nothing was saved. They are sent as JSON strings such as "19.43", unlike
            // wsGetPromociones, which sends doubles.
            jsonBody.put("Latitud", sharedPUsuario.getString("latitud","0"));
            jsonBody.put("Longitud", sharedPUsuario.getString("longitud","0"));
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<CodigoPromocion> call = apiInterface.getCodigoPromocion(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<CodigoPromocion>() {
            @Override
            public void onResponse(Call<CodigoPromocion> call, Response<CodigoPromocion> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<CodigoPromocion> call, Throwable t) {

            }
        });
    }

    /**
     * Takes no callback. The reply and any failure are both ignored, so callers get no
     * confirmation that the view was recorded.
     */
    public void wsPromocionVista(int Promocion_Id) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Promocion_Id", Promocion_Id);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );
        // Replaces the shared apiInterface field before use; later calls on this object go through
        // this new proxy.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        Call<String> call = apiInterface.postPromocionVista(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * The four location callbacks below receive the unwrapped list only, not the Response, and are
     * called only on 200.
     */
    public interface GetDataPaisesCallback {
        void getPaises(List<Pais> paisList);
    }
    public interface GetDataEstadosCallback {
        void getEstados(List<Estado> estadoList);
    }
    public interface GetDataMunicipiosCallback {
        void getMunicipios(List<Municipio> municipioList);
    }
    public interface GetDataCodigosPostalesCallback {
        void getCodigosPostales(List<CodigoPostal> codigoPostalList);
    }

    public interface GetDataObjetoGetFavoritosListCallback {
        void getResponse(Response<List<ObjetoGetFavoritos>> response);
    }
    /**
     * Sends the stored location strings with lowercase keys "latitud" and "longitud", while other
     * bodies in this class capitalise them.
     */
    public void wsGetFavoritos(GetDataObjetoGetFavoritosListCallback getDataCallback) {

        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("latitud", sharedPUsuario.getString("latitud","0"));
            jsonBody.put("longitud", sharedPUsuario.getString("longitud","0"));
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<List<ObjetoGetFavoritos>> call = apiInterface.getFavoritos(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<List<ObjetoGetFavoritos>>() {
            @Override
            public void onResponse(Call<List<ObjetoGetFavoritos>> call, Response<List<ObjetoGetFavoritos>> response) {
                // On 401 the callback still receives the Response first, then
                // goToLoginTokenExpired opens the login screen and finishes the Activity.
                getDataCallback.getResponse(response);
                if(response.code() == 401)
                    goToLoginTokenExpired();
            }

            @Override
            public void onFailure(Call<List<ObjetoGetFavoritos>> call, Throwable t) {

            }
        });
    }

    public interface GetDataPromocionesCallback {
        void getResponse(Response<Promociones> response);
    }
    /**
     * Passes the promotion id, the branch promotion id and the stored location strings to
     * getPromocion as separate arguments, not as a JSON body.
     */
    public void wsGetPromocion(int id, int idPromocionesSucursal, GetDataPromocionesCallback getDataCallback){
        Call<Promociones> call = apiInterface.getPromocion(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                id,
                idPromocionesSucursal,
                sharedPUsuario.getString("latitud","0"),
                sharedPUsuario.getString("longitud","0"));
        call.enqueue(new Callback<Promociones>() {
            @Override
            public void onResponse(Call<Promociones> call, Response<Promociones> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<Promociones> call, Throwable t) {

            }
        });
    }


    public interface GetDataFavoritoPostCallback {
        void getResponse(Response<FavoritoPOST> response);
    }
    /**
     * Updates a favourite; notificaciones is forced off whenever the favourite itself is turned
     * off.
     */
    public void wsFavoritoAct(int id_Favorito, int Establecimiento_Id, boolean activo, boolean notificaciones, GetDataFavoritoPostCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id_Favorito", id_Favorito);
            jsonBody.put("Establecimiento_Id", Establecimiento_Id);
            jsonBody.put("activo", activo);
            // With activo false, notificaciones is sent as false regardless of the argument. With
            // activo true and notificaciones true, both are true.
            if(!activo)
                jsonBody.put("notificaciones", false);
            else
                jsonBody.put("notificaciones", notificaciones);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<FavoritoPOST> call = apiInterface.getFavoritoPost(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<FavoritoPOST>() {
            @Override
            public void onResponse(Call<FavoritoPOST> call, Response<FavoritoPOST> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<FavoritoPOST> call, Throwable t) {

            }
        });
    }


    public interface GetDataEstablecimientoCallback {
        void getResponse(Response<Establecimiento> response);
    }
    /**
     * Unlike wsGeneraCupon, the coordinates come from the latLng argument and are sent as JSON
     * numbers. A null latLng throws inside the try and is caught.
     */
    public void wsGetEstablecimiento(int id, LatLng latLng, GetDataEstablecimientoCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id", id);
            jsonBody.put("Latitud", latLng.latitude);
            jsonBody.put("Longitud", latLng.longitude);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );
        // Replaces the shared proxy before building this call, so every later call on this object
        // uses the new instance too.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        Call<Establecimiento> call = apiInterface.getEstablecimiento(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<Establecimiento>() {
            @Override
            public void onResponse(Call<Establecimiento> call, Response<Establecimiento> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<Establecimiento> call, Throwable t) {

            }
        });
    }


    public interface GetDataGiroListCallback {
        void getResponse(Response<List<Giro>> response);
    }
    public void wsGirosSubgiros(GetDataGiroListCallback getDataCallback){

        // Reopens the same "usuario" file that sharedPUsuario points to, so the token read here is
        // the same value.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        Call<List<Giro>> call = apiInterface.getGirosYSubgiros(
                "Bearer ".concat(sharedPreferences.getString("accessToken","")));
        call.enqueue(new Callback<List<Giro>>() {
            @Override
            public void onResponse(Call<List<Giro>> call, Response<List<Giro>> response) {
                getDataCallback.getResponse(response);
                // One of the four methods that react to 401 themselves; the caller's callback runs
                // before the Activity is finished.
                if(response.code() == 401)
                    goToLoginTokenExpired();
            }

            @Override
            public void onFailure(Call<List<Giro>> call, Throwable t) {

            }
        });
    }


    /**
     * Sent without a bearer header, because apiInterface.restablecerPass takes only the {"Email":
     * email} body.
     */
    public void wsRestablecerPass(String email, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Email", email);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.restablecerPass(requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    /**
     * Sends a multipart form: one image part plus six text parts. The promotion ids arrive as
     * Strings here, whereas most other methods take them as ints.
     */
    public void wsAddIncidente(File file, String TelefonoContacto, String Mensaje, String Asunto, String CodigoPromocion, String PromocionSucursal_Id, String Promocion_Id, GetDataStringCallback getDataCallback) {

        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);

        MultipartBody.Part bodyFile = null;
        try {
            RequestBody fileRequestBody = RequestBody.create (MediaType.parse("image/*"), file);
            // The file part is named "Ticket" and keeps the file's own name. If file is null the
            // exception is caught and bodyFile stays null when passed on.
            bodyFile = MultipartBody.Part.createFormData("Ticket", file.getName(), fileRequestBody);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // These text parts are created outside any try, so each String argument must be non-null
        // or the method throws before enqueuing.
        RequestBody bodyTelefonoContacto = RequestBody.create(MediaType.parse("text/plain"), TelefonoContacto);
        RequestBody bodyMensaje = RequestBody.create(MediaType.parse("text/plain"), Mensaje);
        RequestBody bodyAsunto = RequestBody.create(MediaType.parse("text/plain"), Asunto);
        RequestBody bodyCodigoPromocion = RequestBody.create(MediaType.parse("text/plain"), CodigoPromocion);
        RequestBody bodyPromocionSucursal_Id = RequestBody.create(MediaType.parse("text/plain"), PromocionSucursal_Id);
        RequestBody bodyPromocion_Id = RequestBody.create(MediaType.parse("text/plain"), Promocion_Id);

        // Replaces the shared proxy before the call, like the other methods that reassign
        // apiInterface.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        Call<String> call = apiInterface.addIncidente(
                "Bearer ".concat(sharedPreferences.getString("accessToken","")),
                bodyFile,
                bodyTelefonoContacto,
                bodyMensaje,
                bodyAsunto,
                bodyCodigoPromocion,
                bodyPromocionSucursal_Id,
                bodyPromocion_Id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the four contact fields of an extra user as JSON. The list can then be reloaded with
     * wsGetUsuariosAdicionales.
     */
    public void wsAddUsuarioAdicional(String Nombre, String APaterno, String Email, String Telefono, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Nombre", Nombre);
            jsonBody.put("APaterno", APaterno);
            jsonBody.put("Email", Email);
            jsonBody.put("Telefono", Telefono);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        // Reassigns the shared proxy; the preferences reopened above are the same "usuario" file
        // held in sharedPUsuario.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.addUsuarioAdicional(
                "Bearer ".concat(sharedPreferences.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Sends only the bearer header; which invoice is requested is not chosen here, only by the
     * token's account.
     */
    public void wsSolicitaFactura(GetDataStringCallback getDataCallback) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);

        Call<String> call = apiInterface.solicitaFactura("Bearer ".concat(sharedPreferences.getString("accessToken","")));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Sends {"Email": email} with the bearer header, reading the token from the reopened "usuario"
     * file.
     */
    public void wsReenviaInvitacion(String email, GetDataStringCallback getDataCallback) {
        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Email", email);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<String> call = apiInterface.reenviaInvitacion(
                "Bearer ".concat(sharedPreferences.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    public interface GetDataAplicarPromocionCallback {
        void getResponse(Response<AplicarPromocionResponse> response);
    }
    /**
     * Records a promotion as applied, converting the displayed saving text into a number first.
     */
    public void wsAplicarPromocion(int Promocion_Id, String Ahorro, int Establecimiento_Id, int PromocionesSucursal_Id, String CodigoPromocion, GetDataAplicarPromocionCallback getDataCallback) {

        String body = "";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Promocion_Id", Promocion_Id);
            // The dollar sign is stripped before parsing: "$125.50" becomes 125.5. Text with a
            // thousands comma, such as "$1,250.00", makes parseDouble throw inside the try, and
            // the call is sent without a filled body.
            jsonBody.put("Ahorro", Double.parseDouble(Ahorro.replace("$","")));
            jsonBody.put("Establecimiento_Id", Establecimiento_Id);
            jsonBody.put("PromocionesSucursal_Id", PromocionesSucursal_Id);
            jsonBody.put("CodigoPromocion", CodigoPromocion);
            body = jsonBody.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);

        RequestBody requestBody = RequestBody.create (
                MediaType.parse("application/json; charset=utf-8"),
                body
        );

        Call<AplicarPromocionResponse> call = apiInterface.aplicarPromocion(
                "Bearer ".concat(sharedPreferences.getString("accessToken","")),
                requestBody);
        call.enqueue(new Callback<AplicarPromocionResponse>() {
            @Override
            public void onResponse(Call<AplicarPromocionResponse> call, Response<AplicarPromocionResponse> response) {
                getDataCallback.getResponse(response);

            }

            @Override
            public void onFailure(Call<AplicarPromocionResponse> call, Throwable t) {

            }
        });
    }

    public interface GetDataPromocionListCallback {
        void getResponse(Response<List<Promociones>> response);
    }
    /**
     * Returns promotions as a List<Promociones> Response; the only input is the bearer token.
     */
    public void wsPromocionNoAplicada(GetDataPromocionListCallback getDataCallback) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);

        Call<List<Promociones>> call = apiInterface.promocionNoAplicada("Bearer ".concat(sharedPreferences.getString("accessToken","")));
        call.enqueue(new Callback<List<Promociones>>() {
            @Override
            public void onResponse(Call<List<Promociones>> call, Response<List<Promociones>> response) {
                getDataCallback.getResponse(response);
            }

            @Override
            public void onFailure(Call<List<Promociones>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the full profile as a multipart form, with the photo as the "Foto" part and every
     * other field as text/plain. On 200 it mirrors selected fields into local preferences.
     */
    public void wsEditUser(String Nombre, String APaterno, String AMaterno, String Email, File Foto, int Genero_Id, String FechaNacimiento, String Telefono, String FiscalRFC, String FiscalCalle, String FiscalNumeroExterior, String FiscalNumeroInterior, int FiscalCodigoPostal_Id, int FiscalMunicipio_Id, int FiscalEstado_Id, int FiscalPais_Id, String FiscalNombre, int CodigoPostal_Id, int Municipio_Id, int Estado_Id, int Pais_Id, GetDataStringCallback getDataCallback) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);

        MultipartBody.Part bodyFile = null;
        try {
            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/*"), Foto);
            // A null Foto throws inside the try and is caught, leaving bodyFile null when it is
            // passed to editarUsuario.
            bodyFile = MultipartBody.Part.createFormData("Foto", Foto.getName(), fileRequestBody);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Created outside any try, so every String argument here must be non-null.
        RequestBody bodyNombre = RequestBody.create(MediaType.parse("text/plain"), Nombre);
        RequestBody bodyAPaterno = RequestBody.create(MediaType.parse("text/plain"), APaterno);
        RequestBody bodyAMaterno = RequestBody.create(MediaType.parse("text/plain"), AMaterno);
        RequestBody bodyEmail = RequestBody.create(MediaType.parse("text/plain"), Email);
        // int fields are sent as decimal text through +"" concatenation; Genero_Id 2 becomes the
        // part "2".
        RequestBody bodyGenero_Id = RequestBody.create(MediaType.parse("text/plain"), Genero_Id+"");
        RequestBody bodyFechaNacimiento = RequestBody.create(MediaType.parse("text/plain"), FechaNacimiento);
        RequestBody bodyTelefono = RequestBody.create(MediaType.parse("text/plain"), Telefono);
        RequestBody bodyFiscalRFC = RequestBody.create(MediaType.parse("text/plain"), FiscalRFC);
        RequestBody bodyFiscalCalle = RequestBody.create(MediaType.parse("text/plain"), FiscalCalle);
        RequestBody bodyFiscalNumeroExterior = RequestBody.create(MediaType.parse("text/plain"), FiscalNumeroExterior);
        RequestBody bodyFiscalNumeroInterior = RequestBody.create(MediaType.parse("text/plain"), FiscalNumeroInterior);
        RequestBody bodyFiscalCodigoPostal_Id = RequestBody.create(MediaType.parse("text/plain"), FiscalCodigoPostal_Id+"");
        RequestBody bodyFiscalMunicipio_Id = RequestBody.create(MediaType.parse("text/plain"), FiscalMunicipio_Id+"");
        RequestBody bodyFiscalEstado_Id = RequestBody.create(MediaType.parse("text/plain"), FiscalEstado_Id+"");
        RequestBody bodyFiscalPais_Id = RequestBody.create(MediaType.parse("text/plain"), FiscalPais_Id+"");
        RequestBody bodyFiscalNombre = RequestBody.create(MediaType.parse("text/plain"), FiscalNombre);
        RequestBody bodyCodigoPostal_Id = RequestBody.create(MediaType.parse("text/plain"), CodigoPostal_Id+"");
        RequestBody bodyMunicipio_Id = RequestBody.create(MediaType.parse("text/plain"), Municipio_Id+"");
        RequestBody bodyEstado_Id = RequestBody.create(MediaType.parse("text/plain"), Estado_Id+"");
        RequestBody bodyPais_Id = RequestBody.create(MediaType.parse("text/plain"), Pais_Id+"");

        Call<String> call = apiInterface.editarUsuario(
                "Bearer ".concat(sharedPreferences.getString("accessToken","")),
                bodyFile,
                bodyNombre,
                bodyAPaterno,
                bodyAMaterno,
                bodyEmail,
                bodyGenero_Id,
                bodyFechaNacimiento,
                bodyTelefono,
                bodyFiscalRFC,
                bodyFiscalCalle,
                bodyFiscalNumeroExterior,
                bodyFiscalNumeroInterior,
                bodyFiscalCodigoPostal_Id,
                bodyFiscalMunicipio_Id,
                bodyFiscalEstado_Id,
                bodyFiscalPais_Id,
                bodyFiscalNombre,
                bodyCodigoPostal_Id,
                bodyMunicipio_Id,
                bodyEstado_Id,
                bodyPais_Id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The callback runs before the local cache is updated, so code inside it that
                // reads these preference keys synchronously still sees the old values.
                getDataCallback.getResponse(response);

                // Only name, surnames, birth date, gender id and phone go to "usuario", and the
                // email goes to "inicioSesion" as "correoElectronico". Fiscal fields, location ids
                // and the photo are not cached.
                if(response.code()==200) {
                    SharedPreferences.Editor sharedPreferencesEditor;
                    sharedPreferencesEditor = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE).edit();
                    sharedPreferencesEditor.putString("nombre", Nombre);
                    sharedPreferencesEditor.putString("apellidoPaterno", APaterno);
                    sharedPreferencesEditor.putString("apellidoMaterno", AMaterno);
                    sharedPreferencesEditor.putString("fechaNacimiento", FechaNacimiento);
                    sharedPreferencesEditor.putInt("idGenero", Genero_Id);
                    sharedPreferencesEditor.putString("telefono", Telefono);
                    sharedPreferencesEditor.apply();
                    sharedPreferencesEditor.commit();

                    sharedPreferencesEditor = activity.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit();
                    sharedPreferencesEditor.putString("correoElectronico", Email);
                    sharedPreferencesEditor.apply();
                    sharedPreferencesEditor.commit();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Sent without a bearer header, as are wsEstados, wsMunicipios and wsCodigosPostales.
     */
    public void wsPaises(GetDataPaisesCallback getDataCallback) {
        Call<List<Pais>> call = apiInterface.getPaises();
        call.enqueue(new Callback<List<Pais>>() {
            @Override
            public void onResponse(Call<List<Pais>> call, Response<List<Pais>> response) {
                // Only a 200 reaches getPaises, with response.body() passed directly. Any other
                // code, and any failure, produces no callback.
                if(response.code()  == 200)
                    getDataCallback.getPaises(response.body());
            }

            @Override
            public void onFailure(Call<List<Pais>> call, Throwable t) {

            }
        });
    }
    /**
     * Fetches the states of country id_pais; the callback gets the bare list only when the code is
     * 200.
     */
    public void wsEstados(int id_pais, GetDataEstadosCallback getDataCallback) {
        Call<List<Estado>> call = apiInterface.getEstados(id_pais);
        call.enqueue(new Callback<List<Estado>>() {
            @Override
            public void onResponse(Call<List<Estado>> call, Response<List<Estado>> response) {
                if(response.code() == 200)
                    getDataCallback.getEstados(response.body());
            }

            @Override
            public void onFailure(Call<List<Estado>> call, Throwable t) {

            }
        });
    }
    /**
     * Fetches the municipalities of state id_estado, following the same 200-only pattern as
     * wsEstados.
     */
    public void wsMunicipios(int id_estado, GetDataMunicipiosCallback getDataCallback) {
        Call<List<Municipio>> call = apiInterface.getMunicipios(id_estado);
        call.enqueue(new Callback<List<Municipio>>() {
            @Override
            public void onResponse(Call<List<Municipio>> call, Response<List<Municipio>> response) {
                if(response.code() == 200)
                    getDataCallback.getMunicipios(response.body());
            }

            @Override
            public void onFailure(Call<List<Municipio>> call, Throwable t) {

            }
        });
    }
    /**
     * codigoPostal is a String here, while the other lookups take int ids, and it is passed
     * through unchanged.
     */
    public void wsCodigosPostales(String codigoPostal, GetDataCodigosPostalesCallback getDataCallback) {
        // As with the other lookups, the callback fires only on 200, and failures or other codes
        // produce no callback.
        Call<List<CodigoPostal>> call = apiInterface.getCodigosPostales(codigoPostal);
        call.enqueue(new Callback<List<CodigoPostal>>() {
            @Override
            public void onResponse(Call<List<CodigoPostal>> call, Response<List<CodigoPostal>> response) {
                if(response.code() == 200)
                    getDataCallback.getCodigosPostales(response.body());
            }

            @Override
            public void onFailure(Call<List<CodigoPostal>> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the profile with the bearer header. On 401 it hands the Response to the caller and
     * then sends the user to the login screen.
     */
    public void wsGetPerfil(GetDataUsuarioCallback getDataCallback){
        Call<Usuario> call = apiInterface.getPerfil(
                "Bearer ".concat(sharedPUsuario.getString("accessToken","")));
        call.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                getDataCallback.getResponse(response);
                if(response.code() == 401)
                    goToLoginTokenExpired();
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {

            }
        });
    }

    /**
     * Turns an error reply into an alert dialog. It reads the JSON error body and shows the value
     * under messageKey, falling back to a fixed Spanish text when that fails.
     */
    public void showErrorMessage(Response<String> response, String messageKey) {
        String errorMessage = "";
        try {
            // errorBody() is null on a successful Response, and string() consumes the body, so a
            // second call on the same Response falls back to the default text. Non-JSON text or a
            // missing messageKey also ends in the catch.
            JSONObject jsonObject = new JSONObject(response.errorBody().string());
            errorMessage = jsonObject.getString(messageKey);
        } catch (Exception ex) {
            errorMessage = "No hay descripción del error en el servicio.";
            ex.getStackTrace();
        }

        // activity must be a FragmentActivity because of this cast; otherwise a ClassCastException
        // is thrown after the message has been built.
        new UnaOpcion001Dialog(activity, "Alerta", errorMessage, activity.getResources().getDrawable(R.drawable.ic_advertencia), "Aceptar", null).show(((FragmentActivity)activity).getSupportFragmentManager(), "mensajeDialog");
    }

    /**
     * Opens LoginActivity and finishes the current Activity. It is called automatically on 401 by
     * wsNotificaciones, wsGetFavoritos, wsGirosSubgiros and wsGetPerfil, and callers can invoke it
     * themselves for other calls.
     */
    public void goToLoginTokenExpired() {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        // The "tokenCaducado" extra lets LoginActivity tell this forced return apart from a normal
        // launch.
        loginIntent.putExtra("tokenCaducado", true);
        activity.startActivity(loginIntent);
        // finish comes after startActivity so the login screen is already requested when the
        // current screen closes.
        activity.finish();
    }
}
