/*
 * Builds and drives a card that shows and edits the user's address. getView inflates the layout,
 * locks the fields and calls setupDatos. setupDatos loads the profile and, on a 200 response,
 * keeps it in the static usuario, shows the postal code and wires the Editar/Guardar toggle and
 * the postal code picker. It then fills country, state and municipality names by chaining
 * setupPais, setupEstado and setupMunicipio over server lists. setCodigoPostal overwrites
 * usuario's location ids, and Guardar sends them through wsEditUser once isValidacionesOk passes.
 */
package com.telmelio.heroesdelaeducacion.customViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.dialogs.ElegirCpDialog;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.models.CodigoPostal;
import com.telmelio.heroesdelaeducacion.models.Estado;
import com.telmelio.heroesdelaeducacion.models.Municipio;
import com.telmelio.heroesdelaeducacion.models.Pais;
import com.telmelio.heroesdelaeducacion.models.Usuario;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

public class DireccionUsuarioItemLayout {

    private Activity activity;
    private TextView tVEditar;
    /**
     * Static, so every instance shares these views, and the most recent getView call decides which
     * inflated views setCodigoPostal and the setup chain write to.
     */
    private static EditText eTPais, eTEstado, eTMunicipio;
    private static TextView tVCodigoPostal;
    private LinearLayout linLayCodigoPostal;
    /**
     * Stays null until the first 200 profile response, so setCodigoPostal, isValidacionesOk and
     * the setup chain all depend on that response having arrived.
     */
    private static Usuario usuario;
    private ApiMetodos apiMetodos;

    public DireccionUsuarioItemLayout(Activity activity){
        this.activity = activity;
        apiMetodos = new ApiMetodos(this.activity);
    }

    /**
     * The view is inflated with no parent, so the caller attaches it. The fields start locked, and
     * data fills in asynchronously after this returns.
     */
    public View getView() {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_informacion_direccion_usuario, null);

        tVEditar = view.findViewById(R.id.tVEditar);
        eTPais = view.findViewById(R.id.eTPais);
        eTEstado = view.findViewById(R.id.eTEstado);
        eTMunicipio = view.findViewById(R.id.eTMunicipio);
        tVCodigoPostal = view.findViewById(R.id.tVCodigoPostal);
        linLayCodigoPostal = view.findViewById(R.id.linLayCodigoPostal);

        viewsEnabled(false);
        setupDatos();

        return view;
    }

    @SuppressLint("SetTextI18n")
    public void setupDatos(){
        activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);

        apiMetodos = new ApiMetodos(activity);
        // The click listeners are set only inside a 200 response, so on any other code the card
        // stays read-only with no working Editar or postal code row.
        apiMetodos.wsGetPerfil(new ApiMetodos.GetDataUsuarioCallback() {
            @Override
            public void getResponse(Response<Usuario> response) {
                if (response.code() == 200) {
                    usuario = response.body();

                    tVCodigoPostal.setText(usuario.getCodigoPostal());

                    tVEditar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button label is the toggle state. With "Editar" it unlocks and
                            // becomes "Guardar"; with any other text it tries to save.
                            if(tVEditar.getText().toString().equalsIgnoreCase("editar")){
                                tVEditar.setText("Guardar");
                                viewsEnabled(true);
                            }else{
                                // The fields are locked before validating, and on failure the next
                                // branch puts back "Guardar" and unlocks them, so the user stays
                                // in edit mode.
                                tVEditar.setText("Editar");
                                viewsEnabled(false);

                                boolean isTodoBienLleno = isValidacionesOk();

                                if(isTodoBienLleno){
                                    wsEditUser();
                                }else{
                                    tVEditar.setText("Guardar");
                                    viewsEnabled(true);

                                    new UnaOpcion001Dialog(activity,
                                            "Advertencia",
                                            "Favor de verificar tus datos",
                                            activity.getResources().getDrawable(R.drawable.ic_advertencia),
                                            "Aceptar",
                                            null)
                                            .show(((FragmentActivity) activity).getSupportFragmentManager(), "advertencia");
                                }
                            }
                        }
                    });

                    linLayCodigoPostal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker is shown as a fragment on the activity, so the activity
                            // must be a FragmentActivity or this cast throws.
                            new ElegirCpDialog(activity).show(((FragmentActivity) activity).getSupportFragmentManager(), "3");
                        }
                    });

                    // Starts the chain that resolves names from ids: country, then its states,
                    // then that state's municipalities.
                    setupPais();
                }
            }
        });
    }

    /**
     * Fails if any of the four location ids is 0. Each one is checked rather than returning early,
     * but the result is the same single flag.
     */
    public boolean isValidacionesOk(){
        boolean isBienLLeno = true;

        if(usuario.getCodigoPostal_Id() == 0){
            isBienLLeno = false;
        }

        if(usuario.getPais_Id() == 0){
            isBienLLeno = false;
        }

        if(usuario.getEstado_Id() == 0){
            isBienLLeno = false;
        }

        if(usuario.getMunicipio_Id() == 0){
            isBienLLeno = false;
        }

        return isBienLLeno;
    }

    /**
     * Fetches the profile again to get the current fiscal data from the server. It sends that with
     * the personal data stored in the "usuario" and "inicioSesion" preferences and the address ids
     * held in usuario, so only the address part reflects this card's edits.
     */
    public void wsEditUser(){
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("usuario", Context.MODE_PRIVATE);
        final SharedPreferences sharedPreferencesSesion = activity.getSharedPreferences("inicioSesion", Context.MODE_PRIVATE);

        apiMetodos.wsGetPerfil(new ApiMetodos.GetDataUsuarioCallback() {
            @Override
            public void getResponse(Response<Usuario> response) {
                if (response.code() == 200) {
                    Usuario usr = response.body();

                    apiMetodos.wsEditUser(sharedPreferences.getString("nombre", ""),
                            sharedPreferences.getString("apellidoPaterno", ""),
                            sharedPreferences.getString("apellidoMaterno", ""),
                            sharedPreferencesSesion.getString("correoElectronico", ""),
                            null,
                            sharedPreferences.getInt("idGenero", 1),
                            sharedPreferences.getString("fechaNacimiento", ""),
                            sharedPreferences.getString("telefono", ""),

                            usr.getFiscalRFC(),
                            usr.getFiscalCalle(),
                            usr.getFiscalNumeroExterior(),
                            usr.getFiscalNumeroInterior(),
                            usr.getFiscalCodigoPostal_Id(),
                            usr.getFiscalMunicipio_Id(),
                            usr.getFiscalEstado_Id(),
                            usr.getFiscalPais_Id(),
                            usr.getFiscalNombre(),

                            usuario.getCodigoPostal_Id(),
                            usuario.getMunicipio_Id(),
                            usuario.getEstado_Id(),
                            usuario.getPais_Id(),
                            new ApiMetodos.GetDataStringCallback() {
                                @Override
                                public void getResponse(Response<String> response) {
                                    // A non-200 reply goes to the shared error handler. On success
                                    // the server's body text is shown as the dialog message.
                                    if (response.code() != 200) {
                                        apiMetodos.showErrorMessage(response, "Err_Mensaje");
                                    } else {
                                        new UnaOpcion001Dialog(activity,
                                                "¡Hecho!",
                                                response.body(),
                                                activity.getResources().getDrawable(R.drawable.ic_check),
                                                "Aceptar",
                                                null)
                                                .show(((FragmentActivity) activity).getSupportFragmentManager(), "alerta");
                                    }
                                }
                            });
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void setupPais(){
        apiMetodos.wsPaises(new ApiMetodos.GetDataPaisesCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void getPaises(List<Pais> paises) {
                // Every country whose id matches loads states, so a duplicate id in the list would
                // start the state lookup twice. No match leaves the country field and the rest of
                // the chain untouched.
                for(int i = 0; i < paises.size(); i++){
                    if(paises.get(i).getId_Pais() == usuario.getPais_Id()){
                        eTPais.setText(paises.get(i).getPais());

                        setupEstado();
                    }
                }
            }
        });
    }

    public void setupEstado(){
        // Uses usuario's current ids when the reply comes back, so a postal code picked meanwhile
        // changes which state is matched.
        apiMetodos.wsEstados(usuario.getPais_Id(), new ApiMetodos.GetDataEstadosCallback() {
            @Override
            public void getEstados(List<Estado> estados) {
                for(int i = 0; i < estados.size(); i++){
                    if(estados.get(i).getId_Estado() == usuario.getEstado_Id()){
                        eTEstado.setText(estados.get(i).getEstado());

                        setupMunicipio();
                    }
                }
            }
        });
    }

    public void setupMunicipio(){
        apiMetodos.wsMunicipios(usuario.getEstado_Id(), new ApiMetodos.GetDataMunicipiosCallback() {
            @Override
            public void getMunicipios(List<Municipio> municipios) {
                for(int i = 0; i < municipios.size(); i++){
                    // Last step of the chain. Only the matching municipality name is written; no
                    // match leaves the field as it was.
                    if(municipios.get(i).getIdMunicipio() == usuario.getMunicipio_Id()){
                        eTMunicipio.setText(municipios.get(i).getMunicipio());
                    }
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void setCodigoPostal(CodigoPostal codigoPostal, String cp){
        usuario.setCodigoPostal_Id(codigoPostal.getId_CodigoPostal());
        usuario.setPais_Id(codigoPostal.getPais_Id());
        usuario.setEstado_Id(codigoPostal.getEstado_Id());
        usuario.setMunicipio_Id(codigoPostal.getMunicipio_Id());

        tVCodigoPostal.setText(cp + "");
        eTPais.setText(codigoPostal.getPais());
        eTEstado.setText(codigoPostal.getEstado());
        eTMunicipio.setText(codigoPostal.getMunicipio());
    }

    /**
     * Only the postal code row follows the flag. The three name fields are always disabled because
     * their values come only from the chosen postal code.
     */
    public void viewsEnabled(boolean isEnabled){
        linLayCodigoPostal.setEnabled(isEnabled);

        eTPais.setEnabled(false);
        eTEstado.setEnabled(false);
        eTMunicipio.setEnabled(false);
    }
}
