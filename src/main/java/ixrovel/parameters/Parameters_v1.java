/*
 * Fills the inherited tables with one fixed set of values: the currency list, the member-state
 * codes, and a standard-rate array and a reduced-rate array for each state. All values are
 * assigned in the constructor. SUPPLY.checkRates reads _standardRate for vat_rate_type 1 and
 * _reducedRate otherwise. A vat_rate passes only when it equals one listed value exactly.
 */
package ixrovel.parameters;

import ixrovel.Parameters;

import java.util.Arrays;

public 	class Parameters_v1 extends Parameters {

	public Parameters_v1() {
	
		_currency = new String[] {"EUR"};
		// Sorting a one-entry array changes nothing, but it keeps _currency in ascending order
		// like _ms.
		Arrays.sort(_currency);
	
		
		_ms= new String[] {"RO","AT","BE","BG","HR","CY","CZ","DK","EE","FI","FR","DE","EL","HU","IE","IT","LV",
				"LT","LU","MT","NL","PL","PT","RO","SK","SI","ES","SE","XI"};
		// Sorted in place into ascending order. SUPPLY uses this array as the allowed list for a
		// two-character vat_id_no_msest.
		Arrays.sort(_ms);
		
		// rata standard pentru fiecare stat membru
		_standardRate.put("AT",new double[] {20});			
		_standardRate.put("BE",new double[] {21});		
		_standardRate.put("BG",new double[] {20});	 	
		_standardRate.put("CY",new double[] {19});	 	
		_standardRate.put("CZ",new double[] {21});	 	
		_standardRate.put("DE",new double[] {19});	 	
		// DK has no reduced entry, so checkRates returns "----" for DK with vat_rate_type 2 and
		// that supply is reported under R27.3.
		_standardRate.put("DK",new double[] {25});			
		_standardRate.put("EE",new double[] {20});			
		_standardRate.put("ES",new double[] {21});			
		_standardRate.put("FI",new double[] {25.5});			
		_standardRate.put("FR",new double[] {20});	 		
		_standardRate.put("XI",new double[] {20});	    
		_standardRate.put("EL",new double[] {24});
		_standardRate.put("HR",new double[] {25});	
		_standardRate.put("HU",new double[] {27});
		_standardRate.put("IE",new double[] {23});
		_standardRate.put("IT",new double[] {22});
		_standardRate.put("LT",new double[] {21});
        _standardRate.put("LU",new double[] {17});
        _standardRate.put("LV", new double[]{21});
        _standardRate.put("MT", new double[]{18});
        _standardRate.put("NL", new double[]{21});
        _standardRate.put("PL", new double[]{23});
        _standardRate.put("PT", new double[]{23});
        _standardRate.put("SE", new double[]{25});
        _standardRate.put("SI", new double[]{22});
        // With this table, an SK supply with vat_rate_type 1 and vat_rate 20 fails R27.2, whose
        // message lists "23.0".
        _standardRate.put("SK", new double[]{23});
        _standardRate.put("RO", new double[]{19});
		
		//reduced
		_reducedRate.put("AT",new double[] {10,13});
		_reducedRate.put("BE",new double[] {12,6});	   		
		_reducedRate.put("BG",new double[] {9});			 		
		_reducedRate.put("CY",new double[] {5,9});	 
		// CZ has a single reduced rate, so a miss lists just "12.0" in the R27.3 message.
		_reducedRate.put("CZ",new double[] {12});
		_reducedRate.put("DE",new double[] {7});	 
		_reducedRate.put("EE",new double[] {9});			 		  	
		_reducedRate.put("ES",new double[] {10,4});			
		_reducedRate.put("FI",new double[] {14,10});			
		_reducedRate.put("FR",new double[] {10,5.5,2.1});	 		
		_reducedRate.put("XI",new double[] {5});	  
		_reducedRate.put("EL",new double[] {13,6});
		_reducedRate.put("HR",new double[] {5,13});	
		_reducedRate.put("HU",new double[] {18,5});
		_reducedRate.put("IE",new double[] {4.8,9,13.5});
		_reducedRate.put("IT",new double[] {10,5,4});
		_reducedRate.put("LT",new double[] {9,5});	    	
		_reducedRate.put("LU",new double[] {8,14,3});	
	    _reducedRate.put("LV",new double[] {12});
		_reducedRate.put("MT",new double[] {5,7});
		_reducedRate.put("NL",new double[] {9});
		_reducedRate.put("PL",new double[] {8,5});
		_reducedRate.put("PT",new double[] {13,6});
		_reducedRate.put("SE",new double[]{12,6});
		_reducedRate.put("SI",new double[] {9.5});
		// For SK with vat_rate_type 2, a vat_rate of 19 or 5 is accepted and any other value in
		// (0, 100] fails R27.3.
		_reducedRate.put("SK", new double[]{19,5});
		_reducedRate.put("RO",new double[] {9,5});
		//end reduced
	}
}
