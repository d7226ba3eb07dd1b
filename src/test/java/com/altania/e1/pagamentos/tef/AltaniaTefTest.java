/*
 * Tests the static AltaniaTef facade, whose state outlives each call. A Handler set with
 * setHandler collects every TefDefines message into recebidas, and results are read back through
 * the Obter methods. The tests cover saved automation data reaching the next activation, DEFAULT
 * doing nothing, an unknown product failing, and a debit driven entirely through the facade
 * without the dialog.
 */
package com.altania.e1.pagamentos.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altania.e1.core.configure.TefConfigure;
import com.altania.e1.core.constant.tef.TefDefines;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The static facade with the caller's own Handler, which receives the TefDefines messages.
 */
public class AltaniaTefTest extends HostTeste {

    /**
     * Polls through aguardar until a message with this what has arrived; earlier messages stay in
     * the list.
     */
    private void aguardarMensagem(int what) throws InterruptedException {
        aguardar(() -> recebidas.stream().anyMatch(mensagem -> mensagem.what == what));
    }

    /** The progress text of the operation, once it has ended. */
    private String progresso() throws Exception {
        aguardarMensagem(TefDefines.FINALIZAR);
        // The first MENSAGEM carries the progress text; get() fails the test if none arrived.
        String texto = (String) recebidas.stream().filter(mensagem -> mensagem.what == TefDefines.MENSAGEM).findFirst().get().obj;
        // Clearing the list and resetting the product start a fresh session for the next operation
        // in the same test.
        recebidas.clear();
        AltaniaTef.setProduto(TefDefines.DESTAXA);
        return texto;
    }

    @Test
    public void dadosDeAutomacaoConfiguramAProximaOperacao() throws Exception {
        AltaniaTef.setHandler(host);
        new E1_AltaniaTef(activity).informarDadosAutomacao("PDV", "1.0", "ALTANIA", "", "0");
        AltaniaTef.AtivarTerminal("123");
        // The expected text pairs producao "0" and an empty MAC with the partner host and no
        // pinpad part.
        assertEquals("ATIVAÇÃO - app-partner.destaxa.cloud:443", progresso());

        new E1_AltaniaTef(activity).informarDadosAutomacao("PDV", "1.0", "ALTANIA", "AA:BB:CC", "1");
        // The other overload keeps the host and the MAC that were saved.
        AltaniaTef.InformarDadosAutomacao("PDV 2", "2.0", "ALTANIA", "E1", "L1", "T1");
        // A fresh TefConfigure reads the name back from storage, proving the six-argument overload
        // saved it.
        assertEquals("PDV 2", new TefConfigure(activity).getNome());
        AltaniaTef.AtivarTerminal("123");
        // The second activation expects the prod host, as saved with "1", and the saved MAC as a
        // PINPAD suffix.
        assertEquals("ATIVAÇÃO - app-prod.destaxa.cloud:443 - PINPAD AA:BB:CC", progresso());
    }

    @Test
    public void produtoDefaultEProdutoDesconhecido() throws Exception {
        AltaniaTef.setProduto(TefDefines.DEFAULT);
        AltaniaTef.setHandler(host);
        AltaniaTef.RealizarTransacao();
        // Flushes anything posted; an empty list shows RealizarTransacao sends nothing under
        // DEFAULT.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recebidas.isEmpty());
        assertEquals("{}", AltaniaTef.ObterDadosTransacao());

        // An unknown product code is refused with this message, and the transaction data stays
        // empty.
        Exception e = assertThrows(Exception.class, () -> AltaniaTef.setProduto(99));
        assertEquals("Produto TEF não definido", e.getMessage());
        assertEquals("{}", AltaniaTef.ObterDadosTransacao());
    }

    @Test
    public void fachadaSemDialogo() throws Exception {
        AltaniaTef.setContext(activity);
        AltaniaTef.setHandler(host);
        // The amount is passed already formatted with a dot.
        AltaniaTef.RealizarTransacaoDebito("10.50");
        aguardarMensagem(TefDefines.OPCAO_COLETA);
        assertEquals("VISA\nMASTERCARD\nELO", AltaniaTef.ObterOpcaoColeta());
        // Answers the option through the facade instead of the dialog's list.
        AltaniaTef.InformarOpcaoColeta("ELO");
        aguardarMensagem(TefDefines.FINALIZAR);

        // Checks that these four messages arrive first, in exactly this order.
        int[] esperadas = {TefDefines.MENSAGEM, TefDefines.OPCAO_COLETA, TefDefines.DADOS_TRANSACAO, TefDefines.FINALIZAR};
        for (int i = 0; i < esperadas.length; i++) {
            assertEquals(esperadas[i], recebidas.get(i).what);
        }
        assertEquals("TRANSAÇÃO APROVADA", AltaniaTef.ObterMensagemProgresso());
        JSONObject venda = new JSONObject(AltaniaTef.ObterDadosTransacao());
        assertEquals("10.50", venda.getString("valor"));
        assertEquals("ELO", venda.getString("administradora"));

        // A null financing type makes the credit call throw on the caller's thread.
        assertThrows(NullPointerException.class, () -> AltaniaTef.RealizarTransacaoCredito("10.50", null, "1"));
    }
}
