package dec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of a declaration's validator: picks the release for the reporting period, parses the file
 * through that release's ValidatorImpl and writes the report.
 */
public class ValidatorRoot {
	private String _name;
	// rows "first-period version tag-package parameters release-date"
	private String[] _dateVersionTable;
	// the row used by the last parseDocument, split on spaces
	private String[] _row;
	private List<String> _report;
	private int _errors;
	private int _warnings;

	public void initialize(String name, String[] dateVersionTable) {
		_name = name;
		_dateVersionTable = dateVersionTable;
	}

	/**
	 * Validates xmlFile against the release of year-month and writes every error and warning into
	 * reportFile. Returns the number of errors; 0 means the file is valid.
	 */
	public int parseDocument(String xmlFile, String reportFile, int year, int month, String periodType) {
		// Every call starts a fresh report and fresh counts, so one root can validate several
		// files. report() adds to this list, so it works only once parseDocument has started.
		_report = new ArrayList<>();
		_errors = 0;
		_warnings = 0;
		_row = null;
		// For example, 2025 and 3 give "2025-03", which compares as text with the first seven
		// characters of a row.
		String period = String.format("%04d-%02d", year, month);
		// The last row that is not after the period wins. With rows in ascending order this is the
		// newest release in force. A period before every row leaves _row null.
		for (String row : _dateVersionTable)
			if (row.substring(0, 7).compareTo(period) <= 0) _row = row.split(" ");
		try {
			if (_row == null)
				report(true, "PERIOD " + period + ": no version for the period / nu exista versiune pentru perioada");
			else {
				// The release's classes lie under the package of the validator's own class.
				String pkg = getClass().getPackage().getName();
				// Column 3 names the rate-table class and column 2 the tag package of the release.
				Object params = Class.forName(pkg + ".parameters.Parameters_v" + _row[3]).getDeclaredConstructor().newInstance();
				// ValidatorImpl has one constructor, taking this root and the rate table.
				DefaultHandler handler = (DefaultHandler) Class.forName(pkg + ".v" + _row[2] + ".ValidatorImpl")
						.getConstructors()[0].newInstance(this, params);
				SAXParserFactory.newInstance().newSAXParser().parse(new File(xmlFile), handler);
			}
		} catch (SAXParseException e) {
			report(true, "XML line " + e.getLineNumber() + ": " + e.getMessage());
		} catch (Exception e) {
			report(true, "XML: " + e);
		}
		// The totals line is written even after a parse failure or a missing version. The tests
		// find the error count by its "Errors / Erori: N," form.
		_report.add("Errors / Erori: " + _errors + ", warnings / avertismente: " + _warnings);
		try {
			Files.write(Paths.get(reportFile), _report, StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("The report cannot be written / Raportul nu poate fi scris: " + e);
		}
		return _errors;
	}

	/**
	 * Adds one line to the report of the running parseDocument.
	 */
	public void report(boolean error, String text) {
		if (error) _errors++;
		else _warnings++;
		_report.add((error ? "ERROR " : "WARNING ") + text);
	}

	public void getInfo() {
		// Shows the row of the last parseDocument. Before any parse, or when no version matched,
		// it shows only the name.
		System.out.println(_name + (_row == null ? "" : " version " + _row[1] + ", from " + _row[0] + ", released " + _row[4]));
	}
}
