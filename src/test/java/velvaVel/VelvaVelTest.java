/*
 * Tests the report writer, the summary tally and the Chrome update check against one CSV log at a
 * fixed path, read back row by row with CsvReader. The log is deleted before each test, so each
 * starts from an absent file. The status counters live in static fields and keep growing within a
 * JVM, so the summary test measures its counts against a baseline. The failing update path ends
 * its JVM, so it runs through AboutPage.main in a child process and is judged only by its exit
 * code and the log it leaves.
 */
package velvaVel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.csvreader.CsvReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VelvaVelTest {
	static final String LOG = "C:\\FarmClient\\TestDir\\run_log.csv";
	static final String MARKER = "<h2 style=\"color:dodgerblue\">******Test Execution Section Ends******</h2>";

	@BeforeEach
	void clearLog() throws Exception {
		Files.deleteIfExists(Path.of(LOG));
	}

	/**
	 * Returns every record as read, header row included, so index 0 is always the header when the
	 * file was started by writeReport.
	 */
	static List<String[]> rows() throws Exception {
		CsvReader reader = new CsvReader(LOG);
		List<String[]> rows = new ArrayList<>();
		while (reader.readRecord()) {
			rows.add(reader.getValues());
		}
		reader.close();
		return rows;
	}

	/** Runs AboutPage.main in a new JVM and checks the log it leaves: a Failed row, then the summary, then nothing. */
	static String[] runChildToFailed(String message) throws Exception {
		// The child uses this JVM's java binary and classpath. It can only exit with 0 if
		// chromeUpdate exits from its Failed path, because AboutPage.main otherwise falls through
		// to System.exit(1).
		assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), AboutPage.class.getName(), message).inheritIO().start().waitFor());
		List<String[]> rows = rows();
		// Header, Failed row, marker, Summary, Pass and Fail make six rows. A fresh JVM's counters
		// start from zero, so the tally is Pass 0 and Fail 1.
		assertEquals(6, rows.size());
		assertEquals(MARKER, rows.get(2)[1]);
		assertArrayEquals(new String[] {"", "", "Pass", "0", "", ""}, rows.get(4));
		assertArrayEquals(new String[] {"", "", "Fail", "1", "", ""}, rows.get(5));
		return rows.get(1);
	}

	@Test
	void writeReportWritesHeaderOnceThenTimestampedRows() throws Exception {
		VelvaVel.writeReport("step", "expected", "actual", "Passed", "shot.png");
		VelvaVel.writeReport("step 2", "", "", "Info", "");
		List<String[]> rows = rows();
		assertEquals(3, rows.size());
		assertArrayEquals(new String[] {"TimeStamp", "TestStep", "ExpectedResult", "ActualResult", "Status", "ScreenshotPath"}, rows.get(0));
		// The first column must be five space-separated tokens, with the date as yyyy.MM.dd and
		// the time as HH:mm:ss.
		assertTrue(rows.get(1)[0].matches("\\S+ \\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+ \\S+"), rows.get(1)[0]);
		assertArrayEquals(new String[] {"step", "expected", "actual", "Passed", "<img src=\"shot.png\">"}, Arrays.copyOfRange(rows.get(1), 1, 6));
		assertEquals("Info", rows.get(2)[4]);
	}

	@Test
	void writeSummaryTalliesStatusesOnTopOfEarlierCounts() throws Exception {
		// Header plus six rows. Both "Passed" and "passed" count as passes, while Info, Done and
		// Warning count as neither.
		Files.writeString(Path.of(LOG), "TimeStamp,TestStep,ExpectedResult,ActualResult,Status,ScreenshotPath\n"
				+ "t,a,,,Passed,\nt,b,,,passed,\nt,c,,,Failed,\nt,d,,,Info,\nt,e,,,Done,\nt,f,,,Warning,\n");
		// Read before the calls because earlier tests in this JVM may already have raised the
		// static counters.
		int pass = VelvaVel.SummaryPass, fail = VelvaVel.SummaryFail;
		VelvaVel.writeSummary();
		VelvaVel.writeSummary();
		List<String[]> rows = rows();
		// Seven seeded rows plus four rows from each of the two calls.
		assertEquals(15, rows.size());
		assertEquals(MARKER, rows.get(7)[1]);
		assertEquals("", rows.get(7)[4]);
		assertArrayEquals(new String[] {"", "Summary", "", "", "", ""}, rows.get(8));
		assertArrayEquals(new String[] {"", "", "Pass", Integer.toString(pass + 2), "", ""}, rows.get(9));
		assertArrayEquals(new String[] {"", "", "Fail", Integer.toString(fail + 1), "", ""}, rows.get(10));
		// The second call counts the log again on top of the first tally.
		assertArrayEquals(new String[] {"", "", "Pass", Integer.toString(pass + 4), "", ""}, rows.get(13));
		assertArrayEquals(new String[] {"", "", "Fail", Integer.toString(fail + 2), "", ""}, rows.get(14));
	}

	// chromeUpdate on the help page's status message, in headless Chromium; it closes the window itself.

	@Test
	void upToDateMessagePasses() throws Exception {
		assertTrue(VelvaVel.chromeUpdate(AboutPage.open("Google Chrome is up to date")));
		assertArrayEquals(new String[] {"Status Message :", "Google Chrome is up to date", "", "Passed"}, Arrays.copyOfRange(rows().get(1), 1, 5));
		VelvaVel.driver.quit();
	}

	@Test
	void nearlyUpToDateMessageClicksRelaunch() throws Exception {
		// The flag is static and is only ever set, never cleared, by the server thread, so a value
		// left by an earlier test must be cleared first.
		AboutPage.relaunched = false;
		assertTrue(VelvaVel.chromeUpdate(AboutPage.open("Nearly up to date! Relaunch Google Chrome to finish updating. (2 of 2)")));
		// True only if a request for /relaunch reached the local server after the page was opened.
		assertTrue(AboutPage.relaunched);
		VelvaVel.driver.quit();
	}

	@Test
	void otherMessageLogsFailedAndEndsJvm() throws Exception {
		// Only the up-to-date message must match exactly; the Failed row writes the summary and exits with 0.
		String[] failed = runChildToFailed("Google Chrome is up to date (check failed)");
		assertArrayEquals(new String[] {"Google Chrome is up to date (check failed)", "Update Failed", "Failed"}, Arrays.copyOfRange(failed, 2, 5));
	}
}
