/*
 * Shows and edits the signed-in user's profile: names, email, birth date, gender, phone, photo and
 * an address block. onCreate binds the views, wires the collapsible sections and the
 * Editar/Guardar toggles, and fills the fields from the "usuario" and "inicioSesion"
 * SharedPreferences. A save first runs validacionInfoPersonalContacto, then editarUsuario fetches
 * the profile and hands it to wsEditUser, which sends the edited fields along with the fiscal and
 * address values from that fetched profile. The picked photo (fileFoto), the selected gender
 * (idGeneroSeleccionado) and the birth date (fechaSeleccionadaConFormato) are set by separate
 * handlers and are read only when wsEditUser runs.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ajustes.miInformacion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.customViews.DireccionUsuarioItemLayout;
import com.telmelio.heroesdelaeducacion.dialogs.DosOpciones001Dialog;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ContactanosActivity;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.configuracion.CambiarContraseniaActivity;
import com.telmelio.heroesdelaeducacion.models.Genero;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Response;

public class MiInformacionActivity extends AppCompatActivity {
    /**
     * Request code given to startActivityForResult when the gallery chooser opens.
     */
    private int PICK_IMAGE = 100;
    /**
     * Path of the MediaStore copy of the picked image, set in onActivityResult. It stays null
     * until a photo is picked, and then wsEditUser sends null for the photo.
     */
    private File fileFoto;
    private File fileFinalFoto;
    private View viewLoading;
    private CardView cVGeneroF;
    private CardView cVGeneroM;
    private LinearLayout linLayFoto;
    private LinearLayout linLayFechaNacimiento;
    private ImageView iVCamara;
    private ImageView iVFoto;
    private ImageView iVVolver;
    private ImageView iVEditarContrasenia;
    private ImageView iVAbrirDireccion;
    private ImageView iVAbrirPersonal;
    private ImageView iVAbrirContacto;
    private ImageView iVFemenino;
    private ImageView iVMasculino;
    private ImageView iVFotoDefault;
    private TextView tVMsjF;
    private TextView tVMsjM;
    private TextView tVMsjInformacion;
    private TextView tVMsjCompletaTuInfo;
    private TextView tVMsjContacto;
    private TextView tVMsjPersonal;
    private TextView tVFechaDeNacimiento;
    private TextView tVMsjDireccion;
    private TextView tVEditarGuardarInfoPersonal;
    private TextView tVEditarGuardarInfoContacto;
    private TextView tVNombre;
    private TextView tVApellidoPaterno;
    private TextView tVApellidoMaterno;
    private EditText eTCodigoTelefono;
    private EditText eTNumeroTelefono;
    private EditText eTCorreoElectronico;
    private EditText eTNombre;
    private EditText eTApellidoPaterno;
    private EditText eTApellidoMaterno;
    private LinearLayout linLayNombres;
    /**
     * Built in setupActBtnFechaNac and read by the date row's click listener only when the dialog
     * is opened.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private RadioGroup rGGeneros;
    private List<Genero> listGeneros;
    /**
     * Birth date sent to the server. The date picker sets it as "yyyy-MM-dd"; otherwise it holds
     * the raw "fechaNacimiento" string loaded by setupInformacion.
     */
    private String fechaSeleccionadaConFormato;
    private static final String CERO = "0";
    private static final String BARRA = "/";
    /**
     * c, mes, dia and anio are captured when the activity instance is constructed, so the picker
     * always opens on that day, not on the stored birth date. Calendar.MONTH is 0-based, as
     * DatePickerDialog expects.
     */
    public final Calendar c = Calendar.getInstance();
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    private View viewContacto;
    private View viewPersonal;
    /**
     * Set only by seleccionarGenero, from the gender string resources. The RadioGroup built in
     * wsGetGeneros never writes it, so the cards decide what gender is saved.
     */
    private int idGeneroSeleccionado;
    private LinearLayout linLayViewDireccion;
    private ApiMetodos apiMetodos;
    private DireccionUsuarioItemLayout direccion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_informacion);
        viewLoading = findViewById(R.id.viewLoading);
        apiMetodos = new ApiMetodos(this);
        linLayViewDireccion = findViewById(R.id.linLayViewDireccion);
        tVNombre = findViewById(R.id.tVNombre);
        tVApellidoPaterno = findViewById(R.id.tVApellidoPaterno);
        tVApellidoMaterno = findViewById(R.id.tVApellidoMaterno);
        linLayNombres = findViewById(R.id.linLayNombres);
        iVAbrirDireccion = findViewById(R.id.iVAbrirDireccion);
        iVFotoDefault = findViewById(R.id.iVFotoDefault);
        tVEditarGuardarInfoContacto = findViewById(R.id.tVEditarGuardarInfoContacto);
        eTCodigoTelefono = findViewById(R.id.eTCodigoTelefono);
        eTNumeroTelefono = findViewById(R.id.eTNumeroTelefono);
        iVEditarContrasenia = findViewById(R.id.iVEditarContrasenia);
        tVEditarGuardarInfoPersonal = findViewById(R.id.tVEditarGuardarInfoPersonal);
        cVGeneroF = findViewById(R.id.cVGeneroF);
        cVGeneroM = findViewById(R.id.cVGeneroM);
        tVMsjF = findViewById(R.id.tVMsjF);
        tVMsjM = findViewById(R.id.tVMsjM);
        iVFemenino = findViewById(R.id.iVFemenino);
        iVMasculino = findViewById(R.id.iVMasculino);
        tVMsjContacto = findViewById(R.id.tVMsjContacto);
        iVAbrirContacto = findViewById(R.id.iVAbrirContacto);
        iVAbrirPersonal = findViewById(R.id.iVAbrirPersonal);
        viewPersonal = findViewById(R.id.viewPersonal);
        viewContacto = findViewById(R.id.viewContacto);
        tVFechaDeNacimiento = findViewById(R.id.tVFechaDeNacimiento);
        iVFoto = findViewById(R.id.iVFoto);
        iVCamara = findViewById(R.id.iVCamara);
        linLayFoto = findViewById(R.id.linLayFoto);
        tVMsjPersonal = findViewById(R.id.tVMsjPersonal);
        tVMsjCompletaTuInfo = findViewById(R.id.tVMsjCompletaTuInfo);
        tVMsjInformacion = findViewById(R.id.tVMsjInformacion);
        iVVolver = findViewById(R.id.iVVolver);
        linLayFechaNacimiento = findViewById(R.id.linLayFechaNacimiento);
        rGGeneros = findViewById(R.id.rGGeneros);
        eTNombre = findViewById(R.id.eTNombre);
        eTApellidoPaterno = findViewById(R.id.eTApellidoPaterno);
        eTApellidoMaterno = findViewById(R.id.eTApellidoMaterno);
        eTCorreoElectronico = findViewById(R.id.eTCorreoElectronico);
        tVMsjDireccion = findViewById(R.id.tVMsjDireccion);

        // Android calls a touch listener only on an enabled view, so this dialog appears only
        // while habilitarDeshabilitarInfoPersonal has enabled linLayNombres. Returning false
        // leaves the event to the view's normal handling.
        linLayNombres.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showContactarACallCenterDialog();
                return false;
            }
        });

        // The header text and its chevron each toggle the contact section with identical code, so
        // a change to one listener has to be copied to the other. The same applies to the address
        // and personal pairs below.
        tVMsjContacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewContacto.getVisibility() == View.GONE) {
                    viewContacto.setVisibility(View.VISIBLE);
                    iVAbrirContacto.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
                } else {
                    viewContacto.setVisibility(View.GONE);
                    iVAbrirContacto.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right));
                }
            }
        });

        iVAbrirContacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewContacto.getVisibility() == View.GONE) {
                    viewContacto.setVisibility(View.VISIBLE);
                    iVAbrirContacto.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
                } else {
                    viewContacto.setVisibility(View.GONE);
                    iVAbrirContacto.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right));
                }
            }
        });

        tVMsjDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linLayViewDireccion.getVisibility() == View.GONE) {
                    linLayViewDireccion.setVisibility(View.VISIBLE);
                    iVAbrirDireccion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
                } else {
                    linLayViewDireccion.setVisibility(View.GONE);
                    iVAbrirDireccion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right));
                }
            }
        });

        iVAbrirDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linLayViewDireccion.getVisibility() == View.GONE) {
                    linLayViewDireccion.setVisibility(View.VISIBLE);
                    iVAbrirDireccion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
                } else {
                    linLayViewDireccion.setVisibility(View.GONE);
                    iVAbrirDireccion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right));
                }
            }
        });

        tVMsjPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPersonal.getVisibility() == View.GONE) {
                    viewPersonal.setVisibility(View.VISIBLE);
                    iVAbrirPersonal.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
                } else {
                    viewPersonal.setVisibility(View.GONE);
                    iVAbrirPersonal.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right));
                }
            }
        });

        iVAbrirPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPersonal.getVisibility() == View.GONE) {
                    viewPersonal.setVisibility(View.VISIBLE);
                    iVAbrirPersonal.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
                } else {
                    viewPersonal.setVisibility(View.GONE);
                    iVAbrirPersonal.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right));
                }
            }
        });

        // linLayFoto is enabled only in personal edit mode, and a disabled view delivers no
        // clicks, so the photo can be picked only while editing.
        linLayFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomarFoto();
            }
        });

        iVVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both gender cards are disabled outside personal edit mode, so clicks reach
        // seleccionarGenero only while editing.
        cVGeneroF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarGenero(false);
            }
        });

        cVGeneroM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarGenero(true);
            }
        });


        // The button's own label is the mode flag. "Editar" enters edit mode, and any other label
        // saves. The handler compares against these literal strings, so changing the label text
        // breaks the toggle.
        tVEditarGuardarInfoPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tVEditarGuardarInfoPersonal.getText().toString().equals("Editar")) {
                    tVEditarGuardarInfoPersonal.setText("Guardar");
                    habilitarDeshabilitarInfoPersonal(true);
                } else {
                    tVEditarGuardarInfoPersonal.setText("Editar");
                    habilitarDeshabilitarInfoPersonal(false);
                    // On a failed check the section is put back into edit mode with the "Guardar"
                    // label, so the user can fix the fields marked by setError.
                    if (validacionInfoPersonalContacto())
                        editarUsuario(eTNombre.getText().toString(), eTApellidoPaterno.getText().toString(), eTApellidoMaterno.getText().toString(), eTCorreoElectronico.getText().toString());
                    else {
                        tVEditarGuardarInfoPersonal.setText("Guardar");
                        habilitarDeshabilitarInfoPersonal(true);
                        new UnaOpcion001Dialog(MiInformacionActivity.this, "Advertencia", "Favor de verificar tus datos.", getResources().getDrawable(R.drawable.ic_advertencia), "Aceptar", null).show(getSupportFragmentManager(), "mensajeDialog");
                    }
                }
            }
        });

        // Only the exact labels "Editar" and "Guardar" do anything here. Any other text makes the
        // click a no-op.
        tVEditarGuardarInfoContacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tVEditarGuardarInfoContacto.getText().toString().equals("Editar")) {
                    tVEditarGuardarInfoContacto.setText("Guardar");
                    habilitarDeshabilitarInfoContacto(true);
                } else if(tVEditarGuardarInfoContacto.getText().toString().equals("Guardar")){
                    tVEditarGuardarInfoContacto.setText("Editar");
                    habilitarDeshabilitarInfoContacto(false);
                    // A contact save sends the personal fields too, because wsEditUser always
                    // submits the full profile: names, email, photo, gender, date and phone.
                    if (validacionInfoPersonalContacto())
                        editarUsuario(eTNombre.getText().toString(), eTApellidoPaterno.getText().toString(), eTApellidoMaterno.getText().toString(), eTCorreoElectronico.getText().toString());
                    else {
                        tVEditarGuardarInfoContacto.setText("Guardar");
                        habilitarDeshabilitarInfoContacto(true);
                        new UnaOpcion001Dialog(MiInformacionActivity.this, "Advertencia", "Favor de verificar tus datos.", getResources().getDrawable(R.drawable.ic_advertencia), "Aceptar", null).show(getSupportFragmentManager(), "mensajeDialog");
                    }
                }
            }
        });

        // This button is enabled only in personal edit mode, through
        // habilitarDeshabilitarInfoPersonal.
        iVEditarContrasenia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MiInformacionActivity.this, CambiarContraseniaActivity.class);
                startActivity(intent);
            }
        });

        // Both sections start locked. setupGenero paints the gender cards from preferences before
        // wsGetGeneros adds its radio buttons asynchronously. setupActBtnFechaNac must run before
        // any tap on the date row so that mDateSetListener is set.
        habilitarDeshabilitarInfoContacto(false);
        habilitarDeshabilitarInfoPersonal(false);
        setupGenero();
        setupFonts();
        setupActBtnFechaNac();
        setupInformacion();
        wsGetGeneros();
        setupViewDireccion();
    }

    /**
     * "Contactar" opens ContactanosActivity and finishes this screen. "Cancelar" gets a null
     * listener and only closes the dialog.
     */
    public void showContactarACallCenterDialog(){
        new DosOpciones001Dialog(this, "No es posible editar tu nombre", "Por favor contacta a call center para realizar el cambio de nombre", getResources().getDrawable(R.drawable.ic_atencion), "Contactar", "Cancelar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MiInformacionActivity.this, ContactanosActivity.class);
                startActivity(intent);
                finish();
            }
        }, null).show(getSupportFragmentManager(), "contactar");
    }

    /**
     * The address block starts collapsed. Each call adds another DireccionUsuarioItemLayout view,
     * so this runs once, from onCreate.
     */
    public void setupViewDireccion() {
        linLayViewDireccion.setVisibility(View.GONE);
        direccion = new DireccionUsuarioItemLayout(this);
        linLayViewDireccion.addView(direccion.getView());
    }

    /**
     * The three name EditTexts are disabled whatever estatus is, because names can only be changed
     * through the call-center dialog. estatus controls the date row, gender cards, password
     * button, photo row and the name row's touch dialog.
     */
    public void habilitarDeshabilitarInfoPersonal(boolean estatus) {
        eTNombre.setEnabled(false);
        eTApellidoPaterno.setEnabled(false);
        eTApellidoMaterno.setEnabled(false);
        linLayFechaNacimiento.setEnabled(estatus);
        cVGeneroM.setEnabled(estatus);
        cVGeneroF.setEnabled(estatus);
        iVEditarContrasenia.setEnabled(estatus);
        linLayFoto.setEnabled(estatus);
        linLayNombres.setEnabled(estatus);
    }

    /**
     * Email is always read-only here. Only the country code and phone number follow estatus.
     */
    public void habilitarDeshabilitarInfoContacto(boolean estatus) {
        eTCorreoElectronico.setEnabled(false);
        eTCodigoTelefono.setEnabled(estatus);
        eTNumeroTelefono.setEnabled(estatus);
    }

    /**
     * Compares the stored idGenero with the masculine id from resources. Any other value,
     * including the default 0 when nothing is stored, selects the feminine card.
     */
    public void setupGenero() {
        SharedPreferences preferences = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        if (preferences.getInt("idGenero", 0) == Integer.parseInt(getResources().getString(R.string.idGeneroMasculino)))
            seleccionarGenero(true);
        else
            seleccionarGenero(false);
    }

    public void tomarFoto() {
        // Permissions are requested only when neither CAMERA nor WRITE_EXTERNAL_STORAGE is
        // granted. With either one granted, the image chooser opens directly.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        } else {
            Intent gallery = new Intent();
            gallery.setType("image/*");
            gallery.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(gallery, "Select Picture"), PICK_IMAGE);
        }
    }

    /**
     * Handles any result that carries an Intent, without looking at requestCode or resultCode. A
     * cancelled pick with no data returns early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        Uri path;
        try {
            path = data.getData();
            // Decodes the full image, shows it in place of the default placeholder, and then saves
            // a copy into MediaStore so that a file path can be resolved for upload. If an
            // IOException is thrown, fileFoto keeps its previous value.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
            iVFoto.setImageBitmap(bitmap);
            iVFoto.setVisibility(View.VISIBLE);
            iVFotoDefault.setVisibility(View.GONE);
            Uri tempUri = getImageUri(getApplicationContext(), bitmap);
            fileFoto = new File(getRealPathFromURI(tempUri));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the DATA column of the first row the resolver returns for the Uri. The query has to
     * return at least one row, or moveToFirst finds nothing to read.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String ruta = cursor.getString(idx);
        cursor.close();
        return ruta;
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap as a new gallery entry titled "Title" and returns its
        // content Uri as a string, so each pick adds another entry to the device gallery.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**Crear Fecha */
    private void setupActBtnFechaNac() {
        linLayFechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // Opens a Holo-themed picker on anio, mes and dia, with a transparent window
                // background so that only the picker panel shows.
                DatePickerDialog dialog = new DatePickerDialog(MiInformacionActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, mDateSetListener, anio, mes, dia);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                String fechaConFormato;
                String fechaAMostrar;
                String dayFormat;
                String monthFormat;
                // DatePicker months are 0-based. Picking 5 March 2001 gives month 2, which becomes
                // 3 here, so the stored value is "2001-03-05" and the label shows "05/03/2001".
                month = month + 1;

                if (day < 10)
                    dayFormat = CERO + day;
                else
                    dayFormat = String.valueOf(day);

                if (month < 10)
                    monthFormat = CERO + month;
                else
                    monthFormat = String.valueOf(month);

                fechaConFormato = year + "-" + monthFormat + "-" + dayFormat;
                fechaAMostrar = dayFormat + BARRA + monthFormat + BARRA + year;
                // Only this field holds the value to send, and it is used when wsEditUser runs on
                // the next save.
                fechaSeleccionadaConFormato = fechaConFormato;

                tVFechaDeNacimiento.setText(fechaAMostrar);
            }
        };
    }

    public void setupInformacion() {
        SharedPreferences usuario = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        SharedPreferences inicioSesion = getSharedPreferences("inicioSesion", Context.MODE_PRIVATE);
        // Names go into both the locked EditTexts, which are read for saving and validation, and
        // the TextViews shown in the name row.
        eTNombre.setText(usuario.getString("nombre", ""));
        eTApellidoPaterno.setText(usuario.getString("apellidoPaterno", ""));
        eTApellidoMaterno.setText(usuario.getString("apellidoMaterno", ""));

        tVNombre.setText(usuario.getString("nombre", ""));
        tVApellidoPaterno.setText(usuario.getString("apellidoPaterno", ""));
        tVApellidoMaterno.setText(usuario.getString("apellidoMaterno", ""));

        eTCorreoElectronico.setText(inicioSesion.getString("correoElectronico", ""));
        fechaSeleccionadaConFormato = usuario.getString("fechaNacimiento", "");
        // Usuario splits the stored full phone string into country code and local number, and the
        // two parts fill separate fields.
        Usuario userLocal = new Usuario();
        userLocal.setTelefono(usuario.getString("telefono", ""));
        eTCodigoTelefono.setText(userLocal.getCodigoDePaisTelefono());
        eTNumeroTelefono.setText(userLocal.getTelefonoSinCodigoDePais());

        // An empty stored date shows a placeholder. Otherwise the first 10 characters are shown
        // with "-" replaced by "/", so "2001-03-05T00:00:00" appears as "2001/03/05", year first,
        // unlike the picker's day-first label. The stored value must be at least 10 characters
        // long.
        if (fechaSeleccionadaConFormato.equals(""))
            tVFechaDeNacimiento.setText("00/00/0000");
        else
            tVFechaDeNacimiento.setText(fechaSeleccionadaConFormato.substring(0, 10).replace("-", "/"));
        // The stored "foto" value may be a remote URL or a file Uri written by wsEditUser, and
        // Picasso loads either one.
        if (!usuario.getString("foto", "").equals("")) {
            iVFotoDefault.setVisibility(View.GONE);
            iVFoto.setVisibility(View.VISIBLE);
            try {
                Picasso.get().load(usuario.getString("foto", "")).into(iVFoto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            iVFotoDefault.setVisibility(View.VISIBLE);
            iVFoto.setVisibility(View.GONE);
        }
    }

    public boolean validacionInfoPersonalContacto() {
        boolean cancelar = false;

        // Old errors are cleared first so that only the current failures stay marked.
        eTCodigoTelefono.setError(null);
        eTNumeroTelefono.setError(null);
        eTCorreoElectronico.setError(null);

        eTNombre.setError(null);
        eTApellidoPaterno.setError(null);
        eTApellidoMaterno.setError(null);

        // Every check runs, with no early return, so all failing fields are marked at once. The
        // name test does not trim, so a name made only of spaces passes, while the surname test
        // trims and needs at least one surname.
        if (eTNombre.getText().toString().equals("")) {
            eTNombre.setError("Ingresa tus datos");
            cancelar = true;
        }

        if (eTApellidoPaterno.getText().toString().trim().length() == 0 && eTApellidoMaterno.getText().toString().trim().length() == 0) {

            eTApellidoPaterno.setError("Ingresa tus datos");
            eTApellidoMaterno.setError("Ingresa tus datos");
            cancelar = true;
        }
        if (eTCorreoElectronico.getText().toString().equals("")) {
            eTCorreoElectronico.setError("Ingresa tus datos");
            cancelar = true;
        } else if (!Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(eTCorreoElectronico.getText().toString()).find()) {
            eTCorreoElectronico.setError("El correo electrónico no es valido");
            cancelar = true;
        }
        // The phone is optional. If both parts are empty it passes; if only one is filled, the
        // empty one is marked and the check fails.
        if (!eTCodigoTelefono.getText().toString().equals("") || !eTNumeroTelefono.getText().toString().equals(""))
            if (eTCodigoTelefono.getText().toString().equals("") || eTNumeroTelefono.getText().toString().equals("")) {

                if (eTCodigoTelefono.getText().toString().equals(""))
                    eTCodigoTelefono.setError("Ingresa el código del país");

                if (eTNumeroTelefono.getText().toString().equals(""))
                    eTNumeroTelefono.setError("Ingresa el teléfono");

                cancelar = true;
            }

        // Returns true only when no check set cancelar.
        if (cancelar) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gender, date, photo and phone are read here when the profile arrives, not when Guardar was
     * tapped. The phone is sent as code plus number, so "52" and "5512345678" become
     * "525512345678". Fiscal and address values are copied from the fetched profile so that this
     * edit resends them as the server already has them.
     */
    public void wsEditUser(String nombre, String apellidoPaterno, String apellidoMaterno, String correoE, Usuario usuario) {
        ApiMetodos apiMetodos = new ApiMetodos(MiInformacionActivity.this);
        apiMetodos.wsEditUser(nombre, apellidoPaterno, apellidoMaterno, correoE, fileFoto, idGeneroSeleccionado, fechaSeleccionadaConFormato, eTCodigoTelefono.getText().toString() + eTNumeroTelefono.getText().toString(), usuario.getFiscalRFC(), usuario.getFiscalCalle(), usuario.getFiscalNumeroExterior(), usuario.getFiscalNumeroInterior(), usuario.getFiscalCodigoPostal_Id(), usuario.getFiscalMunicipio_Id(), usuario.getFiscalEstado_Id(), usuario.getFiscalPais_Id(), usuario.getFiscalNombre(), usuario.getCodigoPostal_Id(), usuario.getMunicipio_Id(), usuario.getEstado_Id(), usuario.getPais_Id(), new ApiMetodos.GetDataStringCallback() {

            @Override
            public void getResponse(Response<String> response) {
                // Any status other than 200 shows the server's error.
                if (response.code() == 200) {
                    SharedPreferences preferences = MiInformacionActivity.this.getSharedPreferences("usuario", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Only the photo is written back here: the picked file when one was sent, else
                    // the URL from the profile fetched before this edit. ApiMetodos stores names,
                    // gender, date and phone after this callback. commit writes synchronously
                    // after apply has queued the same change.
                    editor.putString("foto", fileFoto != null ? Uri.fromFile(fileFoto).toString() : usuario.getFoto());
                    editor.apply();
                    editor.commit();
                    // On success, the response body is shown as the dialog's message.
                    new UnaOpcion001Dialog(MiInformacionActivity.this, "¡Hecho!", response.body(), getResources().getDrawable(R.drawable.ic_check), "Aceptar", null).show(getSupportFragmentManager(), "hecho");
                } else {
                    apiMetodos.showErrorMessage(response, "Err_Mensaje");
                }
            }
        });
    }

    /**
     * Fetches the current profile first because wsEditUser needs its fiscal and address values. If
     * that fetch does not return 200, nothing is sent and no message is shown here.
     */
    public void editarUsuario(String nombre, String apP, String apM, String correoE) {
        new ApiMetodos(this).wsGetPerfil(new ApiMetodos.GetDataUsuarioCallback() {
            @Override
            public void getResponse(Response<Usuario> response) {
                if (response.code() == 200)
                    wsEditUser(nombre, apP, apM, correoE, response.body());
            }
        });
    }

    /**
     * Adds one RadioButton per gender and uses Id_Genero as its view id. When no idGenero is
     * stored (0), each button is checked in turn and the RadioGroup keeps the last one. Otherwise
     * the button whose id matches the stored value is checked.
     */
    public void wsGetGeneros() {
        SharedPreferences preferences = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        apiMetodos.wsGenero(new ApiMetodos.GetDataGeneroList() {
            @Override
            public void getResponse(Response<List<Genero>> response) {
                if (response.code() == 200) {
                    listGeneros = response.body();
                    for (int i = 0; i < listGeneros.size(); i++) {
                        RadioButton radioButton = new RadioButton(MiInformacionActivity.this);
                        radioButton.setText(listGeneros.get(i).getGenero());
                        radioButton.setId(listGeneros.get(i).getId_Genero());
                        rGGeneros.addView(radioButton);
                        if (preferences.getInt("idGenero", 0) == 0)
                            radioButton.setChecked(true);
                        if (listGeneros.get(i).getId_Genero() == (preferences.getInt("idGenero", 0)))
                            radioButton.setChecked(true);
                    }
                }
            }
        });
    }

    /**
     * Loads each font from the app's assets folder, then applies the black weights to the section
     * headers.
     */
    public void setupFonts() {
        Typeface NunitoSansBlack = Typeface.createFromAsset(getAssets(), "fonts/nunito_sans_black.ttf");
        Typeface nunitoBlack = Typeface.createFromAsset(getAssets(), "fonts/nunito_black.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/nunito_sans_regular.ttf");

        tVMsjContacto.setTypeface(nunitoBlack);
        tVMsjPersonal.setTypeface(nunitoBlack);
        tVMsjCompletaTuInfo.setTypeface(nunitoBlack);
        tVMsjInformacion.setTypeface(NunitoSansBlack);
    }

    /**
     * Both cards are reset to black on white first, so that exactly one is highlighted after each
     * call. The chosen card turns green with a translucent green background, and its gender id is
     * parsed from the string resources.
     */
    public void seleccionarGenero(boolean masculino) {
        iVMasculino.setColorFilter(getResources().getColor(R.color.colorNegro));
        iVFemenino.setColorFilter(getResources().getColor(R.color.colorNegro));
        tVMsjF.setTextColor(getResources().getColor(R.color.colorNegro));
        tVMsjM.setTextColor(getResources().getColor(R.color.colorNegro));
        cVGeneroM.setCardBackgroundColor(getResources().getColor(R.color.colorBlanco));
        cVGeneroF.setCardBackgroundColor(getResources().getColor(R.color.colorBlanco));

        if (masculino) {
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
     * Requires onCreate to have run first; before that viewLoading is null.
     */
    public void mostrarLoading(boolean status) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        if (status)
            viewLoading.setVisibility(View.VISIBLE);
        else
            viewLoading.setVisibility(View.GONE);
    }
}
