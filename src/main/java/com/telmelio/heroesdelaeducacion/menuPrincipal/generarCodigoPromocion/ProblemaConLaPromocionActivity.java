/*
 * Collects a report that a promotion's discount was not honoured and sends it, with an optional
 * photo of the ticket. The camera writes to a fixed file on external storage. onActivityResult
 * then points finalFile at that file and shows a reduced preview made by
 * decodeSampledBitmapFromFile. The send button checks the phone and message, asks for confirmation
 * when no photo was taken, and calls wsAddIncidente. That method posts the form together with
 * promotion ids from the intent extras. It shows the loading view until the response callback
 * hides it and shows a result dialog.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.menuPrincipal.perfil.ContactanosActivity;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ProblemaConLaPromocionActivity extends AppCompatActivity {

    private TextView tVMsjContactanos;
    private ImageView iVVolver, iVPrueba;
    private EditText eTMensaje, eTAsunto, eTTel;
    private Button btnEnviar;
    private View viewLoading;
    private LinearLayout linLayAdjuntarFotoTicket;
    /**
     * Request code that onActivityResult checks before accepting a capture.
     */
    private int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE=1777;
    /**
     * Stays null until a capture succeeds. While it is null, sending needs the confirmation dialog
     * and no file is passed to the service.
     */
    private File finalFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problema_con_la_promocion);

        tVMsjContactanos = (TextView)findViewById(R.id.tVMsjContactanos);
        viewLoading = findViewById(R.id.viewLoading);
        iVVolver = (ImageView)findViewById(R.id.iVBackProblemaConlAPromoAct);
        eTMensaje = (EditText)findViewById(R.id.eTMensajeProblemaConLaPromoAct);
        eTAsunto = (EditText)findViewById(R.id.eTAsuntoProblemaConLaPromoAct);
        iVPrueba = (ImageView)findViewById(R.id.iVSuperPrueba);
        btnEnviar = (Button)findViewById(R.id.btnEnviarProblemaConLaPromoAct);
        eTTel = (EditText)findViewById(R.id.eTTelefonoProblemaConLaPromoAct);
        linLayAdjuntarFotoTicket = (LinearLayout)findViewById(R.id.linLayFotoTicketProblemaConLaPromoAct);

        // The underlined word is only styled by the HTML. The whole TextView is what responds to
        // the tap.
        tVMsjContactanos.setText(Html.fromHtml("Es necesario contar con estos requisitos, cualquier duda <u>contáctanos</u> y con gusto te atenderemos."));
        tVMsjContactanos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToContactanos();
            }
        });
        iVVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = true;

                // Previous errors are cleared first, so a field the user has since filled loses
                // its message. Both fields are checked before returning, so both errors can appear
                // at once.
                eTTel.setError(null);
                eTMensaje.setError(null);

                if(eTTel.getText().toString().equals("")){
                    eTTel.setError("Ingresa el teléfono");
                    valid = false;
                }
                if(eTMensaje.getText().toString().equals("")){
                    eTMensaje.setError("Describe el problema");
                    valid = false;
                }

                if(valid){
                    // Without a photo the request is sent only after the user accepts. Cancel
                    // closes the dialog and leaves the form as it is.
                    if(finalFile == null) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProblemaConLaPromocionActivity.this);
                        alertDialogBuilder.setMessage("¿Seguro que deseas continuar sin adjuntar la foto del ticket?")
                                .setCancelable(false)
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        wsAddIncidente();
                                    }
                                })
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }else{
                        wsAddIncidente();
                    }

                }
            }
        });

        linLayAdjuntarFotoTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permissions are requested whenever CAMERA is missing, together with
                // WRITE_EXTERNAL_STORAGE. Request code 1000 has no handler, so after granting, the
                // user taps again to open the camera.
                if (ActivityCompat.checkSelfPermission(ProblemaConLaPromocionActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ProblemaConLaPromocionActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                } else {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes the full-size photo to this fixed path and overwrites
                    // it on each capture.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg")));
                    startActivityForResult(cameraIntent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                }
            }
        });

        // The loading view starts hidden. GONE, unlike INVISIBLE, also frees its layout space.
        mostrarLoading(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates to the default handling. No request code gets its own handling here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void mostrarLoading(boolean mostrar){
        if(mostrar){
            viewLoading.setVisibility(View.VISIBLE);
        }else{
            viewLoading.setVisibility(View.GONE);
        }
    }
    public void goToContactanos(){
        // Finishing this screen means that going back from the contact screen does not return to
        // this form.
        startActivity(new Intent(this, ContactanosActivity.class));
        finish();
    }

    public void wsAddIncidente(){
        // The loading view stays up until the callback runs, which blocks repeat taps behind it
        // while the request is in flight.
        mostrarLoading(true);
        ApiMetodos apiMetodos = new ApiMetodos(this);
        // String concatenation with "" turns a missing CodigoPromocion extra into the text "null".
        // A missing int extra becomes "0". The subject is the fixed text here, not the contents of
        // eTAsunto.
        apiMetodos.wsAddIncidente(finalFile,
                "" + eTTel.getText().toString(),
                "" + eTMensaje.getText().toString(),
                "No me hicieron válido el descuento",
                "" + getIntent().getExtras().getString("CodigoPromocion"),
                "" + getIntent().getExtras().getInt("idPromocionesSucursal"),
                "" + getIntent().getExtras().getInt("idPromocion"),
                new ApiMetodos.GetDataStringCallback() {
                    @Override
                    public void getResponse(Response<String> response) {
                        // The error body is parsed as JSON and its "Error" field is shown. If the
                        // body is not JSON or lacks that field, the exception is only printed and
                        // no dialog appears.
                        if(response.code() != 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                UnaOpcion001Dialog advertencia = new UnaOpcion001Dialog(ProblemaConLaPromocionActivity.this, "Advertencia",
                                        jsonObject.getString("Error"), getResources().getDrawable(R.drawable.ic_advertencia), "Aceptar", null);
                                advertencia.show(getSupportFragmentManager(), "advertencia");
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }else{
                            // The server's success text is shown. Aceptar opens MainActivity and
                            // finishes this activity.
                            UnaOpcion001Dialog hecho = new UnaOpcion001Dialog(ProblemaConLaPromocionActivity.this, "¡Hecho!",
                                    response.body(), getResources().getDrawable(R.drawable.ic_check), "Aceptar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(ProblemaConLaPromocionActivity.this, MainActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            hecho.show(getSupportFragmentManager(), "hecho");
                        }
                        // Runs after both branches, so the loading view is hidden even when the
                        // error dialog could not be built.
                        mostrarLoading(false);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap thumbnail = null;
        try {
            // A cancelled capture or another request code leaves finalFile as it was.
            if (requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                // A completed capture points finalFile at the fixed capture path, so what is sent
                // is whatever image.jpg holds at send time.
                finalFile=new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                // Limits the preview to about 100 pixels wide and 500 tall, keeping the full-size
                // file for upload.
                thumbnail = decodeSampledBitmapFromFile(finalFile.getAbsolutePath(), 100, 500);
                iVPrueba.setVisibility(View.VISIBLE);
                iVPrueba.setImageBitmap(thumbnail);
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "ERROR: " + e.getStackTrace() + " " + e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Reads only the image size first, then decodes with a sample size picked from that size. The
     * width check replaces the height-based value rather than combining with it. For a 3000 by
     * 4000 image with limits 100 and 500, the height gives round(8.0) = 8. The width at that scale
     * would be 375, which is more than 100, so the sample size becomes round(30.0) = 30.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imageFile, int reqWidth, int reqHeight) {

//First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);

// Calculate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;
        // RGB_565 uses two bytes per pixel and drops alpha, halving memory against ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        // If the bounds could not be read, the height is not above the limit and the sample size
        // stays 1. In that case the second decode returns null.
        if (height > reqHeight)  {

            inSampleSize = Math.round((float)height / (float)reqHeight);
        }
        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float)width / (float)reqWidth);
        }

        // The decoder rounds this down to a power of two, so 30 becomes 16 and the 3000 by 4000
        // example decodes to about 187 by 250.
        options.inSampleSize = inSampleSize;

// Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // This decode runs with inJustDecodeBounds turned off, so it returns the actual bitmap.
        return BitmapFactory.decodeFile(imageFile, options);
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Adds the bitmap to the MediaStore image collection under the title "Title" and returns a
        // Uri parsed from the string that insertImage returns.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        // Needs a Uri whose query returns at least one row with a DATA column. That column's value
        // in the first row is returned as the file path.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String ruta = cursor.getString(idx);
        cursor.close();
        return ruta;
    }
}
