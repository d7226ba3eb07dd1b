/*
 * Holds automation and pinpad settings in memory, loaded from a private SharedPreferences file
 * when constructed. Setters change only this in-memory copy, and nothing reaches storage until
 * salvar is called. An instance built before a save keeps the old values, because fields are read
 * only in the constructor. Every instance opens the same file name, so the stored values are
 * shared app-wide.
 */
package com.altania.e1.core.configure;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Automation data, kept in a SharedPreferences file of its own. A value never saved reads as "".
 */
public class TefConfigure {

	private static final String ARQUIVO = "tef_configure";

	private final SharedPreferences preferencias;

	private String nome;
	private String versao;
	private String textoPinpad;
	private String macPinpad;
	private String producao;
	private String estabelecimento;
	private String loja;
	private String terminal;

	public TefConfigure(Context context) {
		// MODE_PRIVATE limits the file to this app, and the same name is reopened by every
		// instance.
		preferencias = context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE);
		nome = preferencias.getString("nome", "");
		versao = preferencias.getString("versao", "");
		textoPinpad = preferencias.getString("textoPinpad", "");
		macPinpad = preferencias.getString("macPinpad", "");
		producao = preferencias.getString("producao", "");
		estabelecimento = preferencias.getString("estabelecimento", "");
		loja = preferencias.getString("loja", "");
		// A missing key reads as "", so a never-configured terminal has all eight fields empty,
		// not null.
		terminal = preferencias.getString("terminal", "");
	}

	/**
	 * All eight keys are rewritten, changed or not. apply() updates the in-memory preferences at
	 * once and writes to disk later, so a TefConfigure built right after salvar already sees the
	 * new values. A field set to null is removed by putString and reads back as "".
	 */
	public void salvar() {
		preferencias.edit()
				.putString("nome", nome)
				.putString("versao", versao)
				.putString("textoPinpad", textoPinpad)
				.putString("macPinpad", macPinpad)
				.putString("producao", producao)
				.putString("estabelecimento", estabelecimento)
				.putString("loja", loja)
				.putString("terminal", terminal)
				.apply();
	}

	public String getNome() { return nome; }

	public void setNome(String nome) { this.nome = nome; }

	public String getVersao() { return versao; }

	public void setVersao(String versao) { this.versao = versao; }

	public String getTextoPinpad() { return textoPinpad; }

	public void setTextoPinpad(String textoPinpad) { this.textoPinpad = textoPinpad; }

	public String getMacPinpad() { return macPinpad; }

	public void setMacPinpad(String macPinpad) { this.macPinpad = macPinpad; }

	public String getProducao() { return producao; }

	public void setProducao(String producao) { this.producao = producao; }

	public void setEstabelecimento(String estabelecimento) { this.estabelecimento = estabelecimento; }

	public void setLoja(String loja) { this.loja = loja; }

	public void setTerminal(String terminal) { this.terminal = terminal; }
}
