/*
 * Carries the parameters of one TEF operation as a mutable bean. One constructor fills a sale
 * (amount, financing type, installments, interest), another a cancellation (amount, NSU, date).
 * Fields a constructor leaves out stay null, 0 or false.
 */
package com.altania.e1.core.model.tef;

/**
 * Input of one TEF operation.
 */
public class EntradaTef {

	private String transacao;
	private String documento;
	/**
	 * A string kept apart from the numeric valor; the two are set independently, and nothing here
	 * keeps them in step.
	 */
	private String valorTransacao;
	private int numeroParcelas;
	private String tipoFinanciamento;
	private String nsu;
	private String data;
	/**
	 * valor and juros have getters but no setters, so only a constructor sets them; the
	 * no-argument constructor leaves them 0.0 and false.
	 */
	private double valor;
	private boolean juros;

	public EntradaTef() { }

	public EntradaTef(double valor, String tipoFinanciamento, int numeroParcelas, boolean juros) {
		this.valor = valor;
		this.tipoFinanciamento = tipoFinanciamento;
		this.numeroParcelas = numeroParcelas;
		this.juros = juros;
	}

	/**
	 * Cancellation form: tipoFinanciamento stays null and numeroParcelas stays 0.
	 */
	public EntradaTef(double valor, String nsu, String data) {
		this.valor = valor;
		this.nsu = nsu;
		this.data = data;
	}

	public String getTransacao() { return transacao; }

	public void setTransacao(String transacao) { this.transacao = transacao; }

	public String getDocumento() { return documento; }

	public void setDocumento(String documento) { this.documento = documento; }

	public String getValorTransacao() { return valorTransacao; }

	public void setValorTransacao(String valorTransacao) { this.valorTransacao = valorTransacao; }

	public int getNumeroParcelas() { return numeroParcelas; }

	public void setNumeroParcelas(int numeroParcelas) { this.numeroParcelas = numeroParcelas; }

	public String getTipoFinanciamento() { return tipoFinanciamento; }

	public void setTipoFinanciamento(String tipoFinanciamento) { this.tipoFinanciamento = tipoFinanciamento; }

	public String getNsu() { return nsu; }

	public void setNsu(String nsu) { this.nsu = nsu; }

	public String getData() { return data; }

	public void setData(String data) { this.data = data; }

	public double getValor() { return valor; }

	public boolean getJuros() { return juros; }
}
