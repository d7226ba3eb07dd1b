/*
 * Builds a TextWatcher that rewrites an EditText, on every change, as a two-decimal amount with a
 * comma separator.
 */
package com.altania.e1.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

public class Mask {

	/**
	 * Money mask: keeps only the digits typed and shows them as cents, "1050" as "10,50".
	 */
	public static TextWatcher valor(final EditText campo) {
		return new TextWatcher() {
			// setText inside afterTextChanged fires this same watcher again, and this flag makes
			// that nested call return at once instead of recursing.
			private boolean atualizando = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				if (atualizando) {
					return;
				}
				// For example, typing 5 after "10,50" gives "10,505", then digits "10505", then
				// 105.05, shown as "105,05"; a single digit 1 gives 0.01, shown as "0,01". With no
				// digit left, the field becomes empty.
				String digitos = s.toString().replaceAll("[^0-9]", "");
				String texto = digitos.isEmpty() ? "" : new BigDecimal(digitos).movePointLeft(2).toPlainString().replace(".", ",");
				atualizando = true;
				campo.setText(texto);
				// Puts the cursor after the last digit so the next digit typed is appended.
				campo.setSelection(texto.length());
				atualizando = false;
			}
		};
	}
}
