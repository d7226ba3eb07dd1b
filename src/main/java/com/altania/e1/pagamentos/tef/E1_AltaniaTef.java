/*
 * Runs one TEF operation at a time behind a modal dialog. Each public starter records the request
 * in an EntradaTef, queues INICIAR to a main-looper Handler that builds the dialog, and starts a
 * worker thread. That thread's run() dispatches by kind to AltaniaTef's static methods and hands
 * them the same Handler. Codes arriving at the Handler switch the dialog between progress text, an
 * option list and an amount field, reading their content from AltaniaTef; clicks answer through
 * AltaniaTef.InformarOpcaoColeta or RealizarCancelamentoOperacao. FINALIZAR or any caught
 * exception calls finalizarTransacao, which posts the JSON result or error text to the app's
 * Handler and marks the instance idle again.
 */
package com.altania.e1.pagamentos.tef;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.altania.e1.core.Mask;
import com.altania.e1.core.constant.Returns;
import com.altania.e1.core.constant.tef.TefDefines;
import com.altania.e1.core.model.tef.EntradaTef;
import com.altania.e1.pagamentos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * iniciarTransacao runs this object by wrapping it in a new Thread for each operation, so one
 * instance can serve several operations in turn.
 */
public class E1_AltaniaTef extends Thread{

    private final String TAG = E1_AltaniaTef.class.getSimpleName();

    //<editor-fold desc="THREAD">

    // Objetos criados na classe
    private Boolean idle;
    /**
     * Request of the current operation. Each public method replaces it on the caller's thread, and
     * run() reads it on the worker thread.
     */
    private EntradaTef tef;
    /**
     * JSON of the transaction data, set on DADOS_TRANSACAO. At FINALIZAR its presence decides
     * SUCCESS over ERROR, and finalizarTransacao clears it.
     */
    private String result;
    /**
     * Receives the final outcome: what is Returns.SUCCESS or Returns.ERROR, and obj is the JSON
     * result or an error text.
     */
    private Handler appHandler;
    private Context appContext;

    //<editor-fold desc="SET e GET">
    private void setIdle(Boolean idle){
        this.idle = idle;
    }

    private Boolean getIdle(){
        return this.idle;
    }

    private void setAppHandler(Handler appHandler){
        this.appHandler = appHandler;
    }

    private Handler getAppHandler(){
        return this.appHandler;
    }

    private void setAppContext(Context appContext){
        this.appContext = appContext;
    }

    private Context getAppContext(){
        return this.appContext;
    }
    //</editor-fold>

    private Handler handler = new Handler(Looper.getMainLooper()){
        // Runs on the main looper, so the dialog's views are touched only here. Each TefDefines
        // code maps to one dialog state, and the text is pulled from AltaniaTef rather than taken
        // from msg.obj, which is only logged.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String saida = null;
            ArrayAdapter<String> adapter = null;

            Log.d(TAG, "What [" + msg.what + "]");
            Log.d(TAG, "Obj [" + msg.obj + "]");
            try{
                if (msg.what == TefDefines.INICIAR) {
                    inflater = ((Activity)getAppContext()).getLayoutInflater();
                    view = inflater.inflate(R.layout.transaction_api, null);
                    mensagem = view.findViewById(R.id.message_api);
                    value = view.findViewById(R.id.value_api);
                    value.addTextChangedListener(Mask.valor(value));
                    value.setOnClickListener(informar_valor);
                    options = view.findViewById(R.id.options_api);
                    options.setOnItemClickListener(opcao_coleta);
                    cancel = view.findViewById(R.id.cancel_api);
                    cancel.setOnClickListener(cancelar_operacao);
                    builder = new AlertDialog.Builder(getAppContext());
                    builder.setView(view);
                    dialog = builder.create();
                    // The dialog cannot be closed by an outside touch or the back key, so in this
                    // class it closes only through aguardarFinalizacao.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }else if (msg.what == TefDefines.MENSAGEM) {
                    saida = AltaniaTef.ObterMensagemProgresso();
                    mensagem.setText(saida.toUpperCase());
                    cancel.setVisibility(View.VISIBLE);
                    options.setVisibility(View.GONE);
                    value.setVisibility(View.GONE);
                }else if (msg.what == TefDefines.OPCAO_COLETA) {
                    saida = AltaniaTef.ObterOpcaoColeta();
                    // Each line of the option text becomes one row, so "A" and "B" separated by a
                    // newline give two rows; a click sends the row text back through opcao_coleta.
                    adapter = new ArrayAdapter<String>(getAppContext(), android.R.layout.simple_list_item_1, tratarOpcaoColeta(saida));
                    mensagem.setText("SELECIONE UMA OPÇÃO:");
                    options.setAdapter(adapter);
                    options.setVisibility(View.VISIBLE);
                    value.setVisibility(View.GONE);
                }else if (msg.what == TefDefines.INFORMAR_VALOR) {
                    saida = AltaniaTef.ObterMensagemProgresso();
                    mensagem.setText(saida.toUpperCase());
                    value.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.VISIBLE);
                    options.setVisibility(View.GONE);
                }else if (msg.what == TefDefines.DADOS_TRANSACAO) {
                    // Only stores the JSON; the dialog stays as it is until FINALIZAR.
                    result = AltaniaTef.ObterDadosTransacao();
                }else if (msg.what == TefDefines.FINALIZAR) {
                    saida = AltaniaTef.ObterMensagemProgresso();
                    mensagem.setText(saida.toUpperCase());
                    options.setVisibility(View.GONE);
                    value.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    // The dismissal is scheduled first, so the final message stays visible for
                    // 1500 ms while the app is notified straight away.
                    aguardarFinalizacao();
                    // With no DADOS_TRANSACAO received before this point, the progress text
                    // becomes the error text.
                    if (result == null){
                        finalizarTransacao(saida, Returns.ERROR);
                    } else {
                        finalizarTransacao(result, Returns.SUCCESS);
                    }
                }else{
                    mensagem.setText("Estado indefinido");
                    cancel.setVisibility(View.GONE);
                    aguardarFinalizacao();
                    finalizarTransacao("Erro desconhecido",Returns.ERROR);
                }

            }catch (Exception e){
                // Any failure, including a view still null because INICIAR has not yet run, ends
                // the operation with the exception message and ERROR.
                finalizarTransacao(e.getMessage(),Returns.ERROR);
            }
        }
    };

    /**
     * Dismisses this operation's dialog from a Timer thread after 1500 ms, even when the next
     * operation has opened its own by then. The Timer is cancelled once it has run, so its
     * thread ends.
     */
    private void aguardarFinalizacao(){
        final AlertDialog finalizado = dialog;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finalizado.dismiss();
                timer.cancel();
            }
        },1500);
    }

    /**
     * Returns a modifiable ArrayList copy of the lines. String.split drops trailing empty strings,
     * so a final newline adds no empty row; a null text gives null.
     */
    private List<String> tratarOpcaoColeta(String opcaoColeta) {

        try {
            if (opcaoColeta == null){
                return null;
            }
            return new ArrayList<String>(Arrays.asList(opcaoColeta.split("\n")));
        }catch (Exception e){
            Log.e(TAG,"tratarOpcaoColeta(" + e.getMessage() + ")");
            throw e;
        }
    }

    /**
     * A null value throws NullPointerException at length(), before the try, so it is not logged.
     */
    private String tratarValor(String valorTransacao) {

        String fim = null;
        String inicio = null;
        int length = valorTransacao.length();

        // Valor já no formato com ponto e duas casas decimais
        final String PATTERN = "^[0-9]*\\.[0-9][0-9]$";

        try {

            // The pattern also accepts a value with no integer part, such as ".50"; "12.50" is
            // returned unchanged.
            if (valorTransacao.matches(PATTERN)){
                return valorTransacao;
            }

            // A single digit, for example "5", is padded to "05", which gives ".05". An empty
            // value gives a negative index and substring throws; that is logged and rethrown.
            if (length == 1){
                valorTransacao = "0" + valorTransacao;
                length = 2;
            }
            // Otherwise the last two characters become the decimals: "1250" splits into "12" and
            // "50", giving "12.50".
            inicio = valorTransacao.substring(0, (length-2));
            fim = valorTransacao.substring((length-2), length);

            return String.format("%s.%s",inicio, fim);
        }catch (Exception e){
            Log.e(TAG,"tratarValor(" + e.getMessage() + ")");
            throw e;
        }
    }

    /**
     * Only an idle instance starts a thread, a new one for each operation, which runs this
     * instance's run(). finalizarTransacao restores idle.
     */
    private void iniciarTransacao() throws Exception {
        if (getIdle()){
            setIdle(false);
            new Thread(this).start();
        }else{
            throw new Exception("Thread em execução");
        }

    }

    /**
     * Every end of an operation, success or failure, passes through here. It is the only place
     * that makes the instance idle again and clears result, so a run that never reaches it leaves
     * the instance busy.
     */
    private void finalizarTransacao(String data, int value ) {

        Message message = new Message();
        message.obj = data;
        message.what = value;
        // Each public starter sets the app handler before queuing INICIAR, so it is present for
        // any operation begun through them.
        getAppHandler().sendMessage(message);

        setIdle(true);
        result = null;
    }

    //<editor-fold desc="Objetos para Layout">
    private View view;
    /**
     * Created on INICIAR and replaced on the next INICIAR; they are null until the first one.
     */
    private Button cancel;
    private EditText value;
    private ListView options;
    private TextView mensagem;
    private AlertDialog dialog;
    private LayoutInflater inflater;
    private AlertDialog.Builder builder;
    //</editor-fold>

    //<editor-fold desc="Clicks das Opções">
    private final View.OnClickListener cancelar_operacao = (view) -> {
        // Asks the product to stop the running operation; a failure ends the operation with ERROR.
        try {
            AltaniaTef.RealizarCancelamentoOperacao();
        }catch (Exception e){
            finalizarTransacao(e.getMessage(),Returns.ERROR);
        }
    };

    private final View.OnClickListener informar_valor  = (view) ->{
        String valor = null;
        try {
            valor = value.getText().toString();
            if (valor.isEmpty()){
                // The operation is still waiting for the amount, so the dialog asks again.
                mensagem.setText("Valor para transação não informado");
                return;
            }
            // A comma decimal becomes a dot, so "12,50" gives "12.50", and the amount travels
            // through the same channel as collected options.
            valor = valor.replace(",",".");
            AltaniaTef.InformarOpcaoColeta(valor);
        }catch (Exception e){
            finalizarTransacao(e.getMessage(), Returns.ERROR);
        }
    };

    private final AdapterView.OnItemClickListener opcao_coleta = (adapterView, view, position, id) -> {
        String opcaoColeta = null;
        try {
            // The row text, as split by tratarOpcaoColeta, is sent back unchanged as the choice.
            opcaoColeta = (String) adapterView.getAdapter().getItem(position);
            AltaniaTef.InformarOpcaoColeta(opcaoColeta);
        }catch (Exception e){
            finalizarTransacao(e.getMessage(), Returns.ERROR);
        }
    };
    //</editor-fold>

    public E1_AltaniaTef(Context appContext){
        // The context must be an Activity for the dialog to open. It is also stored in AltaniaTef's
        // static state, which every instance shares.
        setIdle(true);
        setAppContext(appContext);
        AltaniaTef.setContext(appContext);
    }

    @Override
    public void run() {
        // Thread.run only calls a Runnable passed to the Thread's constructor; none is passed
        // here, so this call does nothing.
        super.run();

        try {

            // AltaniaTef keeps one static handler, so the handler passed to the product belongs to
            // the instance whose operation started last.
            AltaniaTef.setHandler(handler);

           // Dispatches on the kind set by the public starter; each AltaniaTef call configures the
           // product before acting.
           switch (tef.getTransacao()){
               case "ativar":
                   AltaniaTef.AtivarTerminal(tef.getDocumento());
                   break;
               case "vender":
                   AltaniaTef.RealizarTransacao();
                   break;
               case "debito":
                   AltaniaTef.RealizarTransacaoDebito(tef.getValorTransacao());
                   break;
               case "credito":
                   // Installments go as text because AltaniaTef parses them back, so 3 becomes "3"
                   // and then 3 again.
                   String parcelas = String.valueOf(tef.getNumeroParcelas());
                   AltaniaTef.RealizarTransacaoCredito(tef.getValorTransacao(),tef.getTipoFinanciamento(),parcelas);
                   break;
               case "cancelar":
                   AltaniaTef.RealizarCancelamentoTransacao(tef.getValorTransacao(),tef.getNsu(),tef.getData());
                   break;
               case "relatorio":
                   AltaniaTef.ImprimirRelatorioDiario();
                   break;
               case "reimprimir":
                   AltaniaTef.ReimprimirUltimoComprovante();
                   break;
               default:
                   // An unknown kind sends Returns.ERROR to this dialog handler instead of calling
                   // finalizarTransacao.
                   handler.sendEmptyMessage(Returns.ERROR);
           }

        }catch (Exception e){
            finalizarTransacao(e.getMessage(),Returns.ERROR);
        }
    }

    //</editor-fold>

    //<editor-fold desc="PUBLIC">
    public boolean informarDadosAutomacao(String acNome, String acVersao, String acTextoPinPad,String acMacPinPad, String acProducao)throws Exception{
        // Returns true whenever no exception is thrown; errors from AltaniaTef propagate to the
        // caller, and no handler or dialog is involved.
        AltaniaTef.InformarDadosAutomacao(acNome, acVersao, acTextoPinPad,acMacPinPad,acProducao);
        return true;
    }

    public void ativarTerminal(String cnpjCpf, Handler appHandler) throws Exception {

        setAppHandler(appHandler);

        tef = new EntradaTef();

        tef.setDocumento(cnpjCpf);
        tef.setTransacao("ativar");

        // INICIAR is queued before the worker starts, so this handler processes it before any
        // later message sent to it, and the views exist by then.
        handler.sendEmptyMessage(TefDefines.INICIAR);
        iniciarTransacao();
    }

    public void iniciarVenda(Handler appHandler) throws Exception {

        setAppHandler(appHandler);

        tef = new EntradaTef();
        tef.setTransacao("vender");

        handler.sendEmptyMessage(TefDefines.INICIAR);
        iniciarTransacao();
    }

    public void iniciarVendaDebito(String valorTransacao, Handler appHandler) throws Exception {

        setAppHandler(appHandler);
        // The amount is normalized first, so a bad value throws before INICIAR is queued and no
        // dialog opens.
        String valor = tratarValor(valorTransacao);

        tef = new EntradaTef();

        tef.setValorTransacao(valor);
        tef.setTransacao("debito");

        handler.sendEmptyMessage(TefDefines.INICIAR);
        iniciarTransacao();
    }

    public void iniciarVendaCredito(String valorTransacao, int parcelas, int financiamento,Handler appHandler) throws Exception {

        setAppHandler(appHandler);
        String valor = tratarValor(valorTransacao);
        // Passed on as text. AltaniaTef treats "2" as financing with interest.
        String tipoFinanciamento = String.valueOf(financiamento);

        tef = new EntradaTef();

        tef.setValorTransacao(valor);
        tef.setNumeroParcelas(parcelas);
        tef.setTipoFinanciamento(tipoFinanciamento);
        tef.setTransacao("credito");

        handler.sendEmptyMessage(TefDefines.INICIAR);
        iniciarTransacao();
    }

    public void iniciarCancelamento(String valorTransacao, String nsu, String data, Handler appHandler) throws Exception {

        setAppHandler(appHandler);
        String valor = tratarValor(valorTransacao);

        tef = new EntradaTef();

        tef.setNsu(nsu);
        tef.setData(data);
        tef.setValorTransacao(valor);
        tef.setTransacao("cancelar");

        handler.sendEmptyMessage(TefDefines.INICIAR);
        iniciarTransacao();
    }

    public void iniciarReimpressaoComprovante(Handler appHandler) throws Exception {

        setAppHandler(appHandler);

        tef = new EntradaTef();
        tef.setTransacao("reimprimir");

        handler.sendEmptyMessage(TefDefines.INICIAR);
        iniciarTransacao();
    }

    public void gerarRelatorioDiario(Handler appHandler) throws Exception {

        setAppHandler(appHandler);

        tef = new EntradaTef();
        tef.setTransacao("relatorio");

        handler.sendEmptyMessage(TefDefines.INICIAR);
        iniciarTransacao();
    }
    //</editor-fold>

}
