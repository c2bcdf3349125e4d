/*
 * Checks a card number typed by the user and routes to registration when the card belongs to the
 * client id in CLIENTE_ID. The continue button sends the text to wsGetValidaTarjeta. On a 200
 * response with exito, a matching client opens RegistrarUsuarioConClienteActivity with the card
 * and client id as extras, and no match shows a wrong-folio dialog. A failed exito shows the
 * server's message, and other codes show nothing. setupLVEmpresas offers a second route: a visible
 * list of companies where a tap passes the chosen company's client id.
 */
package com.telmelio.heroesdelaeducacion.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.heroesdelaeducacion.R;
import com.telmelio.heroesdelaeducacion.adapters.ItemEmpresasAfiliadasAdapter;
import com.telmelio.heroesdelaeducacion.dialogs.UnaOpcion001Dialog;
import com.telmelio.heroesdelaeducacion.login.activarMembresia.RegistrarUsuarioConClienteActivity;
import com.telmelio.heroesdelaeducacion.models.Empresa;
import com.telmelio.heroesdelaeducacion.models.responses.GetValidaTarjetaRESPONSE;
import com.telmelio.heroesdelaeducacion.services.ApiMetodos;

import java.util.List;

import retrofit2.Response;

public class TarjetaActivity extends AppCompatActivity {

    private LinearLayout linLayListado;
    private ListView lVEmpresas;
    private Button btnContinuar;
    private EditText eTTarjeta;
    private ApiMetodos apiMetodos;
    private ItemEmpresasAfiliadasAdapter itemEmpresasAfiliadasAdapter;
    /**
     * The only client id accepted by getValidaTarjeta. setupLVEmpresas does not check against it.
     */
    private static int CLIENTE_ID = 96;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarjeta);

        apiMetodos = new ApiMetodos(this);
        linLayListado = findViewById(R.id.linLayListado);
        btnContinuar = findViewById(R.id.btnContinuar);
        eTTarjeta = findViewById(R.id.eTTarjeta);
        lVEmpresas = findViewById(R.id.lVEmpresas);


        // The company list stays hidden unless setupLVEmpresas makes it visible.
        linLayListado.setVisibility(View.GONE);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValidaTarjeta(eTTarjeta.getText().toString());
            }
        });


    }

    public void getValidaTarjeta(String qr) {
        apiMetodos.wsGetValidaTarjeta(qr, new ApiMetodos.GetDataGetValidaTarjetaRESPONSECallback() {
            @Override
            public void getResponse(Response<GetValidaTarjetaRESPONSE> response) {
                if(response.code() == 200){
                    GetValidaTarjetaRESPONSE respuesta = response.body();
                    if(response.body().isExito()){
                        // For a repeated card, all returned clients are scanned. The first one
                        // with CLIENTE_ID navigates and stops the loop. The dialog fires only when
                        // the last index is reached without a match. For example, ids [12, 96, 40]
                        // navigate at i=1, and [12, 40] show the dialog at i=1. An empty client
                        // list runs no iterations and shows nothing.
                        if(response.body().isTarjetaRepetida()){
                            for(int i = 0; i<respuesta.getClientes().size(); i++){
                                if(respuesta.getClientes().get(i).getClienteId() == CLIENTE_ID){
                                    goToRegistrarUsuarioConClienteActivity(respuesta.getTarjeta(), respuesta.getClientes().get(i).getClienteId());
                                    break;
                                }else if(i == (respuesta.getClientes().size()-1)){
                                    showDialogFolioIncorrecto();
                                }
                            }
                        }else{
                            // For a card that is not repeated, only the first client is compared.
                            if(respuesta.getClientes().get(0).getClienteId() == CLIENTE_ID){
                                goToRegistrarUsuarioConClienteActivity(respuesta.getTarjeta(), respuesta.getClientes().get(0).getClienteId());
                            }else{
                                showDialogFolioIncorrecto();
                            }
                        }
                    }else{
                        // A null listener means the button just closes the dialog and the user
                        // stays on this screen.
                        new UnaOpcion001Dialog(TarjetaActivity.this, "Advertencia", respuesta.getMsg(), getResources().getDrawable(R.drawable.ic_advertencia), "Aceptar", null)
                                .show(getSupportFragmentManager(), "advertencia");
                    }
                }
            }
        });
    }

    public void showDialogFolioIncorrecto(){
        new UnaOpcion001Dialog(TarjetaActivity.this, "Advertencia", "El folio ingresado es incorrecto, valida con tu empresa", getResources().getDrawable(R.drawable.ic_advertencia), "Aceptar", null)
                .show(getSupportFragmentManager(), "advertencia");
    }

    /**
     * Passes the card under "Tarjeta" and the id under "Cliente_Id". finish removes this screen
     * from the back stack.
     */
    public void goToRegistrarUsuarioConClienteActivity(String qr, int clienteId){
        Intent intent = new Intent(this, RegistrarUsuarioConClienteActivity.class);
        intent.putExtra("Tarjeta", qr);
        intent.putExtra("Cliente_Id", clienteId);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the list section and builds a fresh adapter on each call. A tap sends the card plus
     * the clienteId of the tapped company, read from listEmpresas by position, then finishes this
     * activity.
     */
    public void setupLVEmpresas(String tarjeta, List<Empresa> listEmpresas){
        linLayListado.setVisibility(View.VISIBLE);
        itemEmpresasAfiliadasAdapter = new ItemEmpresasAfiliadasAdapter(this, listEmpresas );
        lVEmpresas.setAdapter(itemEmpresasAfiliadasAdapter);
        lVEmpresas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(TarjetaActivity.this, RegistrarUsuarioConClienteActivity.class);
                intent.putExtra("Tarjeta", tarjeta);
                intent.putExtra("Cliente_Id", listEmpresas.get(position).getClienteId());
                startActivity(intent);
                TarjetaActivity.this.finish();

            }


        });
    }
}
