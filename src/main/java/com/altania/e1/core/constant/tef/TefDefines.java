package com.altania.e1.core.constant.tef;

public class TefDefines {

	//<editor-fold desc="Produtos">
	public static final int DEFAULT = 0;
	public static final int DESTAXA = 1;
	//</editor-fold>

	//<editor-fold desc="Mensagens">
	public static final int INICIAR = 100;
	public static final int MENSAGEM = 101;
	public static final int OPCAO_COLETA = 102;
	public static final int INFORMAR_VALOR = 103;
	public static final int DADOS_TRANSACAO = 104;
	public static final int FINALIZAR = 105;
	//</editor-fold>

	/**
	 * Port of the TEF host.
	 */
	public static final int PORT = 443;
}
