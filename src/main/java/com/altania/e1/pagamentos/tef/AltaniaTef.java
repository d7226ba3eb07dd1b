/*
 * Static facade over one TEF product, keeping context, handler, product and configuration in
 * static fields shared by every caller. setProduto picks DefaultTransaction or DestaxaTransaction,
 * and InformarDadosAutomacao builds and saves a TefConfigure. Each operation method fills in a
 * missing configuration, picks DESTAXA when no product is set, pushes context, handler and
 * configuration into the product, then starts the operation. The Obter and Informar methods read
 * from or answer the product while it runs. Errors are logged with the method name and rethrown.
 */
package com.altania.e1.pagamentos.tef;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.altania.e1.core.configure.TefConfigure;
import com.altania.e1.core.constant.tef.TefDefines;
import com.altania.e1.core.model.tef.EntradaTef;
import com.altania.e1.core.model.tef.RetornoTef;
import com.altania.e1.pagamentos.tef.transaction.DefaultTransaction;
import com.altania.e1.pagamentos.tef.transaction.DestaxaTransaction;
import com.altania.e1.pagamentos.tef.transaction.TefInterface;

public class AltaniaTef {

	//<editor-fold desc="CLASS">
	private static final String TAG = AltaniaTef.class.getSimpleName();

	/**
	 * Handler handed to the product before each operation; it is null until setHandler runs.
	 */
	private static Handler handler;
	private static Context context;
	/**
	 * Current product. It stays null until setProduto or an operation method runs, so the Obter
	 * and Informar methods and RealizarCancelamentoOperacao throw NullPointerException if called
	 * before that.
	 */
	private static TefInterface tef;
	/**
	 * Configuration passed to the product. Each InformarDadosAutomacao call replaces it whole;
	 * otherwise initConfigure creates it on first use.
	 */
	private static TefConfigure configure;

	private static Handler getHandler(){
		return handler;
	}

	private static Context getContext(){
		return context;
	}

	private static TefInterface getTef(){
		return tef;
	}

	private static TefConfigure getConfigure(){
		return configure;
	}

	private static Boolean hasProduto(){
		return (tef != null);
	}

	private static Boolean hasConfigure(){
		return(configure != null);
	}

	/**
	 * Uses whatever context is stored at that moment, so setContext should run first; none of the
	 * values set by InformarDadosAutomacao are applied here.
	 */
	private static void initConfigure(){
		configure = new TefConfigure(getContext());
	}

	public static void setContext(Context appContext){
		context = appContext;
	}

	public static void setHandler(Handler appHandler){
		handler = appHandler;
	}

	/**
	 * Replaces any previous product; for example, DESTAXA gives a new DestaxaTransaction, and any
	 * other code is logged and throws. The new object gets its context, handler and configuration
	 * only when the next operation method runs.
	 */
	public static void setProduto(int produto) throws Exception {
		try {
			if(produto == TefDefines.DEFAULT) {
				tef = new DefaultTransaction();
			}else if(produto == TefDefines.DESTAXA) {
				tef = new DestaxaTransaction();
			}else{
				throw new Exception("Produto TEF não definido");
			}
		}catch (Exception e){
			Log.e(TAG,"[Erro] setProduto(" + e.getMessage() +")");
			throw e;
		}
	}
	//</editor-fold>

	//<editor-fold desc="Informar Dados de Automação">
	public static void InformarDadosAutomacao(String acNome, String acVersao, String acTextoPinpad, String acMacPinpad, String acProducao) {
		try {
			// A new object on each call, so values from an earlier call are not merged in; salvar
			// runs only after all five setters.
			configure = new TefConfigure(getContext());
			configure.setNome(acNome);
			configure.setVersao(acVersao);
			configure.setTextoPinpad(acTextoPinpad);
			configure.setMacPinpad(acMacPinpad);
			configure.setProducao(acProducao);
			configure.salvar();
		}catch (Exception e){
			Log.e(TAG,"[Erro] InformarDadosAutomacao(" + e.getMessage() +")");
			throw e;
		}
	}

	/**
	 * Same flow as the other overload, with estabelecimento, loja and terminal in place of
	 * acMacPinpad and acProducao.
	 */
	public static void InformarDadosAutomacao(String acNome, String acVersao, String acTextoPinpad, String estabelecimento, String loja, String terminal) throws Exception{
		try {
			configure = new TefConfigure(getContext());
			configure.setNome(acNome);
			configure.setVersao(acVersao);
			configure.setTextoPinpad(acTextoPinpad);
			configure.setEstabelecimento(estabelecimento);
			configure.setLoja(loja);
			configure.setTerminal(terminal);
			configure.salvar();
		}catch (Exception e){
			Log.e(TAG,"[Erro] InformarDadosAutomacao(" + e.getMessage() +")");
			throw e;
		}
	}
	//</editor-fold>

	//<editor-fold desc="Methods Public">
	public static void AtivarTerminal(String cnpjCpf) throws Exception {
		try {

            // Lazy defaults: a configuration built from the context alone, and the DESTAXA
            // product, each created only when none was set before.
            if (!hasConfigure()){
                initConfigure();
            }

			if (!hasProduto()){
				setProduto(TefDefines.DESTAXA);
			}
			// Context, handler and configuration are pushed again on every operation, so values
			// set since the last call take effect now; activation runs only after configuration.
			getTef().setContext(getContext());
			getTef().setHandler(getHandler());
			getTef().realizarConfiguracao(getConfigure());
			getTef().ativarTerminal(cnpjCpf);
		}catch (Exception e){
			Log.e(TAG,"[Erro] AtivarTerminal(" + e.getMessage() +")");
			throw e;
		}
	}

	public static String ObterMensagemProgresso() throws Exception {
		return getTef().getMensagem();
	}

	public static String ObterDadosTransacao() throws Exception {

		RetornoTef dadosTransacao = null;

		try {
			dadosTransacao = getTef().getDadosTransacao();
			// When the product has no transaction data, its progress text is wrapped in a
			// RetornoTef so the caller still receives JSON.
			if (dadosTransacao == null){
				dadosTransacao = new RetornoTef(getTef().getMensagem());
			}
			return dadosTransacao.toJson();
		}catch (Exception e){
			Log.e(TAG,"[Erro] ObterDadosTransacao(" + e.getMessage() +")");
			throw e;
		}
	}

	public static String ObterOpcaoColeta() throws Exception {
		return getTef().getOpcaoColeta();
	}

	/**
	 * Forwards the user's answer to the product, which is either a chosen option text or a typed
	 * amount.
	 */
	public static void InformarOpcaoColeta(String opcaoColeta) throws Exception {
		getTef().setOpcaoColeta(opcaoColeta);
	}

	public static void RealizarTransacao() throws Exception {
		EntradaTef transacao = null;
		try {

            if (!hasConfigure()){
                initConfigure();
            }

			if (!hasProduto()){
				setProduto(TefDefines.DESTAXA);
			}

			getTef().setContext(getContext());
			getTef().setHandler(getHandler());
			getTef().realizarConfiguracao(getConfigure());

			transacao = new EntradaTef(1.23, "debito",1, false);

			getTef().realizarTransacao(transacao);
		}catch (Exception e){
			Log.e(TAG,"[Erro] RealizarTransacao(" + e.getMessage() +")");
			throw e;
		}
	}

	public static void RealizarTransacaoDebito(String valorTotal) throws Exception {
		double valor = 0;
		EntradaTef transacao = null;
		try {
            if (!hasConfigure()){
                initConfigure();
            }

			if (!hasProduto()){
				setProduto(TefDefines.DESTAXA);
			}

			getTef().setContext(getContext());
			getTef().setHandler(getHandler());
			getTef().realizarConfiguracao(getConfigure());

			// Parses the text as a double, so "12.50" gives 12.5; a bad value throws
			// NumberFormatException, which is logged and rethrown after the product has already
			// been configured.
			valor = Double.parseDouble(valorTotal);

			transacao = new EntradaTef(valor, "debito",1, false);

			getTef().realizarTransacao(transacao);
		}catch (Exception e){
			Log.e(TAG,"[Erro] RealizarTransacaoDebito(" + e.getMessage() +")");
			throw e;
		}
	}

	public static void RealizarTransacaoCredito(String valorTotal, String tipoFinanciamento, String numeroParcelas) throws Exception {
		int parcelas = 0;
		double valor = 0;
		boolean juros = false;
		String ADM = "2";
		EntradaTef transacao = null;
		try {
            if (!hasConfigure()){
                initConfigure();
            }

			if (!hasProduto()){
				setProduto(TefDefines.DESTAXA);
			}

			getTef().setContext(getContext());
			getTef().setHandler(getHandler());
			getTef().realizarConfiguracao(getConfigure());

			valor = Double.parseDouble(valorTotal);
			parcelas = Integer.parseInt(numeroParcelas);
			// Interest applies only when the code is exactly "2": "2" gives true and "1" gives
			// false; a null code throws NullPointerException here.
			juros = (tipoFinanciamento.equals(ADM));

			transacao = new EntradaTef(valor, "credito",parcelas, juros);

			getTef().realizarTransacao(transacao);
		}catch (Exception e){
			Log.e(TAG,"[Erro] RealizarTransacaoCredito(" + e.getMessage() +")");
			throw e;
		}
	}

	public static void RealizarCancelamentoOperacao() throws Exception {
		try {
			// Neither creates nor reconfigures the product, so it acts on the operation already
			// running; with no product it throws.
			getTef().cancelarOperacao();
		}catch (Exception e){
			Log.e(TAG,"[Erro] RealizarCancelamentoOperacao(" + e.getMessage() +")");
			throw e;
		}
	}

	public static void RealizarCancelamentoTransacao(String valorTotal, String nsu, String data) throws Exception {
		double valor = 0;
		EntradaTef transacao = null;
		try {
            if (!hasConfigure()){
                initConfigure();
            }

			if (!hasProduto()){
				setProduto(TefDefines.DESTAXA);
			}

			getTef().setContext(getContext());
			getTef().setHandler(getHandler());
			getTef().realizarConfiguracao(getConfigure());

			valor = Double.parseDouble(valorTotal);

			// Uses the three-argument EntradaTef constructor and then calls cancelarTransacao
			// instead of realizarTransacao.
			transacao = new EntradaTef(valor,nsu, data);

			getTef().cancelarTransacao(transacao);
		}catch (Exception e){
			Log.e(TAG,"[Erro] RealizarCancelamentoTransacao(" + e.getMessage() +")");
			throw e;
		}
	}

	public static void ImprimirRelatorioDiario() throws Exception {
		try {
            if (!hasConfigure()){
                initConfigure();
            }

			if (!hasProduto()){
				setProduto(TefDefines.DESTAXA);
			}

			getTef().setContext(getContext());
			getTef().setHandler(getHandler());
			getTef().realizarConfiguracao(getConfigure());
			getTef().imprimirRelatorio();
		}catch (Exception e){
			Log.e(TAG,"[Erro] ImprimirRelatorioDiario(" + e.getMessage() +")");
			throw e;
		}
	}

	public static void ReimprimirUltimoComprovante() throws Exception{
		try {

            if (!hasConfigure()){
                initConfigure();
            }

			if (!hasProduto()){
				setProduto(TefDefines.DESTAXA);
			}

			getTef().setContext(getContext());
			getTef().setHandler(getHandler());
			getTef().realizarConfiguracao(getConfigure());
			getTef().reimprimirComprovante();
		}catch (Exception e){
			Log.e(TAG,"[Erro] ReimprimirUltimoComprovante(" + e.getMessage() +")");
			throw e;
		}
	}
	//</editor-fold>
}
