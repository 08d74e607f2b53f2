package dec;

public class DECConst {

	/**
	 * One message from the parts of a bilingual text, English first, joined by " / ".
	 */
	public static String formareMesaj(Object[] parts) {
		StringBuilder text = new StringBuilder();
		for (Object part : parts) {
			// The separator goes only between parts, so no parts gives an empty string.
			if (text.length() != 0) text.append(" / ");
			text.append(part);
		}
		return text.toString();
	}
}
