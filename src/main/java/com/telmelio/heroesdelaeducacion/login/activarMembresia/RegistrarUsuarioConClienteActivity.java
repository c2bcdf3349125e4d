/*
 * Registration screen that collects a new user's name, surname, email, password, phone number with
 * a country dial code, gender, birth date and postal code, checks them locally, and submits them
 * together with a card string and a client id taken from the launching Intent. onCreate binds the
 * views, wires every listener, starts the country-code request that fills the dial-code spinner
 * and hides the loading overlay, and checks location permission. The listeners and setCodigoPostal
 * fill shared fields (birth year, formatted date, gender id, the static postal code) that
 * validarInfo reads. Only after validarInfo returns true does the Next button call wsNuevoUsuario,
 * which relies on the postal code and country list being present. On success the email and
 * password are stored in the "inicioSesion" preferences and a dialog leads to LoginActivity.
 */
package com.telmelio.heroesdelaeducacion.login.activarMembresia;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemSpinnerMonedaPaisAdapter;
import com.telmelio.heroesdelaeducacion.dialogs.ElegirCpDialog;
import com.telmelio.heroesdelaeducacion.dialogs.FuncionalidadLimitadaDialog;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.login.LoginActivity;
import com.telmelio.heroesdelaeducacion.models.CodigoPostal;
import com.telmelio.heroesdelaeducacion.models.MonedaPais;
import com.telmelio.heroesdelaeducacion.models.responses.NuevoUsuarioRESPONSE;
import com.telmelio.heroesdelaeducacion.services.ApiClient;
import com.telmelio.heroesdelaeducacion.services.ApiInterface;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Response;

public class RegistrarUsuarioConClienteActivity extends AppCompatActivity {
    /**
     * tv_msj_edad shows both the age message and the gender message, so only one of them can be
     * visible at a time.
     */
    private TextView tv_msj_edad, tVMsjFechaNac;
    private EditText eTNumCel;
    private ImageView iVFemenino, iVMasculino;
    private TextView tVMsjF, tVMsjM;
    private CardView cVGeneroM, cVGeneroF;
    private RelativeLayout btnSiguiente;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private TextView tVFechaNac;
    private LinearLayout linLayFechaNac;
    /**
     * Today's date, read once when the activity object is built; it is the picker's starting date
     * and the reference year for the age check.
     */
    public final Calendar c = Calendar.getInstance();
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    /**
     * Birth year from the date picker; only the year feeds the age check.
     */
    private int anioElegido;
    private ApiInterface apiInterface;
    /**
     * 0 means no gender chosen yet; validarInfo rejects 0.
     */
    private int idGeneroSeleccionado;
    /**
     * Birth date as year-month-day with zero padding, sent to the service; stays empty until a
     * date is picked.
     */
    private String fechaSeleccionadaConFormato;
    private Spinner spnPaises;
    /**
     * Null until the country-code request answers 200; the spinner position indexes into it to get
     * the phone code.
     */
    private List<MonedaPais> listMonedaPais;
    private ItemSpinnerMonedaPaisAdapter itemSpinnerMonedaPaisAdapter;
    private View viewLoading;
    private EditText eTNombre, eTApellidoPaterno;
    private EditText eTCorreo;
    private TextView tVCorreoInvalido;
    private EditText eTContrasenia;
    private ImageView iVMostrarContrasenia;
    private ApiMetodos apiMetodos;
    /**
     * Static, so the view reference is shared by every instance of this activity.
     */
    private static TextView tVCodigoPostal;
    private LinearLayout linLayCodigoPostal;
    /**
     * Static and shared across instances; onCreate resets it to null and setCodigoPostal fills it.
     * Submission requires it to be non-null.
     */
    private static CodigoPostal codigoPostal;
    private CheckBox cBTerminosYCondiciones;
    private TextView tVTerminosYCondiciones;
    /**
     * Card string and client id from the Intent extras, passed unchanged to the registration
     * request and kept across recreation by the instance-state methods.
     */
    private String Tarjeta;
    private int Cliente_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_usuario_con_cliente);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        apiMetodos = new ApiMetodos(this);
        viewLoading = findViewById(R.id.viewLoading);
        tVCodigoPostal = findViewById(R.id.tVCodigoPostal);
        linLayCodigoPostal = findViewById(R.id.linLayCodigoPostal);
        tv_msj_edad = findViewById(R.id.tv_msj_edad);
        tVMsjFechaNac = findViewById(R.id.tv_msj_fecha_nac);
        eTNumCel = findViewById(R.id.eTNumCel);
        iVFemenino = findViewById(R.id.iVFemenino);
        iVMasculino = findViewById(R.id.iVMasculino);
        tVMsjF = findViewById(R.id.tVMsjF);
        tVMsjM = findViewById(R.id.tVMsjM);
        cVGeneroM = findViewById(R.id.cVGeneroM);
        cVGeneroF = findViewById(R.id.cVGeneroF);
        tVFechaNac = findViewById(R.id.tVFechaNac);
        linLayFechaNac = findViewById(R.id.linLayFechaNac);
        spnPaises = findViewById(R.id.spn_paises);
        btnSiguiente = findViewById(R.id.btnSiguiente);
        eTNombre = findViewById(R.id.eTNombre);
        eTApellidoPaterno = findViewById(R.id.eTApellidoPaterno);
        tVCorreoInvalido = findViewById(R.id.tVCorreoInvalido);
        tVCorreoInvalido.setVisibility(View.GONE);
        cBTerminosYCondiciones = findViewById(R.id.cBTerminosYCondiciones);
        tVTerminosYCondiciones = findViewById(R.id.tVTerminosYCondiciones);
        // Valor inicial que no pasa la validación de edad hasta elegir una fecha
        anioElegido = 3000;
        // The launching Intent must carry an extras bundle; a missing key falls back to an empty
        // string or 0.
        Tarjeta = getIntent().getExtras().getString("Tarjeta", "");
        Cliente_Id = getIntent().getExtras().getInt("Cliente_Id", 0);
        idGeneroSeleccionado = 0;
        fechaSeleccionadaConFormato = "";
        codigoPostal = null;
        // The overlay stays up until the country-code callback hides it.
        mostrarLoading(true);
        linLayCodigoPostal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the postal-code picker dialog with this activity as its argument, under
                // the fragment tag "4".
                new ElegirCpDialog(RegistrarUsuarioConClienteActivity.this).show(RegistrarUsuarioConClienteActivity.this.getSupportFragmentManager(), "4");
            }
        });
        eTCorreo = findViewById(R.id.eTCorreo);
        eTContrasenia = findViewById(R.id.eTContra);
        iVMostrarContrasenia = findViewById(R.id.iVMostrarContrasenia);
        // Html.fromHtml turns the b tags into bold spans for the two document names.
        tVTerminosYCondiciones.setText(Html.fromHtml("Manifiesto estar conforme y acepto expresamente los <b>Términos y Condiciones</b> y el <b>Aviso de Privacidad</b>."));
        tVTerminosYCondiciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from a string resource and opens in whatever app handles
                // ACTION_VIEW.
                Uri webpage = Uri.parse(getResources().getString(R.string.urlTerminosYCondiciones));
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });

        // Rebuilds a live checklist of the four password rules on every keystroke.
        eTContrasenia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // errores records whether any rule fails; mensaje collects one line per rule,
                // marked ✖ or ✓. For "abc" all four lines are marked ✖.
                boolean errores = false;
                String mensaje = "";

                //Validar que cuente con mínimo 8 caracteres
                if (eTContrasenia.getText().toString().trim().length() < 8) {
                    mensaje = mensaje + "✖Contiene mínimo 8 caracteres";
                    errores = true;
                } else {
                    mensaje = mensaje + "✓Contiene mínimo 8 caracteres";

                }
                //Validar que contengas un número
                boolean contieneNumero = false;
                // Tests each digit 0 through 9 as a substring; one match is enough.
                for (int x = 0; x <= 9; x++) {
                    if (eTContrasenia.getText().toString().contains("" + x)) {
                        contieneNumero = true;
                    }
                }
                if (!contieneNumero) {
                    errores = true;
                    mensaje = mensaje + "\n✖Contiene al menos un número";
                } else {
                    mensaje = mensaje + "\n✓Contiene al menos un número";
                }

                //Validar que contengas una letra may'uscula
                boolean contieneMayuscula = false;
                for (int x = 0; x < eTContrasenia.getText().toString().length(); x++) {
                    // Only ASCII A to Z counts, so an accented capital such as "Ñ" does not
                    // satisfy this rule.
                    if (String.valueOf(eTContrasenia.getText().toString().charAt(x)).matches("[A-Z]")) {
                        contieneMayuscula = true;
                    }
                }
                if (!contieneMayuscula) {
                    errores = true;
                    mensaje = mensaje + "\n✖Contiene al menos una letra mayúscula";
                } else {
                    mensaje = mensaje + "\n✓Contiene al menos una letra mayúscula";
                }

                // The accepted symbols are exactly these 18 characters; other punctuation such as
                // "+" or "=" does not count.
                boolean contieneSimbolo = eTContrasenia.getText().toString().contains("!") || eTContrasenia.getText().toString().contains("@") || eTContrasenia.getText().toString().contains("#") ||
                        eTContrasenia.getText().toString().contains("$") || eTContrasenia.getText().toString().contains("/") || eTContrasenia.getText().toString().contains("^") ||
                        eTContrasenia.getText().toString().contains("&") || eTContrasenia.getText().toString().contains("*") || eTContrasenia.getText().toString().contains("(") ||
                        eTContrasenia.getText().toString().contains(")") || eTContrasenia.getText().toString().contains("-") || eTContrasenia.getText().toString().contains(":") ||
                        eTContrasenia.getText().toString().contains(";") || eTContrasenia.getText().toString().contains(",") || eTContrasenia.getText().toString().contains(".") ||
                        eTContrasenia.getText().toString().contains("?") || eTContrasenia.getText().toString().contains("%") || eTContrasenia.getText().toString().contains("_");
                if (!contieneSimbolo) {
                    errores = true;
                    mensaje = mensaje + "\n✖Contiene al menos un símbolo";
                } else {
                    mensaje = mensaje + "\n✓Contiene al menos un símbolo";
                }

                // The error is cleared only when all four rules pass; otherwise the whole
                // checklist shows as the field's error.
                if (errores) {
                    eTContrasenia.setError(mensaje);
                } else {
                    eTContrasenia.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        linLayFechaNac.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Select day, month, year
                DatePickerDialog dialog = new DatePickerDialog(
                        RegistrarUsuarioConClienteActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        mDateSetListener,
                        anio, mes, dia);
                // A transparent window background lets the Holo picker theme show without the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });

        // Assigned after the click listener above is set, which works because the field is read
        // only when the dialog is built at click time.
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are 0-based, so 1 is added before formatting.
                month = month + 1;
                String dia;
                // Day and month are padded to two digits for the service format: day 5 with picker
                // month 2 gives "1990-03-05", while the label shows "5/3/1990" unpadded.
                if (day < 10) {
                    dia = "0" + day;
                } else {
                    dia = "" + day;
                }
                String mes;
                if (month < 10) {
                    mes = "0" + month;
                } else {
                    mes = "" + month;
                }
                fechaSeleccionadaConFormato = year + "-" + mes + "-" + dia;
                String fecha = day + "/" + month + "/" + year;
                // Storing the year here replaces the 3000 default, which is what lets the age
                // check pass.
                anioElegido = year;
                tVFechaNac.setText(fecha);
            }
        };


        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request so repeated taps cannot send
                // duplicates; the response callback enables it again.
                if (validarInfo()) {
                    btnSiguiente.setEnabled(false);
                    mostrarLoading(true);
                    // The phone is "+" plus the selected country's phone code plus the typed
                    // digits: code 52 and "5512345678" give "+525512345678".
                    wsNuevoUsuario(eTNombre.getText().toString(), eTApellidoPaterno.getText().toString(),
                            eTCorreo.getText().toString(), eTContrasenia.getText().toString(), "+" + listMonedaPais.get(spnPaises.getSelectedItemPosition()).getPhoneCode() + eTNumCel.getText().toString(),
                            idGeneroSeleccionado, fechaSeleccionadaConFormato, Tarjeta, Cliente_Id);

                }

            }
        });

        iVMostrarContrasenia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles masking: if the text is currently shown, mask it and show the inactive
                // icon; any other state, including the field's initial one, switches to shown
                // text.
                if (eTContrasenia.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    eTContrasenia.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iVMostrarContrasenia.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_password_unactive));
                } else {
                    eTContrasenia.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iVMostrarContrasenia.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_password_active));
                }
            }
        });


        // Listeners are wired first, then the country-code request starts, then the location
        // permission check.
        setupGeneros();
        wsGetCodigosPaises();


        pedirPermisosDeGeolocalizacion();


    }

    /**
     * Each card calls seleccionarGenero and then assigns the literal 1 or 2, so the literal, not
     * the resource value set inside seleccionarGenero, is what stays in idGeneroSeleccionado.
     */
    public void setupGeneros() {
        cVGeneroM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarGenero(true);
                idGeneroSeleccionado = 1;
            }
        });
        cVGeneroF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarGenero(false);
                idGeneroSeleccionado = 2;
            }
        });
    }


    /**
     * Runs every check without stopping early, so all failing fields are marked at once, and
     * returns false if any check fails. Only the checkbox error and the age message are cleared at
     * the start; earlier field errors stay until those fields are set again.
     */
    public boolean validarInfo() {
        boolean bandera = true;
        cBTerminosYCondiciones.setError(null);
        tv_msj_edad.setVisibility(View.GONE);
        // Compares years only: with current year Y, any birth year up to Y − 18 passes, even if
        // the birthday in that year is still ahead. The 3000 default fails until a date is picked.
        if (anioElegido > anio - 18) {
            tv_msj_edad.setText("Necesitas tener una edad mayor para registrarte");
            tv_msj_edad.setVisibility(View.VISIBLE);
            bandera = false;


        }
        // Uses the same TextView as the age message, so when both fail the gender text replaces
        // the age text.
        if (idGeneroSeleccionado == 0) {
            tv_msj_edad.setText("Selecciona tu género para registrarte");
            tv_msj_edad.setVisibility(View.VISIBLE);
            bandera = false;


        }

        if (!(cBTerminosYCondiciones.isChecked())) {
            cBTerminosYCondiciones.setError("Necesitas aceptar los términos y condiciones");
            bandera = false;


        }

        if (eTNombre.getText().toString().trim().length() == 0) {
            eTNombre.setError("Ingresa tus datos");
            bandera = false;
        }
        // The surname is checked for exact emptiness, without trimming.
        if (eTApellidoPaterno.getText().toString().equals("")) {
            eTApellidoPaterno.setError("Ingresa tus datos");
            bandera = false;
        }
        if (eTCorreo.getText().toString().trim().length() == 0) {
            eTCorreo.setError("Ingresa tus datos");
            bandera = false;
        }
        // Runs after the trimmed check above; for an empty field it replaces that error text with
        // its own.
        if (eTCorreo.getText().toString().equals("")) {
            eTCorreo.setError("Ingresa los datos");
            bandera = false;
        } else {
            String emailtext = eTCorreo.getText().toString();
            Pattern patronCorreo = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            Matcher mat = patronCorreo.matcher(emailtext);
            if (!mat.find()) {
                eTCorreo.setError("El correo electrónico no es valido");
                bandera = false;
            }
        }
        // After the empty and length checks, each remaining rule calls setError, so the last
        // failing rule's message is the one shown: "abcdefgh" ends showing the symbol message.
        if (eTContrasenia.getText().toString().trim().length() == 0) {
            eTContrasenia.setError("Ingresa tus datos");
            bandera = false;
        } else if (eTContrasenia.getText().toString().trim().length() < 8) {
            //Validar que cuente con mínimo 8 caracteres
            bandera = false;
            eTContrasenia.setError("Debe contener mínimo 8 caracteres");
        } else {
            //Validar que contengas un número
            boolean contieneNumero = false;
            for (int x = 0; x <= 9; x++) {
                if (eTContrasenia.getText().toString().contains("" + x)) {
                    contieneNumero = true;
                }
            }
            if (!contieneNumero) {
                bandera = false;
                eTContrasenia.setError("Debe contener al menos un número");
            }

            //Validar que contengas una letra may'uscula
            boolean contieneMayuscula = false;
            for (int x = 0; x < eTContrasenia.getText().toString().length(); x++) {
                if (String.valueOf(eTContrasenia.getText().toString().charAt(x)).matches("[A-Z]")) {
                    contieneMayuscula = true;
                }
            }
            if (!contieneMayuscula) {
                bandera = false;
                eTContrasenia.setError("Debe contener al menos una letra mayúscula");
            }

            //Validar que contengas un símbolo: "! @ # $ / ^ & * ( ) - _ : ; , . ? %"
            boolean contieneSimbolo = eTContrasenia.getText().toString().contains("!") || eTContrasenia.getText().toString().contains("@") || eTContrasenia.getText().toString().contains("#") ||
                    eTContrasenia.getText().toString().contains("$") || eTContrasenia.getText().toString().contains("/") || eTContrasenia.getText().toString().contains("^") ||
                    eTContrasenia.getText().toString().contains("&") || eTContrasenia.getText().toString().contains("*") || eTContrasenia.getText().toString().contains("(") ||
                    eTContrasenia.getText().toString().contains(")") || eTContrasenia.getText().toString().contains("-") || eTContrasenia.getText().toString().contains(":") ||
                    eTContrasenia.getText().toString().contains(";") || eTContrasenia.getText().toString().contains(",") || eTContrasenia.getText().toString().contains("_") ||
                    eTContrasenia.getText().toString().contains(".") || eTContrasenia.getText().toString().contains("?") || eTContrasenia.getText().toString().contains("%");
            if (!contieneSimbolo) {
                bandera = false;
                eTContrasenia.setError("Debe contener al menos un símbolo");
            }

        }
        // An unpicked date fails silently here; the age message from the 3000 default is what
        // tells the user.
        if (fechaSeleccionadaConFormato.equals("")) {
            bandera = false;
        }

        if (eTNumCel.getText().toString().equals("")) {
            eTNumCel.setError("Ingresa tu teléfono");
            bandera = false;
        }

        // Guards wsNuevoUsuario, which reads the postal code's ids without a null check.
        if (codigoPostal == null) {
            Toast.makeText(RegistrarUsuarioConClienteActivity.this, "Ingresa tu código postal", Toast.LENGTH_LONG).show();
            bandera = false;
        }

        // Guards the click handler's spinner lookup into listMonedaPais.
        if (listMonedaPais == null) {
            Toast.makeText(RegistrarUsuarioConClienteActivity.this, "No se pudo cargar la lista de ladas", Toast.LENGTH_LONG).show();
            bandera = false;
        }

        return bandera;
    }

    /**
     * On 200 the list and spinner adapter are filled; on any other code the list stays null, which
     * makes validarInfo block submission. The overlay is hidden in both cases.
     */
    public void wsGetCodigosPaises() {
        apiMetodos.wsGetCodigosPaises(new ApiMetodos.GetDataMonedaPaisListCallback() {
            @Override
            public void getResponse(Response<List<MonedaPais>> response) {
                if (response.code() == 200) {
                    listMonedaPais = response.body();
                    itemSpinnerMonedaPaisAdapter = new ItemSpinnerMonedaPaisAdapter(listMonedaPais, RegistrarUsuarioConClienteActivity.this);
                    spnPaises.setAdapter(itemSpinnerMonedaPaisAdapter);
                }
                mostrarLoading(false);
            }
        });
    }

    /**
     * The third argument is sent as an empty string, and the postal code, municipality, state and
     * country ids all come from the static codigoPostal, which validarInfo requires to be set.
     */
    public void wsNuevoUsuario(String nombre, String apellidoPaterno, String correo,
                               String password, String numeroCelular, int idGenero, String fechaNac, String tarjeta,
                               int Cliente_Id) {
        apiMetodos.wsNuevoUsuario(nombre, apellidoPaterno, "", correo, password, numeroCelular, idGenero, fechaNac,
                codigoPostal.getId_CodigoPostal(),
                codigoPostal.getMunicipio_Id(),
                codigoPostal.getEstado_Id(),
                codigoPostal.getPais_Id(),
                tarjeta,
                Cliente_Id,
                new ApiMetodos.GetDataNuevoUsuarioRESPONSECallback() {
                    @Override
                    public void getResponse(Response<NuevoUsuarioRESPONSE> response) {
                        if (response.code() == 200) {
                            tVCorreoInvalido.setVisibility(View.GONE);
                            // On success the email and password are written to the private
                            // "inicioSesion" preferences before the completion dialog opens.
                            SharedPreferences shPref = getSharedPreferences("inicioSesion", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = shPref.edit();
                            editor.putString("correoElectronico", eTCorreo.getText().toString());
                            editor.putString("contrasenia", eTContrasenia.getText().toString());
                            editor.apply();
                            editor.commit();
                            showRegistroCompletoDialog();
                        } else {
                            // Fallback text used when the error body cannot be read, is not JSON,
                            // or has no "Error" key; any such exception leaves this text in place.
                            String error = "No hay descripción del error en el servicio.";

                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                error = jsonObject.getString("Error");

                            } catch (Exception e) {
                                e.getStackTrace();

                            }
                            new UnaOpcion001Dialog(RegistrarUsuarioConClienteActivity.this, "Advertencia", error, getResources().getDrawable(R.drawable.ic_advertencia), "Aceptar", null).show(RegistrarUsuarioConClienteActivity.this.getSupportFragmentManager(), "advertencia");
                        }

                        // Runs after either branch, so the overlay is hidden and the button
                        // enabled again whatever the response code.
                        mostrarLoading(false);
                        btnSiguiente.setEnabled(true);
                    }
                });
    }

    public void mostrarLoading(boolean op) {
        if (op) {
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Only checks permissions and requests none: the limited-functionality dialog appears when
     * both fine and coarse location are denied, and nothing happens if either is granted.
     */
    public void pedirPermisosDeGeolocalizacion() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            mostrarDialogFuncionalidadLimitada();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 1000 are looked at, and a grant leads to no action here.
        if (requestCode == 1000) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Se dieron los permisos.

            }
        }
    }

    public void mostrarDialogFuncionalidadLimitada() {
        FuncionalidadLimitadaDialog funcionalidadLimitadaDialog = new FuncionalidadLimitadaDialog(RegistrarUsuarioConClienteActivity.this);
        funcionalidadLimitadaDialog.show(RegistrarUsuarioConClienteActivity.this.getSupportFragmentManager(), "funcionalidadLimitadaDialog");
    }

    /**
     * Continuar opens LoginActivity with iniciarSesion set to false and finishes this activity, so
     * Back does not return to the form.
     */
    public void showRegistroCompletoDialog() {
        new UnaOpcion001Dialog(RegistrarUsuarioConClienteActivity.this, "Registro completo", "Se te ha enviado un correo electrónico para confirmar tus datos", getResources().getDrawable(R.drawable.ic_check), "Continuar", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistrarUsuarioConClienteActivity.this, LoginActivity.class);
                intent.putExtra("iniciarSesion", false);
                startActivity(intent);
                finish();
            }
        }).show(getSupportFragmentManager(), "registroCompleto");
    }

    /**
     * Only the card string and client id are saved; the form fields' values are not.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Tarjeta", Tarjeta);
        outState.putInt("Cliente_Id", Cliente_Id);
    }

    /**
     * Runs after onCreate, so these saved values replace the ones onCreate read from the Intent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Tarjeta = savedInstanceState.getString("Tarjeta");
        Cliente_Id = savedInstanceState.getInt("Cliente_Id");
    }

    /**
     * First resets both icons, labels and cards to the neutral colors, then highlights only the
     * chosen one, so the last selection is the only one shown. The id is parsed from a string
     * resource and would throw if that resource were not an integer.
     */
    public void seleccionarGenero(boolean op) {
        iVMasculino.setColorFilter(getResources().getColor(R.color.colorNegro));
        iVFemenino.setColorFilter(getResources().getColor(R.color.colorNegro));

        tVMsjF.setTextColor(getResources().getColor(R.color.colorNegro));
        tVMsjM.setTextColor(getResources().getColor(R.color.colorNegro));

        cVGeneroM.setCardBackgroundColor(getResources().getColor(R.color.colorBlanco));
        cVGeneroF.setCardBackgroundColor(getResources().getColor(R.color.colorBlanco));

        if (op == true) {//masculino
            idGeneroSeleccionado = Integer.parseInt(getResources().getString(R.string.idGeneroMasculino));
            iVMasculino.setColorFilter(getResources().getColor(R.color.colorVerde));
            tVMsjM.setTextColor(getResources().getColor(R.color.colorVerde));

            cVGeneroM.setCardBackgroundColor(Color.parseColor("#4534C759"));

        } else {
            idGeneroSeleccionado = Integer.parseInt(getResources().getString(R.string.idGeneroFemenino));
            iVFemenino.setColorFilter(getResources().getColor(R.color.colorVerde));
            tVMsjF.setTextColor(getResources().getColor(R.color.colorVerde));
            cVGeneroF.setCardBackgroundColor(Color.parseColor("#4534C759"));

        }

    }

    /**
     * Stores the choice in the static field that validarInfo and wsNuevoUsuario read, and shows
     * the chosen code followed by municipality, state and country separated by " - ".
     */
    public void setCodigoPostal(CodigoPostal codigoPostal, String elegido) {
        RegistrarUsuarioConClienteActivity.codigoPostal = codigoPostal;
        tVCodigoPostal.setText(elegido + " " + codigoPostal.getMunicipio() + " - " + codigoPostal.getEstado() + " - " + codigoPostal.getPais());

    }

}
