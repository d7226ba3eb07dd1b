/*
 * Runs E1_AltaniaTef operations end to end under Robolectric. Each test starts an operation with
 * the inherited host Handler, answers the dialog through its views, and reads the single final
 * message through sucesso or erro, which also reset the product for the next operation. Successes
 * are checked as JSON fields; failures as error text, whose bracketed code is [1] for an operator
 * cancel and [2] for a refusal. It also covers the amount mask, one instance reused for a sale and
 * its cancellation, and refusal of a second start.
 */
package com.altania.e1.pagamentos.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altania.e1.pagamentos.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of E1_AltaniaTef as a host app runs them, through the dialog and the SDK stand-in.
 */
public class E1_AltaniaTefTest extends HostTeste {

    /**
     * Goes through view, which idles the main looper first so pending dialog updates are applied.
     */
    private String mensagemDialogo() {
        TextView mensagem = view(R.id.message_api);
        return mensagem.getText().toString();
    }

    /**
     * Returns the amount field only once it is visible, that is, once the operation asks for the
     * amount.
     */
    private EditText campoValor() throws InterruptedException {
        EditText valor = view(R.id.value_api);
        aguardar(() -> valor.getVisibility() == View.VISIBLE);
        return valor;
    }

    @Test
    public void ativarTerminal() throws Exception {
        new E1_AltaniaTef(activity).ativarTerminal("12345678000199", host);
        assertEquals("TERMINAL ATIVADO PARA 12345678000199", sucesso().getString("mensagem"));
        // On success the dialog shows the generic success text, while the key comes back in the
        // result.
        assertEquals("OPERAÇÃO REALIZADA COM SUCESSO", mensagemDialogo());

        // An empty key must end in an error with code [2].
        new E1_AltaniaTef(activity).ativarTerminal("", host);
        assertEquals("TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [2]", erro());
    }

    @Test
    public void vendaComEntradaFixaEOpcaoEscolhidaNoDialogo() throws Exception {
        // No amount is given, yet a 1.23 debit in one installment is expected, so this call runs
        // with fixed input.
        new E1_AltaniaTef(activity).iniciarVenda(host);
        escolher("MASTERCARD");
        JSONObject venda = sucesso();
        assertEquals("1.23", venda.getString("valor"));
        assertEquals("debito", venda.getString("pagamento"));
        assertEquals("1", venda.getString("parcelas"));
        assertEquals("MASTERCARD", venda.getString("administradora"));
        assertEquals("TRANSAÇÃO APROVADA", mensagemDialogo());
    }

    @Test
    public void vendaCreditoParceladaComJuros() throws Exception {
        // "25000" is cents, giving 250.00; the results tie 3 to the installment count and 2 to a
        // receipt marked with interest.
        new E1_AltaniaTef(activity).iniciarVendaCredito("25000", 3, 2, host);
        escolher("ELO");
        JSONObject venda = sucesso();
        assertEquals("250.00", venda.getString("valor"));
        assertEquals("credito", venda.getString("pagamento"));
        assertEquals("3", venda.getString("parcelas"));
        assertTrue(venda.getString("viaCliente").contains("3X COM JUROS"));
    }

    @Test
    public void cancelarTransacaoPeloNsu() throws Exception {
        // The sale and its cancellation run one after the other on the same instance.
        E1_AltaniaTef tef = new E1_AltaniaTef(activity);
        tef.iniciarVendaDebito("1050", host);
        escolher("VISA");
        JSONObject venda = sucesso();
        // Kept so the test can check afterwards that the sale's dialog closes.
        Dialog dialogoVenda = ShadowDialog.getLatestDialog();
        // Cancellation needs the sale's amount in the same cents form, plus its NSU and date.
        tef.iniciarCancelamento("1050", venda.getString("nsu"), venda.getString("data"), host);
        JSONObject cancelamento = sucesso();
        assertEquals("cancelamento", cancelamento.getString("pagamento"));
        assertEquals("10.50", cancelamento.getString("valor"));
        // The cancellation gets an NSU of its own.
        assertNotEquals(venda.getString("nsu"), cancelamento.getString("nsu"));
        aguardar(() -> !dialogoVenda.isShowing());

        // An NSU that matches no sale is refused with code [2].
        new E1_AltaniaTef(activity).iniciarCancelamento("1050", "999999", venda.getString("data"), host);
        assertEquals("TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [2]", erro());
    }

    @Test
    public void reimprimirUltimoComprovante() throws Exception {
        // A full VISA debit of 9.90 runs first, so there is a last receipt to reprint.
        JSONObject venda = vender("990");
        new E1_AltaniaTef(activity).iniciarReimpressaoComprovante(host);
        JSONObject comprovante = sucesso();
        assertEquals(venda.getString("nsu"), comprovante.getString("nsu"));
        assertEquals(venda.getString("viaCliente"), comprovante.getString("viaCliente"));
        assertEquals(venda.getString("viaEstabelecimento"), comprovante.getString("viaEstabelecimento"));
    }

    @Test
    public void relatorioDiario() throws Exception {
        JSONObject venda = vender("777");
        new E1_AltaniaTef(activity).gerarRelatorioDiario(host);
        String relatorio = sucesso().getString("relatorioTransacoes");
        // Each sale is listed as "NSU <nsu> DEBITO <amount>", so "777" cents shows as 7.77; the
        // report itself is the failure message.
        assertTrue(relatorio, relatorio.contains("NSU " + venda.getString("nsu") + " DEBITO 7.77\n"));
        assertTrue(relatorio, relatorio.contains("TOTAL "));
        assertEquals("CONSULTA REALIZADA COM SUCESSO", mensagemDialogo());
    }

    @Test
    public void valorDigitadoNoDialogoComMascara() throws Exception {
        // "000" is zero, so the dialog asks for the amount instead of starting with one.
        new E1_AltaniaTef(activity).iniciarVendaDebito("000", host);
        EditText valor = campoValor();
        // A tap on the empty field keeps the operation waiting for the amount.
        valor.performClick();
        assertEquals("Valor para transação não informado", mensagemDialogo());
        // Each appended digit passes through the mask: 1 gives 0,01, 10 gives 0,10, 105 gives
        // 1,05, and 1050 gives 10,50.
        String[] mascara = {"0,01", "0,10", "1,05", "10,50"};
        for (int i = 0; i < mascara.length; i++) {
            valor.append("1050".substring(i, i + 1));
            assertEquals(mascara[i], valor.getText().toString());
        }
        // The second tap sends the masked amount, which must come back as 10.50 with a dot.
        valor.performClick();
        escolher("VISA");
        assertEquals("10.50", sucesso().getString("valor"));
    }

    @Test
    public void botaoCancelarEncerraOperacao() throws Exception {
        new E1_AltaniaTef(activity).iniciarVenda(host);
        View opcoes = view(R.id.options_api);
        // Waits for the option list, so the cancel button acts while a choice is pending.
        aguardar(() -> opcoes.getVisibility() == View.VISIBLE);
        ((View) view(R.id.cancel_api)).performClick();
        // An operator cancel ends with code [1].
        assertEquals("TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [1]", erro());
    }

    @Test
    public void valorVazioOuJaFormatado() throws Exception {
        E1_AltaniaTef tef = new E1_AltaniaTef(activity);
        // An empty amount throws on the caller's thread before any dialog is shown.
        assertThrows(StringIndexOutOfBoundsException.class, () -> tef.iniciarVendaDebito("", host));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // An amount already written as "10.50" is taken as is, not read as cents.
        assertEquals("10.50", vender("10.50").getString("valor"));
    }

    @Test
    public void segundoInicioDuranteExecucao() throws Exception {
        E1_AltaniaTef tef = new E1_AltaniaTef(activity);
        tef.iniciarVenda(host);
        // A second start on the same instance while the first operation's thread still runs is
        // refused with this message.
        Exception e = assertThrows(Exception.class, () -> tef.iniciarVenda(host));
        assertEquals("Thread em execução", e.getMessage());
    }
}
