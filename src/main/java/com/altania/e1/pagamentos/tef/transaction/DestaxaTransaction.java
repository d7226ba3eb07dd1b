/*
 * Bridges the app's TEF calls to the DestaxaSDK payment library and relays the SDK's callbacks to
 * an Android Handler. The caller sets a context and handler, then calls realizarConfiguracao,
 * which creates and configures the SDK once; payment, cancellation, report and receipt calls are
 * then forwarded to it. As the SDK reports progress, requests input or finishes, the callbacks
 * store the latest message, collection option or transaction result in fields read by the getters,
 * and post them as Messages whose what is a TefDefines code. onEnd and onAbort drop the SDK, so a
 * new configuration is needed before the next operation.
 */
package com.altania.e1.pagamentos.tef.transaction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import br.com.destaxa.destaxasdk.DestaxaSDK;
import br.com.destaxa.destaxasdk.DestaxaSDKDynamicField;
import br.com.destaxa.destaxasdk.DestaxaSDKTransactionListener;

import com.altania.e1.core.Utils;
import com.altania.e1.core.configure.TefConfigure;
import com.altania.e1.core.constant.tef.TefDefines;
import com.altania.e1.core.model.tef.EntradaTef;
import com.altania.e1.core.model.tef.RetornoTef;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DestaxaTransaction implements DestaxaSDKTransactionListener, TefInterface {
    private DestaxaSDKDynamicField dynamicField;
    private DestaxaSDK destaxa;
    private Handler handler;
    private Context context;

    /**
     * Last text posted to the handler as a progress, prompt or final message; returned by
     * getMensagem.
     */
    private String mensagem;
    /**
     * Last option text taken from the automacao_coleta_opcao entry of a dynamic-field request.
     */
    private String coleta;

    /**
     * Last transaction result mapped in onTransactionDone; stays null until a result arrives while
     * a handler is set.
     */
    private RetornoTef dadosTransacao;

    private void setColeta(String coleta) {
        this.coleta = coleta;
    }

    private void setMensagem(String mensagem) { this.mensagem = mensagem; }

    private Handler getHandler() { return handler; }

    private Context getContext() { return context; }

    private DestaxaSDK getDestaxa() { return destaxa; }

    private DestaxaSDKDynamicField getDynamicField() { return dynamicField; }

    private void setDadosTransacao(RetornoTef dadosTransacao) { this.dadosTransacao = dadosTransacao; }

    /**
     * Both objects are created together in initDestaxa and cleared together in endDestaxa, so this
     * reports whether the SDK is configured and usable.
     */
    private Boolean hasDestaxa() { return destaxa != null && dynamicField != null; }

    /**
     * The context must be an Activity, since the SDK constructor takes one and the cast fails
     * otherwise. Stored message, option and result are reset so values from a previous session are
     * not read back.
     */
    private void initDestaxa() {
        try {
            DestaxaSDK.loadSDK(getContext());

            this.destaxa = new DestaxaSDK(this, (Activity) getContext());
            this.dynamicField = new DestaxaSDKDynamicField();

            this.coleta = null;
            this.mensagem = null;
            this.dadosTransacao = null;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Called when the SDK ends or aborts. Because the context is cleared as well, setContext
     * should be called again before the next realizarConfiguracao, which builds the SDK from it.
     */
    private void endDestaxa() {
        this.context = null;
        this.destaxa = null;
        this.dynamicField = null;
    }

    /**
     * Copies the SDK's result entries into a RetornoTef by fixed key; a key absent from the map
     * leaves that field null, since HashMap.get returns null.
     */
    private RetornoTef hashMap2DadosTransacao(HashMap<String, String> dados) {
        RetornoTef dadosTransacao = null;
        try {
            dadosTransacao = new RetornoTef();
            dadosTransacao.setAutorizacao(dados.get("transacao_autorizacao"));
            dadosTransacao.setNumeroCartao(dados.get("transacao_cartao_numero"));
            dadosTransacao.setMensagem(dados.get("mensagem"));
            dadosTransacao.setParcelas(dados.get("transacao_parcela"));
            dadosTransacao.setNsu(dados.get("transacao_nsu"));
            dadosTransacao.setNsuRede(dados.get("transacao_nsu_rede"));
            dadosTransacao.setRede(dados.get("transacao_rede"));
            dadosTransacao.setCnpjRede(dados.get("transacao_rede_cnpj"));
            dadosTransacao.setViaCliente(dados.get("via_cliente"));
            dadosTransacao.setViaEstabelecimento(dados.get("via_estabelecimento"));
            dadosTransacao.setViaSMS(dados.get("via_cliente_sms"));

            dadosTransacao.setData(dados.get("transacao_data"));
            dadosTransacao.setPagamento(dados.get("transacao_pagamento"));
            dadosTransacao.setAdministradora(dados.get("transacao_administradora"));
            dadosTransacao.setTipoCartao(dados.get("transacao_tipo_cartao"));
            dadosTransacao.setVencimento(dados.get("transacao_vencimento"));
            dadosTransacao.setValor(dados.get("transacao_valor"));

            dadosTransacao.setRelatorioTransacoes(dados.get("relatorio_transacoes"));
        } catch (Exception ex) {
            throw ex;
        }
        return dadosTransacao;
    }

    /**
     * Picks the final text from which fields came back: message and authorization both present
     * means an approval, otherwise a report means a query, otherwise a generic success. For
     * example, a result with only relatorio_transacoes set yields the query text.
     */
    private String definirMensagemOperacao(RetornoTef dadosTransacao) {
        String mensagem = dadosTransacao.getMensagem();
        String autorizacao = dadosTransacao.getAutorizacao();
        String relatorio = dadosTransacao.getRelatorioTransacoes();

        if (mensagem != null && autorizacao != null)
            return "TRANSAÇÃO APROVADA";
        else if (relatorio != null)
            return "CONSULTA REALIZADA COM SUCESSO";
        else
            return "OPERAÇÃO REALIZADA COM SUCESSO";
    }

    private Boolean hasHandler() {
        return handler != null;
    }

    /**
     * Central send path: what carries the TefDefines code and obj the text. Without a handler the
     * message is built but not sent.
     */
    private void enviarInformacaoHandler(Integer operacao, String informacao) {
        Message message = null;
        try {
            message = new Message();
            message.what = operacao;
            message.obj = informacao;
            if (hasHandler()) getHandler().sendMessage(message);
        } catch (Exception ex) {
            throw ex;
        }
    }

    private void enviarMensagemHandler(String mensagem) {
        try {
            setMensagem(mensagem);
            enviarInformacaoHandler(TefDefines.MENSAGEM, mensagem);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Stores the prompt in mensagem rather than coleta and posts it with the INFORMAR_VALOR code.
     */
    private void enviarColetaHandler(String coleta) {
        setMensagem(coleta);
        enviarInformacaoHandler(TefDefines.INFORMAR_VALOR, coleta);
    }

    /**
     * The option text is stored before posting so a handler reading getOpcaoColeta sees the same
     * value it was notified about.
     */
    private void enviarOpcaoColetaHandler(HashMap<String, String> dados) {
        String opcao = null;
        try {
            opcao = dados.get("automacao_coleta_opcao");
            setColeta(opcao);
            enviarInformacaoHandler(TefDefines.OPCAO_COLETA, opcao);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * The result is stored before posting so getDadosTransacao returns it when the handler reacts;
     * the message itself carries only its toString text.
     */
    private void enviarDadosTransacaoHandler(RetornoTef dadosTransacao) {
        try {
            setDadosTransacao(dadosTransacao);
            enviarInformacaoHandler(TefDefines.DADOS_TRANSACAO, dadosTransacao.toString());
        } catch (Exception ex) {
            throw ex;
        }
    }

    private void enviarFinalizacaoHandler(String mensagem) {
        try {
            setMensagem(mensagem);
            enviarInformacaoHandler(TefDefines.FINALIZAR, mensagem);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void setContext(Context context) throws Exception {
        this.context = context;
    }

    @Override
    public void setHandler(Handler handler) throws Exception {
        this.handler = handler;
    }

    /**
     * Does nothing if the SDK already exists, so changed settings only take effect after onEnd or
     * onAbort has cleared it.
     */
    @Override
    public void realizarConfiguracao(TefConfigure tefConfigure) throws Exception {
        String hostTcpIp = null;
        String macPinpad = null;
        try {
            if (!hasDestaxa()) {
                initDestaxa();
                // A producao value of "0" selects the partner host and any other value the
                // production host; an empty pinpad MAC is passed on as null.
                hostTcpIp = tefConfigure.getProducao().equals("0") ? "app-partner.destaxa.cloud" : "app-prod.destaxa.cloud";
                macPinpad = tefConfigure.getMacPinpad().isEmpty() ? null : tefConfigure.getMacPinpad();
                getDestaxa().configurar(hostTcpIp, TefDefines.PORT, tefConfigure.getVersao(), tefConfigure.getNome(), tefConfigure.getTextoPinpad(), macPinpad);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * This and the other forwarding methods below use the SDK created by realizarConfiguracao;
     * before that, or after onEnd or onAbort, getDestaxa returns null and the call throws
     * NullPointerException.
     */
    @Override
    public void ativarTerminal(String chaveConfiguracaoEstabelecimento) throws Exception {
        try {
            getDestaxa().ativarTerminal(chaveConfiguracaoEstabelecimento);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public String getMensagem() throws Exception {
        return mensagem;
    }

    @Override
    public RetornoTef getDadosTransacao() throws Exception {
        return dadosTransacao;
    }

    @Override
    public String getOpcaoColeta() throws Exception {
        return coleta;
    }

    /**
     * Answers a pending dynamic-field request from onRequestDynamicField with the value the user
     * chose or typed.
     */
    @Override
    public void setOpcaoColeta(String opcao) throws Exception {
        try {
            getDestaxa().enviarCampoDinamico(opcao);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void realizarTransacao(EntradaTef entradaTef) throws Exception {
        try {
            getDestaxa().pagar(entradaTef.getValor(), entradaTef.getTipoFinanciamento(), entradaTef.getNumeroParcelas(), entradaTef.getJuros());
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void cancelarOperacao() throws Exception {
        try {
            getDestaxa().cancelarProcessamento();
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void cancelarTransacao(EntradaTef entradaTef) throws Exception {
        try {
            getDestaxa().cancelarTransacao(entradaTef.getValor(), entradaTef.getNsu(), entradaTef.getData());
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Requests the report for the current date, formatted with the pattern dd/MM/yy by
     * Utils.gerarDataFormatada.
     */
    @Override
    public void imprimirRelatorio() throws Exception {
        String data = null;
        try {
            data = Utils.gerarDataFormatada("dd/MM/yy", new Date());
            getDestaxa().obterRelatorio(data);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void reimprimirComprovante() throws Exception {
        try {
            getDestaxa().obterComprovante();
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void onConfig() {

    }

    @Override
    public void onBegin() {

    }

    /**
     * Progress text is stored only when a handler is set.
     */
    @Override
    public void onProgress(String mensagem) {
        if (hasHandler()) enviarMensagemHandler(mensagem);
    }

    @Override
    public void onProgress(String mensagem, String tipoMensagem) {

    }

    @Override
    public void onBeforeDone() {

    }

    /**
     * Data is posted before the final message, so the handler has the result when it sees
     * FINALIZAR. Without a handler the mapped result is discarded and getDadosTransacao keeps its
     * old value.
     */
    @Override
    public void onTransactionDone(HashMap<String, String> dados) {
        RetornoTef dadosTransacao = null;
        String mensagemOperacao = null;
        dadosTransacao = hashMap2DadosTransacao(dados);
        if (hasHandler()) {
            enviarDadosTransacaoHandler(dadosTransacao);
            mensagemOperacao = definirMensagemOperacao(dadosTransacao);
            enviarFinalizacaoHandler(mensagemOperacao);
        }
    }

    @Override
    public void onEnd() {
        endDestaxa();
    }

    /**
     * The SDK is dropped first; the handler then gets the code inside the text, e.g. codigo 12
     * gives "TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [12]". Locale.ROOT keeps the digits plain ASCII.
     */
    @Override
    public void onAbort(int codigo) {
        String mensagem = null;
        endDestaxa();
        mensagem = String.format(Locale.ROOT, "TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [%d]", codigo);
        if (hasHandler()) enviarFinalizacaoHandler(mensagem);
    }

    /**
     * If any entry's value equals transacao_valor, the sale amount is asked for; otherwise the
     * option text is relayed. Always returns true, and only returns when no handler is set.
     */
    @Override
    public boolean onRequestDynamicField(HashMap<String, String> dados) {
        String mensagemVenda = "INFORME O VALOR PARA VENDA";
        if (hasHandler()) {
            if (dados.containsValue("transacao_valor"))
                enviarColetaHandler(mensagemVenda);
            else
                enviarOpcaoColetaHandler(dados);
        }
        return true;
    }

    /**
     * An invalid dynamic-field answer is posted as a FINALIZAR message carrying the SDK's text.
     */
    @Override
    public void onDynamicFieldError(String mensagem) {
        if (hasHandler()) enviarFinalizacaoHandler(mensagem);
    }

    @Override
    public void onShowPinpad(boolean exibir) {

    }

    @Override
    public void onDisplayPinpadMessage(List<String> list) {

    }

    @Override
    public void onSetKeyboard() {

    }
}
