package ixrovel;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the VAT rate tables of a release; the subclasses fill the fields.
 */
public abstract class Parameters {
	public String[] _currency;
	// member-state codes, sorted for Arrays.binarySearch
	public String[] _ms;
	/**
	 * Both maps start empty, so a code a subclass does not put gives null.
	 */
	public Map<String, double[]> _standardRate = new HashMap<>();
	public Map<String, double[]> _reducedRate = new HashMap<>();
}
