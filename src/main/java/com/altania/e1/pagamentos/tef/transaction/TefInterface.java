/*
 * Declares the operations a TEF payment back end offers the app: setup with a context, handler and
 * configuration, terminal activation, payment, cancellation, reports, receipts, and reading back
 * the last message, collection option and result.
 */
package com.altania.e1.pagamentos.tef.transaction;

import android.content.Context;
import android.os.Handler;

import com.altania.e1.core.configure.TefConfigure;
import com.altania.e1.core.model.tef.EntradaTef;
import com.altania.e1.core.model.tef.RetornoTef;

public interface TefInterface {
    void setContext(Context context) throws Exception;
    void setHandler(Handler handler) throws Exception;
    void realizarConfiguracao(TefConfigure tefConfigure) throws Exception;
    void ativarTerminal(String chaveConfiguracaoEstabelecimento) throws Exception;
    /**
     * These getters return stored state rather than querying; DefaultTransaction always returns
     * null here.
     */
    String getMensagem() throws Exception;
    RetornoTef getDadosTransacao() throws Exception;
    String getOpcaoColeta() throws Exception;
    void setOpcaoColeta(String opcao) throws Exception;
    void realizarTransacao(EntradaTef entradaTef) throws Exception;
    void cancelarOperacao() throws Exception;
    void cancelarTransacao(EntradaTef entradaTef) throws Exception;
    void imprimirRelatorio() throws Exception;
    void reimprimirComprovante() throws  Exception;
}
