/*
 * Drives the example Activity as a user would. It clicks its first child, picks VISA from the
 * dialog's option list, and waits until the result view has text. It then checks for the success
 * prefix followed by the sale JSON: the amount "1050" read as 10.50, a debit, and a receipt
 * starting with the automation name.
 */
package com.altania.e1.pagamentos.exemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.e1.pagamentos.R;
import com.altania.e1.pagamentos.tef.HostTeste;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Runs the example host alone: PAGAR, VISA chosen in the dialog, the result in its view.
 */
public class ExemploActivityTest extends HostTeste {

    @Test
    public void vendaDebitoDoExemplo() throws Exception {
        // Reaches the button through the result view's parent, since the Activity keeps no field
        // for it; child 0 is the button, added first.
        LinearLayout tela = (LinearLayout) activity.resultado.getParent();
        tela.getChildAt(0).performClick();
        escolher("VISA");
        aguardar(() -> activity.resultado.getText().length() > 0);
        String texto = activity.resultado.getText().toString();
        // Read only for the printed trace, not asserted.
        TextView dialogo = view(R.id.message_api);
        System.out.println("Diálogo: " + dialogo.getText() + "\nExemplo: " + texto);

        assertTrue(texto.startsWith("SUCESSO: "));
        // Strips the prefix so the remainder parses as the result JSON.
        JSONObject venda = new JSONObject(texto.substring("SUCESSO: ".length()));
        assertEquals("10.50", venda.getString("valor"));
        assertEquals("debito", venda.getString("pagamento"));
        assertEquals("VISA", venda.getString("administradora"));
        assertTrue(venda.getString("viaCliente").startsWith("PDV EXEMPLO\n"));
    }
}
