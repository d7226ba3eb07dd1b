/*
 * Gathers the result fields of one TEF operation as strings, filled one by one through setters,
 * and turns them into a flat JSON object. Each field goes out under a key spelled exactly like the
 * field, so a RetornoTef built with only a message serializes to a single "mensagem" entry, and
 * one from the no-argument constructor gives "{}". Three fields have getters; the others are
 * reachable only through toJson.
 */
package com.altania.e1.core.model.tef;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of a TEF transaction, as the host app receives it from toJson.
 */
public class RetornoTef {

	private String mensagem;
	private String autorizacao;
	private String numeroCartao;
	private String parcelas;
	private String nsu;
	private String nsuRede;
	private String rede;
	private String cnpjRede;
	private String viaCliente;
	private String viaEstabelecimento;
	private String viaSMS;
	private String data;
	private String pagamento;
	private String administradora;
	private String tipoCartao;
	private String vencimento;
	/**
	 * Text, not a number: it appears in the JSON as a string such as "10.50", so readers use
	 * getString.
	 */
	private String valor;
	private String relatorioTransacoes;

	public RetornoTef() { }

	public RetornoTef(String mensagem) { this.mensagem = mensagem; }

	public String getMensagem() { return mensagem; }

	public void setMensagem(String mensagem) { this.mensagem = mensagem; }

	public String getAutorizacao() { return autorizacao; }

	public void setAutorizacao(String autorizacao) { this.autorizacao = autorizacao; }

	public void setNumeroCartao(String numeroCartao) { this.numeroCartao = numeroCartao; }

	public void setParcelas(String parcelas) { this.parcelas = parcelas; }

	public void setNsu(String nsu) { this.nsu = nsu; }

	public void setNsuRede(String nsuRede) { this.nsuRede = nsuRede; }

	public void setRede(String rede) { this.rede = rede; }

	public void setCnpjRede(String cnpjRede) { this.cnpjRede = cnpjRede; }

	public void setViaCliente(String viaCliente) { this.viaCliente = viaCliente; }

	public void setViaEstabelecimento(String viaEstabelecimento) { this.viaEstabelecimento = viaEstabelecimento; }

	public void setViaSMS(String viaSMS) { this.viaSMS = viaSMS; }

	public void setData(String data) { this.data = data; }

	public void setPagamento(String pagamento) { this.pagamento = pagamento; }

	public void setAdministradora(String administradora) { this.administradora = administradora; }

	public void setTipoCartao(String tipoCartao) { this.tipoCartao = tipoCartao; }

	public void setVencimento(String vencimento) { this.vencimento = vencimento; }

	public void setValor(String valor) { this.valor = valor; }

	public String getRelatorioTransacoes() { return relatorioTransacoes; }

	/**
	 * Holds a whole multi-line report as a single string value.
	 */
	public void setRelatorioTransacoes(String relatorioTransacoes) { this.relatorioTransacoes = relatorioTransacoes; }

	/**
	 * Only the fields that are set: JSONObject.put drops a null value.
	 */
	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Callers read these exact key strings (such as "valor", "pagamento", "administradora",
		// "nsu"), so renaming a key breaks them even though the Java field keeps working.
		json.put("mensagem", mensagem);
		json.put("autorizacao", autorizacao);
		json.put("numeroCartao", numeroCartao);
		json.put("parcelas", parcelas);
		json.put("nsu", nsu);
		json.put("nsuRede", nsuRede);
		json.put("rede", rede);
		json.put("cnpjRede", cnpjRede);
		json.put("viaCliente", viaCliente);
		json.put("viaEstabelecimento", viaEstabelecimento);
		json.put("viaSMS", viaSMS);
		json.put("data", data);
		json.put("pagamento", pagamento);
		json.put("administradora", administradora);
		json.put("tipoCartao", tipoCartao);
		json.put("vencimento", vencimento);
		json.put("valor", valor);
		json.put("relatorioTransacoes", relatorioTransacoes);
		// Receipt and report line breaks are escaped in the JSON text, so they must be parsed back
		// with JSONObject to be read as lines.
		return json.toString();
	}
}
