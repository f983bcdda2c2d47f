package velvaVel;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import org.openqa.selenium.By;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

/** Serves about.html on localhost and opens it in headless Chromium as VelvaVel.driver. */
class AboutPage {
	static volatile boolean relaunched;

	/** Opens the page showing message and walks its shadow roots as main does; returns the innermost. */
	static SearchContext open(String message) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			relaunched |= exchange.getRequestURI().getPath().equals("/relaunch");
			byte[] page = AboutPage.class.getResourceAsStream("/about.html").readAllBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		VelvaVel.driver = new ChromeDriver(new ChromeOptions().addArguments("--headless", "--no-sandbox"));
		VelvaVel.driver.get(new URI("http", null, "localhost", server.getAddress().getPort(), "/", null, message).toString());
		SearchContext shadowRoot1 = VelvaVel.expandRootElement(VelvaVel.driver.findElement(By.tagName("settings-ui")));
		SearchContext shadowRoot2 = VelvaVel.expandRootElement(shadowRoot1.findElement(By.cssSelector("settings-main")));
		return VelvaVel.expandRootElement(shadowRoot2.findElement(By.cssSelector("settings-about-page")));
	}

	/** Run in a child JVM: the Failed row that chromeUpdate writes for args[0] must end it with 0; else it ends with 1. */
	public static void main(String[] args) {
		try {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> VelvaVel.driver.quit()));
			VelvaVel.chromeUpdate(open(args[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(1);
	}
}
