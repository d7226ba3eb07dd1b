/*
 * Formats a Date by a SimpleDateFormat pattern under Locale.ROOT, whatever the device locale.
 */
package com.altania.e1.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	public static String gerarDataFormatada(String formato, Date data) {
		return new SimpleDateFormat(formato, Locale.ROOT).format(data);
	}
}
