package ixrovel.v0;

import dec.ValidatorRoot;

import ixrovel.Parameters;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the d398 tags: joins each element to its tag class through its context path,
 * reads the attributes for the tag classes and reports their errors to the root.
 */
public class ValidatorImpl extends DefaultHandler {
	// element codes of the context paths: d398 = 0, MS = 1, SUPPLY = 2
	private static final String[] ELEMENTS = {"d398","MS","SUPPLY"};

	private final ValidatorRoot _root;
	final Parameters _params;

	D398 _D398;
	MS _MS;
	SUPPLY _SUPPLY;

	private final Map<String, DataObjectRoot> _tags = new HashMap<>();
	private final Map<String, Integer> _ids = new HashMap<>();
	// context paths of the open elements
	private final Deque<String> _contexts = new ArrayDeque<>();
	private Locator _locator;

	// the current element, its attributes, and the tag whose errors are being reported
	String _element;
	private Attributes _attributes;
	DataObjectRoot _current;

	// left by the readers for the tag classes
	long _integerValue;
	double _realValue;
	boolean _attributeOK;

	public ValidatorImpl(ValidatorRoot root, Parameters params) {
		_root = root;
		_params = params;
		_D398 = new D398(this, null);
		_MS = new MS(this, _D398);
		_SUPPLY = new SUPPLY(this, _MS);
		join(D398.CTX_D398_0, _D398, D398.ID_INT_D398_0);
		join(MS.CTX_MS_0_1, _MS, MS.ID_INT_MS_0_1);
		join(SUPPLY.CTX_SUPPLY_0_1_2, _SUPPLY, SUPPLY.ID_INT_SUPPLY_0_1_2);
	}

	private void join(String context, DataObjectRoot tag, int id) {
		_tags.put(context, tag);
		_ids.put(context, id);
	}

	public void setDocumentLocator(Locator locator) {
		_locator = locator;
	}

	int getLine() {
		return _locator == null ? 0 : _locator.getLineNumber();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Paths of element codes: d398 gives "0", MS in it "0_1", and SUPPLY in that "0_1_2". An
		// unknown name adds -1. SUPPLY directly under d398 gives "0_2", which has no tag.
		String context = (_contexts.isEmpty() ? "" : _contexts.peek() + "_") + Arrays.asList(ELEMENTS).indexOf(qName);
		// Pushed for unknown elements as well, so the pop in endElement stays paired.
		_contexts.push(context);
		_element = qName;
		// Copied because a SAX parser may reuse the Attributes object once startElement returns.
		_attributes = new AttributesImpl(attributes);
		DataObjectRoot tag = _tags.get(context);
		if (tag == null) {
			// With no tag, addError names the raw element and the locator's line.
			_current = null;
			addError(1,"TAG","",fillParams("Tag @0@ is not allowed here / Tagul @0@ nu este permis aici", qName));
			return;
		}
		// One object per tag type is reused, so its fields are reset before this occurrence is
		// read.
		tag.initialization();
		tag.checkTag(_ids.get(context));
	}

	public void endElement(String uri, String localName, String qName) {
		String context = _contexts.pop();
		DataObjectRoot tag = _tags.get(context);
		if (tag == null) return;
		// Errors from aggregation name this tag's opening line, not the line of its end tag.
		_current = tag;
		tag.aggregation(_ids.get(context));
	}

	// The value of the attribute on the current element, null when it is absent or empty.
	private String value(String name, int mandatory) {
		// Every reader starts not OK. An empty value counts as absent.
		_attributeOK = false;
		String value = _attributes.getValue(name);
		if (value != null && !value.isEmpty()) return value;
		if (mandatory == 1)
			addError(1,"ATTRIBUTE","",fillParams("Attribute @0@ is missing / Atributul @0@ lipseste", name));
		return null;
	}

	private String invalid(String name, String value) {
		addError(1,"ATTRIBUTE","",fillParams("Attribute @0@ has an invalid value (@1@) / Atributul @0@ are o valoare invalida (@1@)", name, value));
		return value;
	}

	public String nextAttribute(String name, int maxLength, int type, int mandatory) {
		String value = value(name, mandatory);
		if (value == null) return null;
		// An over-long value is reported and still returned with _attributeOK false. Callers must
		// test _attributeOK, not null.
		if (value.length() > maxLength) return invalid(name, value);
		_attributeOK = true;
		return value;
	}

	public String nextAttributeInInterval(long min, long max, String name, int maxLength, int type, int mandatory) {
		// A missing or invalid value leaves 0 here.
		_integerValue = 0;
		String value = value(name, mandatory);
		if (value == null) return null;
		try {
			long v = Long.parseLong(value);
			// A maxLength of 0 sets no length limit. Long.parseLong also takes a leading "+" and
			// leading zeros, and a value beyond long throws.
			if (v < min || v > max || (maxLength != 0 && value.length() > maxLength)) return invalid(name, value);
			_integerValue = v;
			_attributeOK = true;
			return value;
		} catch (NumberFormatException e) {
			return invalid(name, value);
		}
	}

	// The list is sorted, as Arrays.binarySearch needs.
	public String nextAttributeInList(String[] list, String name, int length, int type, int mandatory) {
		String value = value(name, mandatory);
		if (value == null) return null;
		// On an unsorted list, binarySearch can miss a code that is there.
		if (Arrays.binarySearch(list, value) < 0) return invalid(name, value);
		_attributeOK = true;
		return value;
	}

	// A decimal number of at most totalDigits digits, fractionDigits of them after the point,
	// within min and max where they are given.
	public String nextAttributeDblPattern(Double min, Double max, int totalDigits, int fractionDigits, String name, int mandatory) {
		_realValue = 0;
		String value = value(name, mandatory);
		if (value == null) return null;
		// Takes "12", "12.", ".5" and "-3.25". Exponents and other forms that BigDecimal would
		// parse are refused here.
		if (!value.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)")) return invalid(name, value);
		BigDecimal number = new BigDecimal(value);
		double v = number.doubleValue();
		// "190.00" has precision 5 and scale 2. "190.001" has scale 3 and is refused. Trailing
		// zeros count toward both.
		if (number.precision() > totalDigits || number.scale() > fractionDigits
				|| (min != null && v < min) || (max != null && v > max)) return invalid(name, value);
		_realValue = v;
		_attributeOK = true;
		return value;
	}

	public void addError(int type, String code, String field, String message) {
		// By default the entry is an error.
		addError(type, code, field, message, 1);
	}

	// level 0 is a warning
	public void addError(int type, String code, String field, String message, int level) {
		String where = _current == null ? _element + " line " + getLine() : _current._tag + " line " + _current._line;
		// Only level 0 is counted as a warning. Any other level is an error.
		_root.report(level != 0, code + " " + where + ": " + message);
	}

	public String fillParams(String template, String... values) {
		// For example, "@0@ (@1@)" with "e_int" and "2" gives "e_int (2)". A null value becomes
		// "null".
		for (int i = 0; i < values.length; i++)
			template = template.replace("@" + i + "@", String.valueOf(values[i]));
		return template;
	}

	// The value of each digit, or null when a character is not a digit.
	public char[] getBinaryValues(String digits) {
		// The values are 0 to 9, not the characters '0' to '9'. An empty string gives an empty
		// array.
		char[] values = new char[digits.length()];
		for (int i = 0; i < values.length; i++) {
			char c = digits.charAt(i);
			if (c < '0' || c > '9') return null;
			values[i] = (char) (c - '0');
		}
		return values;
	}
}
