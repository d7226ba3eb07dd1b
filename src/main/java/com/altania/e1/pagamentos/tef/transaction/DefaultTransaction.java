/*
 * Provides a TefInterface implementation in which every operation does nothing: the setters and
 * actions return without effect and the three getters always return null, so callers get no
 * messages, options or transaction data back.
 */
package com.altania.e1.pagamentos.tef.transaction;

import android.content.Context;
import android.os.Handler;

import com.altania.e1.core.configure.TefConfigure;
import com.altania.e1.core.model.tef.EntradaTef;
import com.altania.e1.core.model.tef.RetornoTef;

public class DefaultTransaction implements TefInterface {
    @Override
    public void setContext(Context context) throws Exception { }

    @Override
    public void setHandler(Handler handler) throws Exception { }

    @Override
    public void realizarConfiguracao(TefConfigure tefConfigure) throws Exception { }

    @Override
    public void ativarTerminal(String chaveConfiguracaoEstabelecimento) throws Exception {

    }

    /**
     * Callers that read the message, collection option or transaction data from this class must
     * handle null, since none is ever produced.
     */
    @Override
    public String getMensagem() throws Exception {
        return null;
    }

    @Override
    public RetornoTef getDadosTransacao() throws Exception { return null; }

    @Override
    public String getOpcaoColeta() throws Exception {
        return null;
    }

    @Override
    public void setOpcaoColeta(String opcao) throws Exception { }

    @Override
    public void realizarTransacao(EntradaTef entradaTef) throws Exception { }

    @Override
    public void cancelarOperacao() throws Exception { }

    @Override
    public void cancelarTransacao(EntradaTef entradaTef) throws Exception {

    }

    @Override
    public void imprimirRelatorio() throws Exception { }

    @Override
    public void reimprimirComprovante() throws Exception { }
}
