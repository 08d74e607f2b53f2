package cec.taxud.fiscalis.vies.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the EU's VAT number checker, which no registry serves: it checks only the national
 * format of a member state's VAT numbers (the number without its country prefix), not their check
 * digits.
 */
public class VATValidation {
	private static final Map<String, String> FORMATS = new HashMap<>();

	static {
		FORMATS.put("AT", "U\\d{8}");
		FORMATS.put("BE", "[01]\\d{9}");
		FORMATS.put("BG", "\\d{9,10}");
		FORMATS.put("CY", "\\d{8}[A-Z]");
		FORMATS.put("CZ", "\\d{8,10}");
		FORMATS.put("DE", "\\d{9}");
		FORMATS.put("DK", "\\d{8}");
		FORMATS.put("EE", "\\d{9}");
		FORMATS.put("EL", "\\d{9}");
		FORMATS.put("ES", "[A-Z0-9]\\d{7}[A-Z0-9]");
		FORMATS.put("FI", "\\d{8}");
		FORMATS.put("FR", "[A-HJ-NP-Z0-9]{2}\\d{9}");
		FORMATS.put("HR", "\\d{11}");
		FORMATS.put("HU", "\\d{8}");
		FORMATS.put("IE", "\\d[0-9A-Z+*]\\d{5}[A-W][A-I]?");
		FORMATS.put("IT", "\\d{11}");
		FORMATS.put("LT", "\\d{9}|\\d{12}");
		FORMATS.put("LU", "\\d{8}");
		FORMATS.put("LV", "\\d{11}");
		FORMATS.put("MT", "\\d{8}");
		FORMATS.put("NL", "\\d{9}B\\d{2}");
		FORMATS.put("PL", "\\d{10}");
		FORMATS.put("PT", "\\d{9}");
		FORMATS.put("RO", "[1-9]\\d{1,9}");
		FORMATS.put("SE", "\\d{12}");
		FORMATS.put("SI", "\\d{8}");
		FORMATS.put("SK", "\\d{10}");
		FORMATS.put("XI", "\\d{9}|\\d{12}|GD\\d{3}|HA\\d{3}");
	}

	/**
	 * True when number has the format of countryCode's VAT numbers.
	 */
	public static boolean check(String number, String countryCode) {
		String format = FORMATS.get(countryCode);
		return format != null && number.matches(format);
	}
}
