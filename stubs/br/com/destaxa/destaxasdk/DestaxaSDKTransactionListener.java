// Stand-in for the Destaxa SDK, its TEF host and its pinpad (no network, no device): see README.
package br.com.destaxa.destaxasdk;

import java.util.HashMap;
import java.util.List;

public interface DestaxaSDKTransactionListener {
    void onConfig();
    void onBegin();
    void onProgress(String mensagem);
    void onProgress(String mensagem, String tipoMensagem);
    void onBeforeDone();
    void onTransactionDone(HashMap<String, String> dados);
    void onEnd();
    void onAbort(int codigo);
    boolean onRequestDynamicField(HashMap<String, String> campo);
    void onDynamicFieldError(String mensagem);
    void onShowPinpad(boolean exibir);
    void onDisplayPinpadMessage(List<String> linhas);
    void onSetKeyboard();
}
