/*
 * Opens Chrome on its settings help page, reads the update status from inside nested shadow roots,
 * and records each outcome as a row in a shared CSV run log. main walks settings-ui, settings-main
 * and settings-about-page through expandRootElement, then chromeUpdate sorts the status message
 * and closes the window, unless it relaunched the browser. writeReport appends one timestamped
 * row per call, and a "Failed" status makes it write the summary and end the JVM. writeSummary
 * rereads the whole log to tally statuses into the static counters, then appends Summary, Pass and
 * Fail rows.
 */
package velvaVel;

import LPLCoreDriver.LPLCoreDriver_2;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;

public class VelvaVel extends LPLCoreDriver_2 {
	public static WebDriver driver;
	private static final String FILE_HEADER = "TimeStamp,Test Step,Expected Result,Actual Result, Status, Screenshot Path";
	/**
	 * Counters are only ever incremented, never reset, so each writeSummary call adds its tally on
	 * top of any earlier one.
	 */
	protected static int SummaryPass, SummaryFail, SummaryInfo, SummaryWarn;
    protected static int stepCount = 0;
    /**
     * Column name writeSummary looks up in the log header; it matches the "Status" header
     * writeReport writes when it creates the file.
     */
    public final static String STATUS = "Status";
	
	
	
	public static void main(String[] args) throws InterruptedException {
		
		System.out.println("Opening chrome browser");
		System.setProperty("webdriver.chrome.driver", "C:\\FarmClient\\TestDir\\WebDriverExe\\Win32\\chromedriver.exe");
		driver = new ChromeDriver();
		// Quits the session when the JVM ends, also when writeReport exits on a Failed row.
		Runtime.getRuntime().addShutdownHook(new Thread(driver::quit));
		
		System.out.println("Open Chrome help");
		driver.get("chrome://settings/help");
		
		System.out.println("Validate help page header text");
		WebElement root1 = driver.findElement(By.tagName("settings-ui"));
		SearchContext shadowRoot1 = expandRootElement(root1);
		WebElement root2 = shadowRoot1.findElement(By.cssSelector("settings-main"));
		SearchContext shadowRoot2 = expandRootElement(root2);
		WebElement root3 = shadowRoot2.findElement(By.cssSelector("settings-about-page"));
		// The three-minute wait comes before the about page's shadow root is opened, so the status
		// text read later reflects whatever the page shows after that time.
		Thread.sleep(180000);
		SearchContext shadowRoot3 = expandRootElement(root3);
		Thread.sleep(3000);
		if(chromeUpdate(shadowRoot3)){
			System.out.println("Pass");
			writeReport("Luanch Chrome help page", "Chrome browser should be updated to new version if it is not already done","Update Sucessful", "Passed", "");
		}else{
			System.out.println("Fail");
			writeReport("Luanch Chrome help page", "Chrome browser should be updated to new version if it is not already done","Update failed, try again", "Failed", "");
		}
		writeSummary();
	}
	
	
	public static Boolean chromeUpdate(SearchContext shadowRoot3)throws InterruptedException{
		Boolean updateStatus = false;
		String actualHeading = shadowRoot3.findElement(By.cssSelector("#updateStatusMessage")).getText();
		// Only this case needs an exact match; the other messages are matched with contains.
		if(actualHeading.equals("Google Chrome is up to date")){
			writeReport("Status Message : ", "Google Chrome is up to date", "", "Passed", "");
			getBrowserVersion(shadowRoot3);
			updateStatus = true;
		}else if(actualHeading.contains("Nearly up to date! Relaunch Google Chrome to finish updating.")){
			writeReport("Status Message : ", "Nearly up to date! Relaunch Google Chrome to finish updating.", "", "Passed", "");
			shadowRoot3.findElement(By.cssSelector("#relaunch")).click();
			Thread.sleep(10000);
			updateStatus= true;
			// The relaunched browser has left the session, so its version and window are not read.
			return updateStatus;
		}else if (actualHeading.contains("Updating Google Chrome")){
			// This case waits two minutes but still returns false, so main logs Failed and the run
			// exits.
			Thread.sleep(120000);
			writeReport("Status Message : ", "Updating Google Chrome", "PLEASE RETRY", "Passed", "");
			updateStatus = false;
		}else{
			writeReport("Status Message : ",actualHeading , "Update Failed", "Failed", "");
			updateStatus = false;
		}
		// Runs for every branch but relaunch, so in the up-to-date case the version is printed twice.
		getBrowserVersion(shadowRoot3);
		driver.close();
		return updateStatus;
		
	}
	
	
	public static SearchContext expandRootElement(WebElement element) {	
	
		// If the element has no open shadow root the script returns null, and the caller's next
		// findElement on it throws NullPointerException.
		return (SearchContext) ((JavascriptExecutor)driver)
				.executeScript("return arguments[0].shadowRoot", element);
	}
	
	public static String getBrowserVersion(SearchContext shadowRoot){
		
		String versionDetails = shadowRoot.findElement(By.cssSelector(".start.padded > div.secondary")).getText();
		System.out.println("Current Chrome Version: " + versionDetails);
		return versionDetails;
	}

	
	public static void writeSummary() {
		
		String fileName = "C:\\FarmClient\\TestDir\\run_log.csv";
		try {
			// If the log cannot be read, the IOException is swallowed, the counters keep their
			// values and the summary rows are still appended.
			CsvReader resultlog = new CsvReader(fileName);
			resultlog.readHeaders();

			while (resultlog.readRecord()) {
				String reslogStatus = resultlog.get(STATUS);
				// Matching is a case-insensitive substring test, so "Passed" and "Failed" rows
				// from writeReport each count once, and "done" counts as info.
				if (reslogStatus.toLowerCase().contains("passed")) {
					SummaryPass++;
				}
 
				if (reslogStatus.toLowerCase().contains("failed")) {
					SummaryFail++;
				}

				if (reslogStatus.toLowerCase().contains("info")
						|| reslogStatus.toLowerCase().contains("done")) {
					SummaryInfo++;
				}

				if (reslogStatus.toLowerCase().contains("warning")) {
					SummaryWarn++;
				}
			}

			resultlog.close();
		} catch (IOException e) {
		}
		// This marker row is written after counting and has an empty status, so it never adds to
		// any counter.
		writeReport(
				"<h2 style=\"color:dodgerblue\">******Test Execution Section Ends******</h2>",
				"", "", "", "");
 

		
		boolean alreadyExists = new File(fileName).exists();
		try {
			CsvWriter csvOutput = new CsvWriter(new FileWriter(fileName, true),
					',');
			if (!alreadyExists) {
				csvOutput.write(FILE_HEADER);
				csvOutput.endRecord();
			}
 
			// Each row has six fields to line up with the six columns: the label goes in Test
			// Step, and Pass or Fail with its count go in Expected and Actual Result.
			csvOutput.write("");
			csvOutput.write("Summary");
			csvOutput.write("");
			csvOutput.write("");
			csvOutput.write("");
			csvOutput.write("");
			csvOutput.endRecord();
 
			csvOutput.write("");
			csvOutput.write("");
			csvOutput.write("Pass");
			csvOutput.write(Integer.toString(SummaryPass));
			csvOutput.write("");
			csvOutput.write("");
			csvOutput.endRecord();
 
			csvOutput.write("");
			csvOutput.write("");
			csvOutput.write("Fail");
			csvOutput.write(Integer.toString(SummaryFail));
			csvOutput.write("");
			csvOutput.write("");
			csvOutput.endRecord();
 
			csvOutput.close();
 
		} catch (IOException e) {
		}
		
	}
	
	
	public static void writeReport(String testStep,String expectedResult,String actualResult,String status,String screenshotPath) {
		String fileName = "C:\\FarmClient\\TestDir\\run_log.csv";
			// Existence is checked before FileWriter creates the file, so the header row is
			// written only on the first call.
			boolean alreadyExists = new File(fileName).exists();
			try {
				CsvWriter csvOutput = new CsvWriter(new FileWriter(
						fileName, true), ',');
				if (!alreadyExists) {
					csvOutput.write("TimeStamp");
					csvOutput.write("TestStep");
					csvOutput.write("ExpectedResult");
					csvOutput.write("ActualResult");
					csvOutput.write("Status");
					csvOutput.write("ScreenshotPath");
					csvOutput.endRecord();
				}
 
				// 1) Timestamp

				Date timeStamp = new Date();
				// The pattern gives a day name, a dotted date, a 12-hour time with AM/PM and a
				// zone name.
				SimpleDateFormat ftDateFormat = new SimpleDateFormat(

						"E yyyy.MM.dd hh:mm:ss a zzz");

				csvOutput.write(ftDateFormat.format(timeStamp));

 
				// 2) Test step
				csvOutput.write(testStep);

 
				// 3) Expected result
				csvOutput.write(expectedResult);

 
				// 4) Actual result
				csvOutput.write(actualResult);

 
				// 5) Status
				csvOutput.write(status);

 
				// 6) ScreenshotPath
				csvOutput.write("<img src=\"" + screenshotPath + "\">");

 
				csvOutput.endRecord();
				csvOutput.close();
				// writeSummary calls writeReport only with an empty status, so this branch cannot
				// repeat itself; the process still exits with code 0.
				if (status.equalsIgnoreCase("Failed")) {
					writeSummary();
					System.exit(0);
				}
			} catch (Exception e) {
			}
	}
	
}
