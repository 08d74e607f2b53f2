package ixrovel.v0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixrovel.Validator;
import ixrovel.parameters.Parameters_v0;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidatorTest {
	// a valid supply of goods in DE at 19 %, less the attributes that a test appends
	private static final String GOODS = "supply_type=\"1\" vat_rate_type=\"1\" vat_rate=\"19\" taxable_amount=\"1000.00\" vat_amount=\"190.00\"";

	/**
	 * A fresh folder for each test; the file.txt reports are written beside their inputs, so they
	 * are removed with it.
	 */
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	private File write(String xml) throws IOException {
		File file = _folder.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String decl(String moesVoesImp, String body) {
		return "<d398 moes_voes_imp=\"" + moesVoesImp + "\">\n" + body + "</d398>\n";
	}

	private static String ms(String attributes, String... supplies) {
		StringBuilder xml = new StringBuilder("<MS " + attributes + ">\n");
		for (String supply : supplies) xml.append("<SUPPLY ").append(supply).append("/>\n");
		return xml.append("</MS>\n").toString();
	}

	// The report of the file for year-month; its last line counts the errors that parseDocument returns.
	private String report(String xml, int year, int month) throws IOException {
		String file = write(xml).getPath();
		int errors = new Validator().parseDocument(file, file + ".txt", year, month, "L");
		String report = new String(Files.readAllBytes(Paths.get(file + ".txt")), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("Errors / Erori: " + errors + ","));
		return report;
	}

	// "ERROR code" or "WARNING code" of each report line, in order.
	private List<String> codes(String xml, int year, int month) throws IOException {
		List<String> codes = new ArrayList<>();
		for (String line : report(xml, year, month).split("\n"))
			if (!line.startsWith("Errors")) codes.add(line.substring(0, line.indexOf(' ', line.indexOf(' ') + 1)));
		return codes;
	}

	@Test
	public void mainValidatesAValidFile() throws IOException {
		// The declared totals equal the supply sums: DE goods 190.00 + 70.00 = 260.00, DE services
		// 7.00 from the trade_type 2 supply, and FR services 5.50.
		File file = write(decl("1", ms("mscon_state=\"DE\" vat_total_goods_msid=\"260.00\" vat_total_services_msest=\"7.00\"",
				"trade_type=\"1\" " + GOODS,
				"trade_type=\"1\" supply_type=\"1\" vat_rate_type=\"2\" vat_rate=\"7\" taxable_amount=\"1000.00\" vat_amount=\"70.00\"",
				"trade_type=\"2\" vat_id_no_msest=\"DE123456789\" supply_type=\"2\" vat_rate_type=\"2\" vat_rate=\"7\" taxable_amount=\"100.00\" vat_amount=\"7.00\"")
				+ ms("mscon_state=\"FR\" vat_total_services_msid=\"5.50\"",
				"trade_type=\"1\" supply_type=\"2\" vat_rate_type=\"2\" vat_rate=\"5.5\" taxable_amount=\"100.00\" vat_amount=\"5.50\"")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// main's printout is captured; the finally block restores System.out even when main
		// throws.
		System.setOut(new PrintStream(out));
		try {
			Validator.main(new String[] {file.getPath()});
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().contains("rezultat:0") && out.toString().contains("J1.0.11"));
		assertEquals("Errors / Erori: 0, warnings / avertismente: 0\n",
				new String(Files.readAllBytes(Paths.get(file.getPath() + ".txt")), StandardCharsets.UTF_8));
	}

	@Test
	public void attributesAndStructureAreChecked() throws IOException {
		String report = report("<d398 e_int=\"2\">\n" + ms("mscon_state=\"GB\" vat_total_goods_msid=\"190.00\"",
				"trade_type=\"1\" supply_type=\"1\" vat_rate_type=\"1\" vat_rate=\"19\" taxable_amount=\"1000.00\" vat_amount=\"190.001\"")
				+ "<SUPPLY trade_type=\"1\" " + GOODS + "/>\n</d398>\n", 2025, 3);
		assertTrue(report, report.contains("ERROR ATTRIBUTE d398 line 1: Attribute moes_voes_imp is missing"));
		assertTrue(report, report.contains("ERROR ATTRIBUTE d398 line 1: Attribute e_int has an invalid value (2)"));
		assertTrue(report, report.contains("ERROR ATTRIBUTE MS line 2: Attribute mscon_state has an invalid value (GB)"));
		assertTrue(report, report.contains("ERROR ATTRIBUTE SUPPLY line 3: Attribute vat_amount has an invalid value (190.001)"));
		assertTrue(report, report.contains("ERROR TAG SUPPLY line 5: Tag SUPPLY is not allowed here"));
		// The mismatched end tag raises a SAXParseException, which stops the parse, so only the
		// XML error is reported.
		assertEquals(Arrays.asList("ERROR XML"), codes("<d398 moes_voes_imp=\"1\"><MS mscon_state=\"DE\"></d398>", 2025, 3));
	}

	@Test
	public void supplyRules() throws IOException {
		// The whole sequence is compared in report order, so any change in the order of checks or
		// in their severity fails this test.
		assertEquals(Arrays.asList("ERROR R15", "ERROR R15.2", "ERROR R24.1", "ERROR R24.4", "ERROR R22_unicitate", "ERROR R24.4",
				"WARNING R27.3", "ERROR R27.1", "ERROR R28", "ERROR R29.1", "WARNING R29"),
				codes(decl("1", ms("mscon_state=\"RO\" vat_total_goods_msid=\"190.00\"", "trade_type=\"1\" " + GOODS)
						+ ms("mscon_state=\"XI\" vat_total_services_msid=\"20.00\"",
								"trade_type=\"1\" supply_type=\"2\" vat_rate_type=\"1\" vat_rate=\"20\" taxable_amount=\"100.00\" vat_amount=\"20.00\"")
						+ ms("mscon_state=\"DE\" vat_total_goods_msid=\"413.00\" vat_total_goods_msest=\"190.00\"",
								"trade_type=\"2\" " + GOODS,
								"trade_type=\"1\" vat_id_no_msest=\"DE123456789\" " + GOODS,
								"trade_type=\"1\" vat_id_no_msest=\"DE123456789\" " + GOODS,
								"trade_type=\"1\" supply_type=\"1\" vat_rate_type=\"2\" vat_rate=\"8\" taxable_amount=\"100.00\" vat_amount=\"8.00\"",
								"trade_type=\"1\" supply_type=\"1\" vat_rate_type=\"1\" vat_rate=\"0\" taxable_amount=\"100.00\" vat_amount=\"0.00\"",
								"trade_type=\"1\" supply_type=\"1\" vat_rate_type=\"1\" vat_rate=\"19\" taxable_amount=\"0\" vat_amount=\"0\"",
								"trade_type=\"1\" supply_type=\"1\" vat_rate_type=\"2\" vat_rate=\"7\" taxable_amount=\"100.00\" vat_amount=\"25.00\"")),
						2025, 3));
		assertEquals(Arrays.asList("ERROR R23", "ERROR R25.1"),
				codes(decl("2", ms("mscon_state=\"DE\" vat_total_goods_msid=\"190.00\" vat_total_services_msest=\"190.00\"",
						"trade_type=\"2\" vat_id_no_msest=\"DE123456789\" supply_type=\"2\" vat_rate_type=\"1\" vat_rate=\"19\" taxable_amount=\"1000.00\" vat_amount=\"190.00\"",
						"trade_type=\"1\" " + GOODS)), 2025, 3));
		assertEquals(Arrays.asList("ERROR R25.2", "ERROR R17"),
				codes(decl("3", ms("mscon_state=\"DE\"",
						"trade_type=\"1\" supply_type=\"2\" vat_rate_type=\"1\" vat_rate=\"19\" taxable_amount=\"1000.00\" vat_amount=\"190.00\"")), 2025, 3));
	}

	@Test
	public void msTotalsMustEqualTheSupplies() throws IOException {
		// AT: 0.10 + 0.20 rounds to 0.30, so there is no error; DE: the only supply has 190.00
		// against a declared 200.00, giving R18.
		assertEquals(Arrays.asList("ERROR R18"),
				codes(decl("1", ms("mscon_state=\"AT\" vat_total_services_msid=\"0.30\"",
						"trade_type=\"1\" supply_type=\"2\" vat_rate_type=\"2\" vat_rate=\"10\" taxable_amount=\"1.00\" vat_amount=\"0.10\"",
						"trade_type=\"1\" supply_type=\"2\" vat_rate_type=\"1\" vat_rate=\"20\" taxable_amount=\"1.00\" vat_amount=\"0.20\"")
						+ ms("mscon_state=\"DE\" vat_total_goods_msid=\"200.00\"", "trade_type=\"1\" " + GOODS)), 2025, 3));
	}

	@Test
	public void thePeriodPicksTheRateTable() throws IOException {
		// parseDocument takes the last table row whose first period is not after year-month; the
		// same file gets different results for 2024-12 and 2025-03, and 2020-12 matches no row.
		String sk = decl("1", ms("mscon_state=\"SK\" vat_total_goods_msid=\"200.00\"",
				"trade_type=\"1\" supply_type=\"1\" vat_rate_type=\"1\" vat_rate=\"20\" taxable_amount=\"1000.00\" vat_amount=\"200.00\""));
		assertEquals(Arrays.asList(), codes(sk, 2024, 12));
		assertEquals(Arrays.asList("WARNING R27.2"), codes(sk, 2025, 3));
		assertEquals(Arrays.asList("ERROR PERIOD"), codes(sk, 2020, 12));
	}

	@Test
	public void checkEUCode() {
		// The SUPPLY object comes from a new ValidatorImpl without any parse. Each rejected input
		// differs from the accepted one in one character: the last digit, a letter in place of it,
		// or the third digit.
		SUPPLY supply = new ValidatorImpl(new Validator(), new Parameters_v0())._SUPPLY;
		assertEquals(0, supply.checkEUCode("642123452"));
		assertEquals(-1, supply.checkEUCode("642123453"));
		assertEquals(-1, supply.checkEUCode("64212345A"));
		assertEquals(-1, supply.checkEUCode("643123452"));
	}

	@Test
	public void aVatNumberOfTheWrongFormatIsNotValid() throws IOException {
		// DE12345 has five digits after the prefix, where the DE number accepted elsewhere has
		// nine.
		assertEquals(Arrays.asList("ERROR R24.3"),
				codes(decl("1", ms("mscon_state=\"DE\" vat_total_goods_msest=\"190.00\"", "trade_type=\"2\" vat_id_no_msest=\"DE12345\" " + GOODS)), 2025, 3));
	}

	@Test
	public void theUniquenessKeySeparatesItsParts() throws IOException {
		// Joined without a separator, vat_id_no_msest and vat_rate would give CZ1234567819 for
		// both supplies; no R22_unicitate is expected, so they must count as distinct. The
		// declared 28.00 is 9.00 + 19.00.
		assertEquals(Arrays.asList("WARNING R27.2"),
				codes(decl("1", ms("mscon_state=\"DE\" vat_total_goods_msest=\"28.00\"",
						"trade_type=\"2\" vat_id_no_msest=\"CZ123456781\" supply_type=\"1\" vat_rate_type=\"1\" vat_rate=\"9\" taxable_amount=\"100.00\" vat_amount=\"9.00\"",
						"trade_type=\"2\" vat_id_no_msest=\"CZ12345678\" supply_type=\"1\" vat_rate_type=\"1\" vat_rate=\"19\" taxable_amount=\"100.00\" vat_amount=\"19.00\"")), 2025, 3));
	}

	// the supply after the faulty one is still checked
	private static final String NO_TAXABLE_AMOUNT = "trade_type=\"1\" supply_type=\"1\" vat_rate_type=\"1\" vat_rate=\"19\" taxable_amount=\"0\" vat_amount=\"0\"";

	@Test
	public void anMsWithoutMsconStateGoesOn() throws IOException {
		// Without mscon_state the MS still checks its supplies and totals: services 190.00 and
		// goods 0.00 both equal their sums, so no R17 or R18 appears.
		assertEquals(Arrays.asList("ERROR ATTRIBUTE", "WARNING R27.2", "WARNING R27.2", "ERROR R28"),
				codes(decl("1", ms("vat_total_services_msid=\"190.00\" vat_total_goods_msid=\"0.00\"",
						"trade_type=\"1\" supply_type=\"2\" vat_rate_type=\"1\" vat_rate=\"19\" taxable_amount=\"1000.00\" vat_amount=\"190.00\"",
						NO_TAXABLE_AMOUNT)), 2025, 3));
	}

	@Test
	public void aOneCharacterVatNumberIsNotValid() throws IOException {
		// A one-character number fails R24.3, and the supply after it is still checked.
		assertEquals(Arrays.asList("ERROR R24.3", "ERROR R28"),
				codes(decl("1", ms("mscon_state=\"DE\" vat_total_goods_msest=\"190.00\" vat_total_goods_msid=\"0.00\"",
						"trade_type=\"2\" vat_id_no_msest=\"D\" " + GOODS, NO_TAXABLE_AMOUNT)), 2025, 3));
	}
}
