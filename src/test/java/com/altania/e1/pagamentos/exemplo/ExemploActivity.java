/*
 * Builds its screen in code, with a button above a result TextView. A click creates an
 * E1_AltaniaTef for this Activity, stores the automation data, and starts a debit of "1050" in
 * cents, passing a Handler bound to the main looper. That Handler later writes the outcome into
 * the TextView.
 */
package com.altania.e1.pagamentos.exemplo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.e1.core.constant.Returns;
import com.altania.e1.pagamentos.tef.E1_AltaniaTef;

/**
 * Example host: the part a point-of-sale app writes. PAGAR starts a debit sale of 10,50 and what
 * comes back is shown below it.
 */
public class ExemploActivity extends Activity {

    /**
     * Package-private, and read directly by the tests in this package.
     */
    TextView resultado;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any what other than Returns.SUCCESS, not only ERROR, is shown as an error; a null
            // obj prints as "null".
            resultado.setText((msg.what == Returns.SUCCESS ? "SUCESSO: " : "ERRO: ") + msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button pagar = new Button(this);
        pagar.setText("PAGAR 10,50");
        // The listener uses resultado, which is assigned below but before any click can happen.
        pagar.setOnClickListener(view -> {
            try {
                E1_AltaniaTef tef = new E1_AltaniaTef(this);
                tef.informarDadosAutomacao("PDV EXEMPLO", "1.0", "ALTANIA", "", "0");
                tef.iniciarVendaDebito("1050", handler);
            } catch (Exception e) {
                resultado.setText("ERRO: " + e.getMessage());
            }
        });
        resultado = new TextView(this);
        LinearLayout tela = new LinearLayout(this);
        tela.setOrientation(LinearLayout.VERTICAL);
        tela.addView(pagar);
        tela.addView(resultado);
        setContentView(tela);
    }
}
