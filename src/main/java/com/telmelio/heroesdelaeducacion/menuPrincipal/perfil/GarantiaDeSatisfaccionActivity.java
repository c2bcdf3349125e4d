/*
 * Shows the satisfaction-guarantee steps as formatted text and makes the mail address and chat
 * number inside them tappable. onCreate fills four TextViews, three of them through Html.fromHtml,
 * so that br tags become line breaks and u/b tags underline and bold the contact values. It then
 * attaches click handlers: the mail line opens a mailto: compose screen, the chat line opens the
 * web chat link after checking one app package, and the back image closes the activity. The
 * numWhatsapp and correo fields feed both the displayed text and the actions.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.R;

public class GarantiaDeSatisfaccionActivity extends AppCompatActivity {

    private ImageView iVVolver;
    private TextView tVDescripcion1, tVDescripcion2, tVDescripcionCorreo, tVDescripcionWhatsapp;
    /**
     * Shown inside the chat line and used as the phone parameter of the link, so one edit here
     * changes both.
     */
    private String numWhatsapp = "+52 5555550100";
    /**
     * Interpolated into both the HTML line and the mailto: URI.
     */
    private String correo = "callcenter@empresa.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garantia_de_satisfaccion);

        iVVolver = (ImageView) findViewById(R.id.iVVolverGarantiaSatiAct);
        tVDescripcion1 = (TextView) findViewById(R.id.tVDescripcionGarantiaSatisAct);
        tVDescripcion2 = (TextView) findViewById(R.id.tVDescripcion2GarantiaSatisAct);
        tVDescripcionCorreo = (TextView) findViewById(R.id.tVDescripcionCorreoGarantiaSatisAct);
        tVDescripcionWhatsapp = (TextView) findViewById(R.id.tVDescripcionWhatsappGarantiaSatisAct);

        // Plain setText, so this first step is not parsed as HTML.
        tVDescripcion1.setText("1. Conserva tu ticket de consumo donde no te aplicaron el descuento Club Ventaja.");

        // The leading br adds a blank line above step 2. The address is underlined and bolded so
        // it reads as the tappable part of the whole TextView.
        tVDescripcionCorreo.setText(Html.fromHtml("<br>2. Envía tu ticket a <u><b>" + correo + "</b></u>"));
        tVDescripcionWhatsapp.setText(Html.fromHtml("o también al Whatsapp <u><b>" + numWhatsapp + "</b></u>, indicando:"));

        // One HTML string carries the requested data list and steps 3 and 4, with double br tags
        // separating the paragraphs.
        tVDescripcion2.setText(Html.fromHtml("<br>-Tu nombre completo<br>" +
                "-Número de celular" +
                "<br>-Correo electrónico<br><br>" +
                "3. Tu ticket debe ser enviado el mismo día que no aplicaron tu descuento para solicitar y " +
                "validar la garantía de satisfacción.<br><br>" +
                "4. En caso de proceder la garantía recibirás una cortesía vía correo electrónico " +
                "de igual o mayor valor al descuento no otorgado del mismo u otro establecimiento en un lapso no " +
                "mayor a 7 días hábiles."));

        // The whole TextView responds to the tap, not only the underlined number.
        tVDescripcionWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = "https://api.whatsapp.com/send?phone=" + numWhatsapp;
                // Only the standard package name is probed. If it is absent, NameNotFoundException
                // shows a short toast instead of opening the link.
                try {
                    /* Revisa si WhatsApp está instalado en el teléfono */
                    getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    Intent intent = new Intent(Intent.ACTION_VIEW); //Acción de abrir la URL
                    intent.setData(Uri.parse(text)); //Pasar el texto configurado en text
                    startActivity(intent); //Abrir actividad

                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(GarantiaDeSatisfaccionActivity.this, "WhatsApp no está instalado en tu teléfono", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });

        tVDescripcionCorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_SENDTO with mailto: limits the handlers to mail apps. When none is
                    // installed, the ActivityNotFoundException message is shown in a toast.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + correo));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(GarantiaDeSatisfaccionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        iVVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() closes this activity, which returns to whatever screen started it.
                finish();
            }
        });
    }
}
