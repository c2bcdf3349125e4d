/*
 * Shows the user how much they saved with a promotion and lets them share a screenshot of that
 * screen. onCreate copies the establishment, branch and savings data from the intent extras into
 * fields and views, then calls wsGetPromocion. That response fills the secondary image, offer and
 * description only when the extras left them empty. Tapping the share area runs pedirPermisos,
 * which either takes the screenshot at once or requests storage permissions. The permission result
 * comes back through onRequestPermissionsResult and calls pedirPermisos again. The screenshot is
 * written as a JPEG to external storage and handed to a send intent as a file Uri.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.generarCodigoPromocion;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telmelio.heroesdelaeducacion.MainActivity;
import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.models.Promociones;
import com.telmelio.heroesdelaeducacion.services.ApiInterface;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import retrofit2.Response;

public class CompartirAhorroActivity extends AppCompatActivity {

    /**
     * idPromocion comes from the extras; idPromocionAplicada is only stored here and written to
     * the saved state.
     */
    private int idPromocion, idPromocionAplicada;
    /**
     * sharePath holds "no" until takeScreenshot has written a file and replaced it with that
     * file's path.
     */
    private String  sharePath = "no", imgEstablecimiento, nombreSucursal, nombreEstablecimiento, imgSecundaria,
            direccionSucursal, cantidadSucursal, promocionSucursal;
    private boolean isFavoritoSucursal;
    private Float montoAhorrado;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's storage
     * permission request.
     */
    private final int CODIGOPERMISO = 1200;
    private Button btnFinalizar;
    private LinearLayout linLayCompartir;
    private ImageView iVPrincipalEstablecimiento, iVSecundariaEstablecimiento;
    private TextView tVNombreEstablecimiento, tVOfertaEstablecimiento, tVDescripcionEstablecimiento, tVMontoAhorrado;

    //WS
    private ApiMetodos apiMetodos;
    private ApiInterface apiInterface;
    /**
     * Stays null until wsGetPromocion receives a 200 response.
     */
    private Promociones promociones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compartir_ahorro);

        apiMetodos = new ApiMetodos(this);
        tVMontoAhorrado = (TextView)findViewById(R.id.tVMontoAhorradoCompartirAhorroAct);
        linLayCompartir = (LinearLayout)findViewById(R.id.linLayCompartirCompartirAhorro);
        btnFinalizar = (Button)findViewById(R.id.btnFinalizarCompartirAhorroAct);
        iVPrincipalEstablecimiento = (ImageView)findViewById(R.id.iVPrincipalEstablecimientoCompartirAhorroAct);
        tVNombreEstablecimiento = (TextView)findViewById(R.id.tVNombreEstablecimientoCompartirAhorroAct);
        iVSecundariaEstablecimiento = (ImageView)findViewById(R.id.iVImgSecundariaEstablecimientoCompartirAhorroAct);
        tVOfertaEstablecimiento = (TextView)findViewById(R.id.tVOfertaEstablecimientoCompartirAhorroAct);
        tVDescripcionEstablecimiento = (TextView)findViewById(R.id.tVDescripcionEstablecimientoCompartirAhorroAct);

        // Every read here needs the launching intent to carry extras. getString without a default
        // gives null for a missing key, and getInt, getFloat and getBoolean give 0, 0.0 or false.
        imgEstablecimiento = getIntent().getExtras().getString("imgEstablecimiento");
        nombreSucursal = getIntent().getExtras().getString("nombreSucursal");
        nombreEstablecimiento = getIntent().getExtras().getString("nombreEstablecimiento");
        idPromocion = getIntent().getExtras().getInt("idPromocion");
        idPromocionAplicada = getIntent().getExtras().getInt("idPromocionAplicada");
        // The three keys read with a "" default are the ones wsGetPromocion compares against "" to
        // decide whether the server's value should replace them.
        imgSecundaria = getIntent().getExtras().getString("imgSecundariaSucursal", "");
        montoAhorrado = getIntent().getExtras().getFloat("montoAhorrado");
        direccionSucursal = getIntent().getExtras().getString("direccionSucursal");
        cantidadSucursal = getIntent().getExtras().getString("cantidadSucursal", "");
        promocionSucursal = getIntent().getExtras().getString("promocionSucursal", "");
        isFavoritoSucursal = getIntent().getExtras().getBoolean("isFavoritoSucursal");

        tVNombreEstablecimiento.setText(nombreEstablecimiento);
        try {
            // If the image fails to load, the logo pin drawable is shown instead.
            Picasso.get().load(imgEstablecimiento)
                    .error(R.drawable.ic_logo_pin)
                    .into(iVPrincipalEstablecimiento);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Picasso throws on an empty path, and "" is the default for imgSecundaria, so this catch
        // lets onCreate carry on and leave the image for wsGetPromocion to fill.
        try {
            Picasso.get().load(imgSecundaria)
                    .into(iVSecundariaEstablecimiento);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Float.toString keeps only the digits needed, so a single decimal gets padded. For 12.5
        // the text is "12.5", the last two characters ".5" contain a dot, and "$12.50" is shown.
        // For 0.0 the view shows "$0.00". For 12.25 the last two characters are "25", so "$12.25"
        // is shown unchanged.
        String numero =  montoAhorrado + "";
        String residuo = numero.substring(numero.length() - 2 );
        if(residuo.contains("."))
            tVMontoAhorrado.setText("$" + montoAhorrado + "0");
        else
            tVMontoAhorrado.setText("$" + montoAhorrado);
        tVOfertaEstablecimiento.setText(cantidadSucursal);
        tVDescripcionEstablecimiento.setText(promocionSucursal);

        // Finalizar is the only way forward from here. It opens MainActivity and finishes this
        // activity, because the back button is disabled.
        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CompartirAhorroActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        linLayCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pedirPermisos();
            }
        });
        // Called last so the fields that the callback compares against "" have already been read
        // from the extras.
        wsGetPromocion();
    }

    public void wsGetPromocion(){
        // The ids are read again from the intent rather than the fields. A missing
        // "idPromocionesSucursales" key is sent as 0.
        int idPromocion = getIntent().getExtras().getInt("idPromocion");
        int idPromocionesSucursal = getIntent().getExtras().getInt("idPromocionesSucursales");
        apiMetodos.wsGetPromocion(idPromocion, idPromocionesSucursal, new ApiMetodos.GetDataPromocionesCallback() {
            @Override
            public void getResponse(Response<Promociones> response) {
                // Any other status code is ignored, so the values from the extras stay on screen.
                if(response.code() == 200){
                    promociones = response.body();

                    // Each part falls back to the server's data only when the matching extra was
                    // missing or empty.
                    if(imgSecundaria.equals("")){
                        try {
                            Picasso.get().load(promociones.getImagen())
                                    .into(iVSecundariaEstablecimiento);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(cantidadSucursal.equals("")){
                        tVOfertaEstablecimiento.setText(promociones.getCantidad());
                    }
                    if(promocionSucursal.equals("")){
                        tVDescripcionEstablecimiento.setText(promociones.getPromocion());
                    }
                }
            }
        });
    }

    /**
     * The override is empty, so pressing back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Stores the fields under the same keys the launching intent uses.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imgEstablecimiento", imgEstablecimiento);
        outState.putString("nombreSucursal", nombreSucursal);
        outState.putString("nombreEstablecimiento", nombreEstablecimiento);
        outState.putInt("idPromocion", idPromocion);
        outState.putInt("idPromocionAplicada", idPromocionAplicada);
        outState.putString("imgSecundariaSucursal", imgSecundaria);
        outState.putString("direccionSucursal", direccionSucursal);
        outState.putString("cantidadSucursal", cantidadSucursal);
        outState.putString("promocionSucursal", promocionSucursal);
    }

    /**
     * This runs after onCreate, so these values overwrite the ones onCreate already read from the
     * intent. The views are not refreshed from them here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imgEstablecimiento = savedInstanceState.getString("imgEstablecimiento");
        nombreSucursal = savedInstanceState.getString("nombreSucursal");
        nombreEstablecimiento = savedInstanceState.getString("nombreEstablecimiento");
        idPromocion = savedInstanceState.getInt("idPromocion");
        idPromocionAplicada = savedInstanceState.getInt("idPromocionAplicada");
        imgSecundaria = savedInstanceState.getString("imgSecundariaSucursal");
        direccionSucursal = savedInstanceState.getString("direccionSucursal");
        cantidadSucursal = savedInstanceState.getString("cantidadSucursal");
        promocionSucursal = savedInstanceState.getString("promocionSucursal");
    }

    /**
     * The screenshot is taken unless checkPermission reports that both storage permissions are
     * missing. In that case the request flow runs instead.
     */
    public void pedirPermisos(){
        if (!checkPermission()) {
            takeScreenshot();
        } else {
            requestPermissionAndContinue();
        }
    }

    /**
     * Returns true only when both WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are not
     * granted. If either one is granted, it returns false.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionAndContinue() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The explanatory dialog appears only when the system wants a rationale for both
            // permissions. Otherwise the permissions are requested directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {


                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Se necesitan los permisos");
                alertBuilder.setMessage("Es necesario aceptar los permisos");

                alertBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Asks for both permissions together under CODIGOPERMISO, so the
                                // result arrives in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(CompartirAhorroActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        CODIGOPERMISO);
                            }
                        });
                AlertDialog alert = alertBuilder.create();
                alert.show();


            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        CODIGOPERMISO);
            }
        } else {
            // Reached when at least one permission is already granted. It goes back through
            // pedirPermisos, which then takes the screenshot.
            pedirPermisos();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // If every entry in grantResults is granted, the flow restarts through pedirPermisos.
            // A single denial, or empty arrays from a cancelled request, closes the activity.
            case CODIGOPERMISO: {
                if (permissions.length > 0 && grantResults.length > 0) {
                    boolean granted = true;
                    for (int res : grantResults) {
                        granted = granted && res == PackageManager.PERMISSION_GRANTED;
                    }
                    if (granted) {
                        pedirPermisos();

                    } else {
                        finish();
                    }
                    return;
                } else {
                    finish();
                }
                break;
            }
            default:
                // Request codes from other sources go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
    //Método para tomar el screenshot
    private void takeScreenshot() {
        //Archivo imagen
        File imagePath;

        //Política VM vacía para poder compartir la imagen con una URI file://
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // setVmPolicy replaces the policy for the whole process, so its effect lasts beyond this
        // screen.
        StrictMode.setVmPolicy(builder.build());

        //Fecha para el nombre de la imagen
        Date now = new Date();
        // The hh field is the 12-hour hour and the pattern has no AM/PM marker. The timestamp
        // alone gives the file its name inside the external storage root.
        CharSequence fecha = android.text.format.DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);

        try {
            //Entrar al directorio y a la ruta
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + fecha + ".jpeg";

            //Tomar screenshot de la vista actual
            View view = getWindow().getDecorView().getRootView();
            // The drawing cache is enabled only long enough to copy it. Bitmap.createBitmap makes
            // a separate bitmap, so it stays valid after the cache is turned off.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            //Archivo imagen, formato
            imagePath = new File(mPath);
            // Written at JPEG quality 100 and closed before sharing, so the receiving app reads a
            // complete file.
            FileOutputStream fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            //Método para compartir el screenshot
            sharePath = imagePath.getPath();

            if (!sharePath.equals("no")) {
                share(sharePath);
            }

            //Decodificar imagen
            BitmapFactory.decodeFile(imagePath.getAbsolutePath());
        } catch (Throwable e) {
            // Any failure, including running out of memory, is only printed. In that case nothing
            // is shared, and sharePath keeps its previous value.
            e.printStackTrace();
        }
    }

    //Recibe como parámetro el path del screenshot
    private void share(String imagePath) {
        //Asignar imagen
        Uri uri = Uri.fromFile(new File(imagePath));

        //Intent compartir
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A generic image type lets any app that accepts images receive the file.
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // Started directly without a chooser, so the system decides how to pick the target app.
        startActivity(intent);

    }

}
