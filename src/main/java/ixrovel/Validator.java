/*
 * Registers the declaration name d398 and a two-entry release table with the base validator when
 * constructed. main validates the file given as the first argument (or a default path) with the
 * fixed arguments 2025, 3 and "L", then prints the result code.
 */
package ixrovel;

import dec.ValidatorRoot;

public class Validator extends ValidatorRoot {
public static final String DECLARATION_name="d398";
	// Lista cu datele lansarilor ,codul de distributie si versiunea
	private static String[] _dateVersionTable = {"2021-01 J1.0.9 0 0 2024-09-04", "2025-01 J1.0.11 0 1 2025-04-28"};

	public Validator() {
		super();
		initialize(DECLARATION_name, _dateVersionTable);
	}

	public static void main(String[] argv) {
		
	 Validator vld=new Validator();
	 String file=argv.length>0 ? argv[0] : "E:\\tmp\\d398_cz.xml";
	 int i=vld.parseDocument(file,file+".txt",2025,3, "L");
	 System.out.println("rezultat:"+i);
	 vld.getInfo();
	}

}
