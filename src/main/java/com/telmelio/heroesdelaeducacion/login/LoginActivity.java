/*
 * Login screen. On first run it sends the user to MenuNuevoUsuarioRegistroActivity instead.
 * Otherwise it offers login by email and password, and login by Facebook, which sends the Graph
 * email and id through the same wsIniciarSesion. When started without extras, it first tries an
 * automatic refresh-token login using the email and token saved in "inicioSesion". Every
 * successful login goes through guardarDatosDelUsuario. That method stores the profile in
 * "usuario" and the email and refresh token in "inicioSesion", then opens ActivarCuentaActivity,
 * CambiarContraseniaActivity or MainActivity depending on the account's activo and
 * temporary-password flags.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.FuncionalidadLimitadaDialog;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.configuracion.CambiarContraseniaActivity;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private ApiMetodos apiMetodos;

    private EditText eTContrasenia;
    private EditText eTCorreo;
    private TextView tVOlvideMiContra;
    private TextView tVRegistrarme;
    private Button btnIngresar;
    private LoginButton btnIngresarFB;
    private ImageView iVMostrarContrasenia;

    private CallbackManager callbackManager;

    private View viewLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is true, so a fresh install with no stored flag always goes to the first-run
        // menu, which sets the flag to false; the return skips setup on an activity that is
        // finishing and has no layout.
        if (getSharedPreferences("primeraVezIniciaApp", Context.MODE_PRIVATE).getBoolean("isPrimeraVez", true)) {
            startActivity(new Intent(this, MenuNuevoUsuarioRegistroActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        // The SDK is set up and the callback manager created before the LoginButton callback is
        // registered and before onActivityResult forwards results to it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        viewLoading = findViewById(R.id.viewLoading);
        // The overlay stays up while setearCredenciales decides whether to log in automatically;
        // each branch there either hides it or keeps it up for the refresh request.
        mostrarLoading(true);

        apiMetodos = new ApiMetodos(this);

        //Instancio los Button, TextView, Edit Text
        btnIngresar = findViewById(R.id.btnIngresarLoginFra);
        tVOlvideMiContra = findViewById(R.id.tVOlvideMiContraLoginFra);
        tVRegistrarme = findViewById(R.id.tVRegistrarmeLoginFra);
        btnIngresarFB = findViewById(R.id.btnIngresarFBLoginFra);
        eTContrasenia = findViewById(R.id.eTContraLoginFra);
        eTCorreo = findViewById(R.id.eTCorreoLoginFra);
        iVMostrarContrasenia = findViewById(R.id.iVMostrarContraseniaLoginAct);

        //Facebook-----------------------------------------------------------------------------------------------------
        btnIngresarFB.setReadPermissions(Arrays.asList("public_profile", "email"));
        btnIngresarFB.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // The Facebook email and user id are used as the username and password
                            // for the password-grant login; if the email field is absent,
                            // getString throws and the exception is only printed, so the screen
                            // does not change.
                            wsIniciarSesion(object.getString("email"), object.getString("id"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
                Bundle parametros = new Bundle();
                // Limits the Graph reply to id and email, the two fields read in onCompleted.
                parametros.putString("fields","id,email");
                request.setParameters(parametros);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        //-------------------------------------------------------------------------------------------------------------

        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is sent as typed, so spaces around the
                // password are kept.
                wsIniciarSesion(eTCorreo.getText().toString().trim(), eTContrasenia.getText().toString());
            }
        });

        tVRegistrarme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTengoTarjetaActivity();
            }
        });

        tVOlvideMiContra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToRecuperarCuentaFragment();
            }
        });

        iVMostrarContrasenia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Mostrar u ocultar la contraseña---------------------------------------------------------------------------
                if (eTContrasenia.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()){
                    eTContrasenia.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iVMostrarContrasenia.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_password_unactive));
                } else {
                    eTContrasenia.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iVMostrarContrasenia.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_password_active));
                }
                //------------------------------------------------------------------------------------------------------------
            }
        });

        // Runs last, after all views and apiMetodos have been created.
        setearCredenciales();
    }

    public void setearCredenciales() {

        SharedPreferences prefs = getSharedPreferences("inicioSesion", Context.MODE_PRIVATE);
        // Pre-fills the email last saved by guardarDatosDelUsuario, or an empty string if there is
        // none.
        eTCorreo.setText(prefs.getString("correoElectronico", ""));

        // Any extras at all skip the automatic refresh-token login below; the extras only decide
        // whether the warning dialog appears.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            /*Si se manda este booleano en false, no se inicia sesión ---------------------*/
            if (!bundle.getBoolean("iniciarSesion", true)) {
                mostrarLoading(false);
            } else {
                /*para cuando el token caduca*/
                if (bundle.getBoolean("tokenCaducado", true)) {

                    mostrarLoading(false);

                    UnaOpcion001Dialog dialogUnaOpcion = new UnaOpcion001Dialog(
                            LoginActivity.this,
                            "Advertencia",
                            "Inicie sesión nuevamente",
                            getResources().getDrawable(R.drawable.ic_advertencia),
                            "Aceptar", null);
                    dialogUnaOpcion.show(getSupportFragmentManager(), "dialog");
                } else {
                    mostrarLoading(false);
                }
            }
        } else {
            // The automatic login needs both a saved email and a saved refresh token; if either is
            // empty, the user gets the form and the location permission check.
            if (!prefs.getString("correoElectronico", "").equals("") &&
                    !prefs.getString("refreshToken", "").equals("")) {
                // The overlay stays visible until this refresh-token request answers.
                apiMetodos.wsLoginRefreshToken(
                        "refresh_token",
                        prefs.getString("correoElectronico", ""),
                        prefs.getString("refreshToken", ""),
                        new ApiMetodos.GetDataUsuarioCallback() {
                            @Override
                            public void getResponse(Response<Usuario> response) {
                                // Any non-200 reply, such as a rejected refresh token, shows a
                                // generic warning and leaves the user on the form; the saved email
                                // and token are not cleared.
                                if (response.code() != 200) {
                                    mostrarLoading(false);
                                    UnaOpcion001Dialog dialogUnaOpcion = new UnaOpcion001Dialog(
                                            LoginActivity.this,
                                            "Advertencia",
                                            "Inicie sesión nuevamente",
                                            getResources().getDrawable(R.drawable.ic_advertencia),
                                            "Aceptar", null);
                                    dialogUnaOpcion.show(getSupportFragmentManager(), "advertencia");
                                } else {
                                    Usuario usuario = response.body();
                                    // Saves the refresh result under the same email the request
                                    // used.
                                    guardarDatosDelUsuario(usuario, prefs.getString("correoElectronico", ""));
                                }
                            }
                        });
            } else {

                mostrarLoading(false);
                // The location permission check runs only on this path, where there are no saved
                // credentials.
                pedirPermisosDeGeolocalizacion();
            }
        }
    }

    /**
     * Shows the overlay, sends the credentials with device details, and on 200 stores the password
     * and hands the user to guardarDatosDelUsuario; otherwise it shows the server's error in a
     * dialog.
     */
    private void wsIniciarSesion(String correo, String contrasenia){
        mostrarLoading(true);

        // Besides the credentials, it sends ANDROID_ID, a readable device name, the platform, the
        // OS release, a fixed 0,0 location and the current Firebase token.
        apiMetodos.wsLogin(
                "password",
                correo,
                contrasenia,
                Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID),
                getDeviceName(),
                "Android",
                Build.VERSION.RELEASE,
                new LatLng(0,0),
                FirebaseInstanceId.getInstance().getToken(),
                new ApiMetodos.GetDataUsuarioCallback() {
                    @Override
                    public void getResponse(Response<Usuario> response) {
                        if (response.code()!=200) {
                            mostrarLoading(false);
                            String mensaje = "";

                            try {
                                // Reads error_description from a JSON error body; a missing body,
                                // text that is not JSON or a missing key all fall back to the
                                // fixed message below.
                                mensaje = new JSONObject(response.errorBody().string()).getString("error_description");
                            } catch (Exception e) {
                                e.getStackTrace();
                                mensaje = "No hay descripción del error en el servicio.";
                            }

                            UnaOpcion001Dialog dialogUnaOpcion = new UnaOpcion001Dialog(
                                    LoginActivity.this,
                                    "Advertencia",
                                    mensaje,
                                    getResources().getDrawable(R.drawable.ic_advertencia),
                                    "Aceptar", null);
                            dialogUnaOpcion.show(getSupportFragmentManager(), "advertencia");

                        } else {
                            Usuario usuario = response.body();
                            // commit stores the password synchronously before
                            // guardarDatosDelUsuario navigates away.
                            getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit().putString("contrasenia", contrasenia).commit();
                            guardarDatosDelUsuario(usuario, correo);
                        }
                    }
                });
    }

    //FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the Facebook callback manager; without this, the LoginButton's
        // onSuccess would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK FACEBOOK

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "acme" with model "X1" gives "Acme X1", and
        // model "acme X1" gives "Acme X1", but model "Acme X1" gives "Acme Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Pone en mayúscula la primera letra de cada palabra
    private static String capitalize(String s) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] caracteres = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        // Starts true so the first letter is uppercased, and becomes true again after each
        // whitespace. A character that is not a letter keeps the flag set, so "4g phone" becomes
        // "4G Phone"; all other characters are kept as given.
        boolean siguienteEnMayuscula = true;
        for (char c : caracteres) {
            if (siguienteEnMayuscula && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                siguienteEnMayuscula = false;
            } else {
                if (Character.isWhitespace(c)) {
                    siguienteEnMayuscula = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public void goToRecuperarCuentaFragment() {
        Intent intent = new Intent(this, RecuperarCuentaActivity.class);
        startActivity(intent);
        // Login is finished, so back from the recovery screen does not return to this instance.
        finish();
    }

    /**
     * Stores the user's data in "usuario", then the email and refresh token in "inicioSesion", and
     * chooses the next screen from the account's flags.
     */
    public void guardarDatosDelUsuario(Usuario usuario, String correo) {
        SharedPreferences.Editor prefs = getSharedPreferences("usuario", Context.MODE_PRIVATE).edit();

        prefs.putString("nombre", usuario.getNombre());
        prefs.putString("apellidoPaterno", usuario.getApellidoPaterno());
        prefs.putString("apellidoMaterno", usuario.getApellidoMaterno());
        prefs.putString("accessToken", usuario.getAccessToken());
        prefs.putString("refreshToken", usuario.getRefreshToken());
        prefs.putString("fechaUltimoAcceso", usuario.getFechaUltimoAcceso());
        prefs.putBoolean("usuarioInvitado", usuario.isUsuarioInvitado());
        prefs.putString("codigoReferencia", usuario.getCodigoDeReferencia());
        // parseInt throws if idGenero is null or not numeric, and nothing from this method would
        // then be saved.
        prefs.putInt("idGenero", Integer.parseInt(usuario.getIdGenero()));
        prefs.putString("fechaNacimiento", usuario.getFechaNacimiento());
        prefs.putBoolean("activo", usuario.isActivo());
        prefs.putBoolean("isContraseniaTemporal", usuario.isPasswordTemporal());
        prefs.putString("telefono", usuario.getTelefono());
        prefs.putBoolean("notificacionesPush", usuario.isNotificacionesPush());

        // The location is stored as "0", matching the 0,0 sent at login.
        prefs.putString("latitud", "0");
        prefs.putString("longitud", "0");

        // commit makes the profile write synchronous, so it is on disk before the navigation
        // below.
        prefs.apply();
        prefs.commit();

        SharedPreferences.Editor prefInicioSesion = getSharedPreferences("inicioSesion", Context.MODE_PRIVATE).edit();

        prefInicioSesion.putString("correoElectronico", correo);
        // This refresh token, together with the email, is what setearCredenciales reads for the
        // next automatic login.
        prefInicioSesion.putString("refreshToken", usuario.getRefreshToken());

        prefInicioSesion.apply();
        prefInicioSesion.commit();

        // An inactive account goes to activation whatever its password flag; an active one goes to
        // the password change only when its password is temporary, otherwise to MainActivity.
        if (usuario.isActivo()) {
            if (usuario.isPasswordTemporal()) {
                goToCambiarContraseniaActivity();
            } else {
                goToMainActivity();
            }
        } else {
            goToActivarCuenta();
        }
    }

    public void goToCambiarContraseniaActivity() {
        Intent intent = new Intent(this, CambiarContraseniaActivity.class);
        startActivity(intent);
        finish();
    }

    public void goToMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void goToActivarCuenta(){
        // This is the only route here that hides the overlay before leaving.
        mostrarLoading(false);
        Intent intent = new Intent(this, ActivarCuentaActivity.class);
        startActivity(intent);
        finish();
    }

    public void goToTengoTarjetaActivity() {
        Intent intent = new Intent(this, TarjetaActivity.class);
        // Login is not finished, so back from TarjetaActivity returns here.
        startActivity(intent);
    }

    public void mostrarLoading(boolean mostrar) {
        if (mostrar)
            viewLoading.setVisibility(View.VISIBLE);
        else
            viewLoading.setVisibility(View.GONE);
    }

    public void  pedirPermisosDeGeolocalizacion() {

        // The dialog appears only when neither fine nor coarse location is granted; no permission
        // is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            mostrarDialogFuncionalidadLimitada();
        }

    }

    public void mostrarDialogFuncionalidadLimitada(){
        FuncionalidadLimitadaDialog funcionalidadLimitadaDialog = new FuncionalidadLimitadaDialog(LoginActivity.this);
        funcionalidadLimitadaDialog.show(getSupportFragmentManager(), "funcionalidadLimitadaDialog");
    }

    @Override
    public void onBackPressed() {
        // El botón atrás no hace nada en esta pantalla
    }
}
