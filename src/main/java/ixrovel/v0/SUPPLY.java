/*
 * Validates one supply entry in two passes over shared state. checkTag reads seven attributes
 * through the validator in a fixed order, keeping for each one the raw text, a parsed value where
 * one is read, and an ok flag. aggregation then checks those values against the declaration object
 * _D398 and the current member-state object _MS held by the validator. It records a uniqueness key
 * in that MS, validates the VAT id, the rate and the VAT arithmetic, and adds vat_amount to one of
 * four MS running totals. aggregation reads only the fields that checkTag filled, so it must run
 * after checkTag; initialization clears them all.
 */
package ixrovel.v0;

import cec.taxud.fiscalis.vies.common.VATValidation;

import dec.DECConst;

import java.util.Map;

public class SUPPLY extends DataObjectRoot {
	/**
	 * Passed to the base constructor as this object's tag count.
	 */
	public static final int TAG_COUNT=1;
	public static final int ID_INT_SUPPLY=0;
	public static final int ID_INT_SUPPLY_0_1_2=0;
	public static final String CTX_SUPPLY_0_1_2="0_1_2";

	/**
	 * Each attribute uses three fields: the raw string, the parsed number (suffix _f) and whether
	 * the validator accepted it (suffix _ok).
	 */
	String _trade_type;
	long _trade_type_f;
	boolean _trade_type_ok;

	String _vat_id_no_msest;
	boolean _vat_id_no_msest_ok;

	String _supply_type;
	long _supply_type_f;
	boolean _supply_type_ok;

	String _vat_rate_type;
	long _vat_rate_type_f;
	boolean _vat_rate_type_ok;

	String _vat_rate;
	double _vat_rate_f;
	boolean _vat_rate_ok;

	String _taxable_amount;
	double _taxable_amount_f;
	boolean _taxable_amount_ok;

	String _vat_amount;
	double _vat_amount_f;
	boolean _vat_amount_ok;

	public SUPPLY(ValidatorImpl validator, DataObjectRoot parent) {
	super(validator,parent,TAG_COUNT);
	}

	public void checkTag(int n) {
	startValidation(n);

	// The parsed integer and the ok flag come back through the validator's shared fields
	// _integerValue and _attributeOK. They are copied right after each call, before the next
	// attribute call can change them.
	_trade_type=_validator.nextAttributeInInterval(1,2,"trade_type",0,1,1);
	_trade_type_f=_validator._integerValue;
	_trade_type_ok=_validator._attributeOK;

	// No parsed number is kept for this attribute, only the raw string and its ok flag.
	_vat_id_no_msest=_validator.nextAttribute("vat_id_no_msest",14,4,0);
	_vat_id_no_msest_ok=_validator._attributeOK;

	_supply_type=_validator.nextAttributeInInterval(1,2,"supply_type",0,1,1);
	_supply_type_f=_validator._integerValue;
	_supply_type_ok=_validator._attributeOK;

	_vat_rate_type=_validator.nextAttributeInInterval(1,2,"vat_rate_type",0,1,1);
	_vat_rate_type_f=_validator._integerValue;
	_vat_rate_type_ok=_validator._attributeOK;

	// Decimal attributes return their parsed value through _realValue, which is copied right away
	// like _integerValue above.
	_vat_rate=_validator.nextAttributeDblPattern(0.0,null,5,2,"vat_rate",1);
	_vat_rate_f=_validator._realValue;
	_vat_rate_ok=_validator._attributeOK;

	_taxable_amount=_validator.nextAttributeDblPattern(0.0,null,12,2,"taxable_amount",1);
	_taxable_amount_f=_validator._realValue;
	_taxable_amount_ok=_validator._attributeOK;

	_vat_amount=_validator.nextAttributeDblPattern(0.0,null,12,2,"vat_amount",1);
	_vat_amount_f=_validator._realValue;
	_vat_amount_ok=_validator._attributeOK;

	endValidation(n);

	}

	/**
	 * Each check reports through addError and carries on, so one supply can collect several
	 * errors.
	 */
	public void aggregation(int n) {

		// These are the declaration and member-state objects that the validator currently holds.
		// The totals added at the end go into this ms.
		D398 d398 =_validator._D398;
		MS ms=_validator._MS; 
		
		// The uniqueness key joins the raw strings with U+0000, which XML text cannot hold, so
		// different splits of the same characters stay apart. A null part is added as the text "null".
		String key=_trade_type+"\0"+_vat_id_no_msest+"\0"+_supply_type+"\0"+_vat_rate_type+"\0"+_vat_rate;
		// Only the first occurrence is added to the set. Later duplicates are reported as R22 and
		// are not added again.
		if (ms._listaUnicitateSupply.contains(key)) 
			_validator.addError(1,"R22_unicitate","",_validator.fillParams("Trade_type + vat_id_no_msest + supply_type + vat_rate_type + vat_rate must be unique /"
					+ "Trade_type + vat_id_no_msest + supply_type + vat_rate_type + vat_rate trebuie sa fie unice ")); 
		else ms._listaUnicitateSupply.add(key);
		
		
		// A trade_type of 2 is allowed only when the declaration's moes_voes_imp is 1.
		if (d398._moes_voes_imp_f != 1 && _trade_type_f==2)
			_validator.addError(1,"R23","",
					_validator.fillParams("Msest type(2) is available only for 'RO' schema(1)/ Tipul msest(2) poate fi completat doar pentru moes_voes_imp = ‘RO’(1)"));

		// matches needs the whole string to equal "XI"; _mscon_state_ok guards a missing _mscon_state.
		if (((d398._moes_voes_imp_f ==1 && _supply_type_f==2) || d398._moes_voes_imp_f==2) && ms._mscon_state_ok && ms._mscon_state.matches("XI"))
			_validator.addError(1,"R15.2","",
					_validator.fillParams("If schema is UNION and type of supply is Services or if schema is in (Non Union ) then XI -Northern Ireland can not be MS of Consumption /Daca schema este UNION si tip de prestatie este Servicii sau daca schema este (Non-Union ), atunci  XI -Irlanda de Nord nu poate fi stat membru de consum"));


		// _mscon_state_ok is checked before matches, as in R15.2.
		if (ms._mscon_state_ok && 
				d398._moes_voes_imp_f==1 && 
				(d398._e_int==null || d398._e_int_f==0) &&
				_trade_type_f==1 &&
				ms._mscon_state.matches("RO") )
			_validator.addError(1,"R15","",
					_validator.fillParams("If moes_voes_imp='RO' and electronic interface=0 than mscon_state<>'RO'/Daca moes_voes_imp='RO' si interfata electronica=0 atunci mscon_state<>'RO'"));


		// Together with R24.4 below, this makes the VAT id required for trade_type 2 and forbidden
		// for trade_type 1.
		if (_trade_type_f==2 && _vat_id_no_msest==null)
			_validator.addError(1,"R24.1","",
					_validator.fillParams("VAT Identification Number must exists / Număr individual de identificare in scopuri de TVA sau număr de inregistrare fiscală alocat de statul membru de stabilire fixă trebuie sa existe") );

		if (_vat_id_no_msest!=null) {			
			// A two-character value is checked against the member-state list _params._ms instead
			// of VIES. The returned value and the new ok flag replace the fields.
			if (_vat_id_no_msest.length()==2) {
				_vat_id_no_msest=_validator.nextAttributeInList(_params._ms, "vat_id_no_msest",2,4,1);
				_vat_id_no_msest_ok=_validator._attributeOK;
			}
			else {
				// Otherwise the first two characters are the country prefix and the rest is passed
				// to the VIES checker. A value of length 1 has no prefix and is not valid.
				if (_vat_id_no_msest.length()<2 || !VATValidation.check(_vat_id_no_msest.substring(2),_vat_id_no_msest.substring(0,2)))
					_validator.addError(1,"R24.3","",
							_validator.fillParams("VAT Identification Number(@0@) not valid /"
									+ " Număr individual de identificare in scopuri de TVA sau număr de inregistrare fiscală alocat de statul membru de stabilire fixă ("
									+"@0@) nu este valid",
									_vat_id_no_msest));
			}
		}
		
		// Runs after the id checks above, so a trade_type 1 supply that has an id can get both a
		// format error and R24.4.
		if (_trade_type_f==1 && _vat_id_no_msest!=null)
			_validator.addError(1,"R24.4","",
					_validator.fillParams("VAT Identification Number must not exists / Număr individual de identificare in scopuri de TVA sau număr de inregistrare fiscală alocat de statul membru de stabilire fixă nu trebuie sa existe."));

		// moes_voes_imp==2 accepts only supplies of type 2 (services)
		if (d398._moes_voes_imp_f==2 && _supply_type_f!=2)
			_validator.addError(1,"R25.1","",
					_validator.fillParams("Supply type 'goods(1)' is NOT available  for 'EU'(2) schema/ Tipul 'bunuri(1)' nu poate fi completat pentru moes_voes_imp = ‘EU’(2)"));
		// moes_voes_imp==3 accepts only supplies of type 1 (goods)
		if (d398._moes_voes_imp_f==3 && _supply_type_f!=1)
			_validator.addError(1,"R25.2","",
					_validator.fillParams("Supply type 'supply(2)' is NOT available  for 'IMP'(3) schema/ Tipul 'servicii(2)' nu poate fi completat pentru moes_voes_imp = ‘IMP’(3)"));

		// Rates of 0, below 0 or above 100 skip the table lookup and give only R27.1. For example,
		// a rate of 100 is inside the range and still goes through checkRates.
		if ((_vat_rate_f >0)&&(_vat_rate_f<=100)){
			// The result is null on a match, the comma-separated list of the state's rates on a
			// miss, and "----" when the state has no entry in the chosen map.
			String text=checkRates(ms._mscon_state, _vat_rate_f, (int) _vat_rate_type_f);
			// R27.2 is for standard rates and R27.3 for reduced ones. If vat_rate_type is neither
			// 1 nor 2, checkRates still uses the reduced map, but neither error is added.
			if (text!=null && _vat_rate_type_f==1)
				_validator.addError(1,"R27.2","",
						DECConst.formareMesaj(new Object[] {
								_validator.fillParams("the attribute vat_rate (@0@) is not in the VAT rate list (@1@) for the member state @2@", // atributul cota TVA nu apartine listei cotelor din statul membru
										_vat_rate, text, ms._mscon_state),	
										"atributul vat_rate nu se regaseste in lista de rate TVA asociata statului membru"}),0);	 
							
			if (text!=null && _vat_rate_type_f==2)
				_validator.addError(1,"R27.3","",
						DECConst.formareMesaj(new Object[] {
								_validator.fillParams("the attribute vat_rate (@0@) is not in the VAT rate list (@1@) for the member state @2@", // atributul cota TVA nu apartine listei cotelor din statul membru
										_vat_rate, text, ms._mscon_state),	
										"atributul vat_rate nu se regaseste in lista de rate TVA asociata statului membru"}),0);			
		}
		else
			_validator.addError(1,"R27.1","",
					DECConst.formareMesaj(new Object[] {
							"the attribute vat_rate must be in the interval (0, 100]",
							"atributul vat_rate nu apartine intervalului (0, 100]"}));	

		// Zero counts as an error. An amount that is missing or failed to parse keeps its reset
		// value 0 and lands here too.
		if (_taxable_amount_f <=0)
			_validator.addError(1,"R28","",
					_validator.fillParams("Taxable_amount (@0@) must be greater than 0 / Valoarea impozabila (@0@) trebuie sa fie o valoare pozitiva",
							Double.toString(_taxable_amount_f)));
			
		// Example: 1000 * 19 / 100 = 190.0, so lowerLimit is 190 and amounts from 190 to 191 pass R29.1.
		double val=_taxable_amount_f*_vat_rate_f/100.0; 
		// The cast truncates, so a taxable amount of 150 at 9% gives val 13.5 and lowerLimit 13,
		// and R29.1 accepts any vat_amount from 13 to 14 inclusive.
		int lowerLimit = (int) (val);	
		
		// the VAT amount must lie between the truncated value and the next integer
		if ((_vat_amount_f < lowerLimit) || (_vat_amount_f > lowerLimit +1))
			_validator.addError(1,"R29.1","",
				_validator.fillParams(" Suma TVA este sub/ peste limita admisa pentru rotunjire.Valoarea nu este acceptata. "
						+ "(The VAT amount (@0@) is below/ above the allowed limit for rounding.(@1@ -@2@) Value is not valid.)",
							new String[] {Double.toString(_vat_amount_f),Integer.toString(lowerLimit),
						Integer.toString(lowerLimit+1)}));
		
		// val is rounded half up to two decimals. In the 150 at 9% example it stays 13.5.
		val=(Math.round(val*100.0))/100.0;
		// The comparison is exact. A vat_amount of 14 passes R29.1 but still gets R29 because it
		// is not 13.5; the message text states that the value was accepted.
		if ( _vat_amount_f != val)
				_validator.addError(1,"R29","",
						_validator.fillParams(" Vat_amount (@0@) must be taxable_amount * vat_rate/100 "
								+ "rounded up to 2 decimal places (@1@), but it was accepted. / Valoarea TVA (@0@) "
								+ "trebuie sa fie valoarea impozabile*cota de TVA/100 rotunjit la 2 pozitii zecimale "
								+ "(@1@), insa a fost acceptata."	,
								new String[] {Double.toString(_vat_amount_f),Double.toString(val)}),0);

		// trade_type and supply_type together pick one of four totals in ms. Any other combination
		// of values adds nothing. Each branch also requires the matching total attribute to be
		// present on the MS tag.
		if (_supply_type_f==2 && _trade_type_f==1 ) {
			// aggregating TVA on services LOCAL_DELIVRY_OF_SERVICES
			ms.val_vat_total_services_msid += _vat_amount_f;
			if (ms._vat_total_services_msid==null)
				_validator.addError(1,"R17","",
						_validator.fillParams("Attribute _vat_total_services_msid must exists in tag MS/ Atributul _vat_total_services_msid trebuie sa existe in tag MS"));
		}
		if (_supply_type_f==1 && _trade_type_f==1 ) { 
			// aggregating TVA on goods LOCAL_DELIVRY_OF_GOODS
			ms.val_vat_total_goods_msid += _vat_amount_f;
			if (ms._vat_total_goods_msid==null)
				_validator.addError(1,"R18","",
						_validator.fillParams("Attribute _vat_total_goods_msid must exists in tag MS/ Atributul _vat_total_goods_msid trebuie sa existe in tag MS"));
		}
		if (_supply_type_f==2 && _trade_type_f==2 ) {
			// aggregating TVA on services SERVICES_DELIVERY_IN_OTHER_MEMBER_STATE
			ms.val_vat_total_services_msest += _vat_amount_f; 
			if (ms._vat_total_services_msest==null)
				_validator.addError(1,"R19","",
						_validator.fillParams("Attribute _vat_total_services_msest must exists in tag MS/ Atributul _vat_total_services_msest trebuie sa existe in tag MS"));
		}
		if (_supply_type_f==1 && _trade_type_f==2 ) {
			// aggregating TVA on goods GOODS_DELIVERY_IN_OTHER_MEMBER_STATE
			ms.val_vat_total_goods_msest += _vat_amount_f; 
			if (ms._vat_total_goods_msest==null)
				_validator.addError(1,"R20","",
						_validator.fillParams("Attribute_vat_total_goods_msest must exists in tag MS/ Atributul _vat_total_goods_msest trebuie sa existe in tag MS"));
		}
	}

	/**
	 * Resets every field to null, 0 or false so that values left from a previous tag cannot leak
	 * into the next checks.
	 */
	public void initialization() {

	_trade_type=null;
	_trade_type_f=0;
	_trade_type_ok=false;

	_vat_id_no_msest=null;
	_vat_id_no_msest_ok=false;

	_supply_type=null;
	_supply_type_f=0;
	_supply_type_ok=false;

	_vat_rate_type=null;
	_vat_rate_type_f=0;
	_vat_rate_type_ok=false;

	_vat_rate=null;
	_vat_rate_f=0;
	_vat_rate_ok=false;

	_taxable_amount=null;
	_taxable_amount_f=0;
	_taxable_amount_ok=false;

	_vat_amount=null;
	_vat_amount_f=0;
	_vat_amount_ok=false;

	}


	/**
	 * Returns 0 for an empty code or a valid one, and -1 otherwise. A code must have nine
	 * characters, start with 642, and have a ninth digit that equals the weighted sum of the first
	 * eight (weights 8 down to 1) modulo 11, with 10 mapped to 1. With digit values
	 * 6,4,2,0,0,0,0,0 the sum is 48+28+12 = 88, and 88 % 11 = 0, so the ninth digit must be 0.
	 */
	public int checkEUCode(String code){
		int len = code.length(); int val;
		if ( len == 0 ) return 0;
		if ( len != 9 || !code.startsWith("642") ) return -1;

		char[] digits;
		// A null result from getBinaryValues makes the code invalid.
		if ( (digits = _validator.getBinaryValues(code)) == null ) return -1;
		val = digits[0]*8 + digits[1]*7 + digits[2]*6 + digits[3]*5 + digits[4]*4 + digits[5]*3 +
				digits[6]*2 + digits[7];
		val = val % 11;
		if ( val == 10 ) val = 1;
		if ( val != digits[8] ) return -1;
		return 0;
	}	  	

	/**
	 * The type selects the map: 1 means standard rates and any other value means reduced rates.
	 * The loop returns null at the first exact match and drops the text built so far. Otherwise it
	 * returns the full list joined with ", ".
	 */
	private String checkRates(String ms, double value, int type) {
		
		Map<String, double[]> rates = type == 1 ? _params._standardRate : _params._reducedRate;
		double[] valList = rates.get(ms);
		if (valList == null) return "----";
		String text = "";
		for (double v : valList) {
			// The separator is added only before the second and later entries, so a one-rate state
			// yields a list such as "9.0".
			if (text.length() != 0) text += ", ";
			text += Double.toString(v);
			if (value == v) return null;
		}
		return text;
	}
	
}
