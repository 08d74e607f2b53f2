/*
 * Reads the two attributes of the d398 root: moes_voes_imp, mandatory and between 1 and 3, and
 * e_int, optional and 0 or 1; nothing is added up at the tag's end.
 */
package ixrovel.v0;

/**
 * The root tag d398.
 */
public class D398 extends DataObjectRoot {
	public static final int TAG_COUNT=1;
	public static final int ID_INT_D398=0;
	public static final int ID_INT_D398_0=0;
	public static final String CTX_D398_0="0";

	// 1 RO/UNION, 2 EU/non-Union, 3 IMP
	long _moes_voes_imp_f;

	// electronic interface
	String _e_int;
	long _e_int_f;

	public D398(ValidatorImpl validator, DataObjectRoot parent) {
	super(validator,parent,TAG_COUNT);
	}

	public void checkTag(int n) {
	startValidation(n);

	_validator.nextAttributeInInterval(1,3,"moes_voes_imp",0,1,1);
	// _integerValue is reset to 0 before each read and set only on a valid value, so an absent or
	// invalid attribute leaves 0 here.
	_moes_voes_imp_f=_validator._integerValue;

	_e_int=_validator.nextAttributeInInterval(0,1,"e_int",0,1,0);
	_e_int_f=_validator._integerValue;

	endValidation(n);
	}

	public void aggregation(int n) {
	}

	public void initialization() {
	_moes_voes_imp_f=0;
	_e_int=null;
	_e_int_f=0;
	}
}
