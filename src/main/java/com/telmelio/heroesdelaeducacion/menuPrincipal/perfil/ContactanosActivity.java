/*
 * Shows contact details and turns them into actions: tapping a button opens a mail compose screen
 * or a chat link for the fixed address and phone number, and long-pressing a row copies that value
 * to the clipboard. onCreate binds the views, writes the phone number, paints the title with a
 * vertical gradient and wires each listener to one of the three public helpers. The helpers read
 * the telefono and correo fields, so changing those strings changes the displayed number and every
 * action together.
 */
package com.telmelio.heroesdelaeducacion.menuPrincipal.perfil;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.R;

public class ContactanosActivity extends AppCompatActivity {

    private LinearLayout linLayEmail;
    private LinearLayout linLayTelefono;
    private TextView tVTitulo;
    private TextView tVTelefono;
    private TextView tVCorreo;
    private Button btnEmail;
    private Button btnWhatsapp;
    /**
     * Used as the shown text, as the phone parameter of the chat link and as the copied text, so
     * all three stay in step.
     */
    private String telefono = "+52 55 5555 0100";
    /**
     * Feeds both the mailto: address and the long-press copy.
     */
    private String correo = "contacto@empresa.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactanos);

        linLayEmail = (LinearLayout) findViewById(R.id.linLayEmail);
        linLayTelefono = (LinearLayout) findViewById(R.id.linLayTelefono);
        tVTitulo = (TextView) findViewById(R.id.tVTitulo);
        tVTelefono = (TextView) findViewById(R.id.tVTelefono);
        tVCorreo = (TextView) findViewById(R.id.tVCorreo);
        btnEmail = (Button) findViewById(R.id.btnEmail);
        btnWhatsapp = (Button) findViewById(R.id.btnWhatsapp);

        tVTelefono.setText(telefono);

        // The gradient runs top to bottom over one text-size height in pixels. With a 60 px size,
        // y=0 gets the first colour and y=60 the second, and CLAMP keeps the second colour for
        // anything lower. It is built after setContentView because getTextSize reads the inflated
        // view.
        Shader textShader=new LinearGradient(0, 0, 0, tVTitulo.getTextSize(),
                Color.parseColor("#EE2737"), Color.parseColor("#890C58"), Shader.TileMode.CLAMP);

        // Setting the shader on the paint makes every glyph this TextView draws sample the
        // gradient instead of its flat text colour.
        tVTitulo.getPaint().setShader(textShader);

        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirChatWhatsapp();
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarCorreo();
            }
        });

        linLayTelefono.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copiarTexto(telefono, "teléfono");
                // Returning false leaves the long press unconsumed, so the view's default
                // long-click handling can still run after the copy.
                return false;
            }
        });

        linLayEmail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copiarTexto(correo, "email");
                return false;
            }
        });
    }

    public void enviarCorreo(){
        try {
            // SENDTO with a mailto: URI limits the handlers to mail apps. When none is installed,
            // startActivity throws ActivityNotFoundException, and its message is shown in a long
            // toast.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + correo));
            // The empty subject and body extras leave the compose screen blank for the user to
            // fill.
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ContactanosActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void abrirChatWhatsapp(){
        String text = "https://api.whatsapp.com/send?phone=" + telefono;
        // getPackageInfo throws NameNotFoundException when the standard package is absent, which
        // sends control to the catch that probes the business package. The intent itself is a
        // plain VIEW of the web link.
        try {
            /* Revisa si WhatsApp está instalado en el teléfono */
            getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent intent = new Intent(Intent.ACTION_VIEW); //Acción de abrir la URL
            intent.setData(Uri.parse(text)); //Pasar el texto configurado en text
            startActivity(intent); //Abrir actividad

        } catch (PackageManager.NameNotFoundException e) {
            try {
                // Second probe. If this one also throws, or starting the activity fails, the broad
                // catch below reports that the app is not installed.
                getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(text));
                startActivity(intent); //Abrir actividad
            } catch (Exception e_){
                Toast.makeText(ContactanosActivity.this, "WhatsApp no está instalado en tu teléfono", Toast.LENGTH_LONG).show();
                e_.printStackTrace();
            }
        }
    }

    public void copiarTexto(String texto, String descripcion){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The label "text" is the clip's description, not its content. Setting the primary clip
        // replaces whatever the clipboard held.
        ClipData clip = ClipData.newPlainText("text", texto);
        clipboard.setPrimaryClip(clip);

        // descripcion only fills the toast; for example, "email" yields "Se ha copiado el email".
        Toast.makeText(ContactanosActivity.this, "Se ha copiado el " + descripcion, Toast.LENGTH_LONG).show();
    }
}
