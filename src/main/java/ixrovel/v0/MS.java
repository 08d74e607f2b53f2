/*
 * Checks one MS element: mscon_state must be in the sorted member-state list of the release's
 * parameters, and each of the four declared VAT totals is optional, at least 0, with at most 12
 * digits and 2 decimals. ValidatorImpl calls initialization then checkTag at the MS start tag.
 * initialization zeroes the val_ sums and empties the uniqueness set, so each MS element starts
 * from nothing. At the MS end tag, aggregation compares each declared total with its sum and
 * reports R17 to R20 in that order.
 */
package ixrovel.v0;

import java.util.HashSet;
import java.util.Set;

/**
 * One member state of consumption; its SUPPLY tags add their VAT into the running totals, which
 * aggregation compares with the declared totals.
 */
public class MS extends DataObjectRoot {
	public static final int TAG_COUNT=1;
	public static final int ID_INT_MS=0;
	public static final int ID_INT_MS_0_1=0;
	public static final String CTX_MS_0_1="0_1";

	String _mscon_state;
	/**
	 * False when the state is absent or not in the list; checking goes on either way.
	 */
	boolean _mscon_state_ok;

	// declared totals, raw and parsed
	String _vat_total_services_msid;
	double _vat_total_services_msid_f;
	String _vat_total_goods_msid;
	double _vat_total_goods_msid_f;
	String _vat_total_services_msest;
	double _vat_total_services_msest_f;
	String _vat_total_goods_msest;
	double _vat_total_goods_msest_f;

	// running totals of the supplies
	double val_vat_total_services_msid;
	double val_vat_total_goods_msid;
	double val_vat_total_services_msest;
	double val_vat_total_goods_msest;

	/**
	 * Emptied at each MS start, so its entries last for one MS element only.
	 */
	Set<String> _listaUnicitateSupply = new HashSet<>();

	public MS(ValidatorImpl validator, DataObjectRoot parent) {
	super(validator,parent,TAG_COUNT);
	}

	public void checkTag(int n) {
	startValidation(n);

	// Length 2 is not checked by the list reader; only membership counts, found by binary search
	// in _params._ms.
	_mscon_state=_validator.nextAttributeInList(_params._ms,"mscon_state",2,4,1);
	_mscon_state_ok=_validator._attributeOK;

	// An absent total leaves the string null and the value 0; a value such as 190.001 (scale 3) or
	// -1.00 (below 0.0) is reported, but the string is still returned.
	_vat_total_services_msid=_validator.nextAttributeDblPattern(0.0,null,12,2,"vat_total_services_msid",0);
	_vat_total_services_msid_f=_validator._realValue;

	_vat_total_goods_msid=_validator.nextAttributeDblPattern(0.0,null,12,2,"vat_total_goods_msid",0);
	_vat_total_goods_msid_f=_validator._realValue;

	_vat_total_services_msest=_validator.nextAttributeDblPattern(0.0,null,12,2,"vat_total_services_msest",0);
	_vat_total_services_msest_f=_validator._realValue;

	_vat_total_goods_msest=_validator.nextAttributeDblPattern(0.0,null,12,2,"vat_total_goods_msest",0);
	_vat_total_goods_msest_f=_validator._realValue;

	endValidation(n);
	}

	public void aggregation(int n) {
		checkTotal("R17","vat_total_services_msid",_vat_total_services_msid,_vat_total_services_msid_f,val_vat_total_services_msid);
		checkTotal("R18","vat_total_goods_msid",_vat_total_goods_msid,_vat_total_goods_msid_f,val_vat_total_goods_msid);
		checkTotal("R19","vat_total_services_msest",_vat_total_services_msest,_vat_total_services_msest_f,val_vat_total_services_msest);
		checkTotal("R20","vat_total_goods_msest",_vat_total_goods_msest,_vat_total_goods_msest_f,val_vat_total_goods_msest);
	}

	// A declared total that is present must equal the sum of its supplies rounded to cents.
	private void checkTotal(String code, String name, String declared, double declaredValue, double sum) {
		// Rounding to cents absorbs floating error: 0.10 + 0.20 sums to 0.30000000000000004,
		// rounds to 30 cents, 0.3, and equals a declared 0.30. An invalid declared total has a
		// non-null string but value 0, so it is compared as 0.
		double total=Math.round(sum*100.0)/100.0;
		if (declared!=null && declaredValue!=total)
			_validator.addError(1,code,"",
					_validator.fillParams("Attribute @0@ (@1@) must equal the sum of vat_amount of its supplies (@2@) / "
							+ "Atributul @0@ (@1@) trebuie sa fie egal cu suma vat_amount a livrarilor (@2@)",
							name, declared, Double.toString(total)));
	}

	/**
	 * Runs before checkTag at every MS start, so nothing is carried over from the previous MS
	 * element.
	 */
	public void initialization() {
	_mscon_state=null;
	_mscon_state_ok=false;

	_vat_total_services_msid=null;
	_vat_total_services_msid_f=0;
	_vat_total_goods_msid=null;
	_vat_total_goods_msid_f=0;
	_vat_total_services_msest=null;
	_vat_total_services_msest_f=0;
	_vat_total_goods_msest=null;
	_vat_total_goods_msest_f=0;

	val_vat_total_services_msid=0;
	val_vat_total_goods_msid=0;
	val_vat_total_services_msest=0;
	val_vat_total_goods_msest=0;

	_listaUnicitateSupply.clear();
	}
}
