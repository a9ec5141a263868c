/*
 * Runs the URL download job, the TCP port survey and the scheduled file and network jobs against
 * servers the test starts on localhost: a JDK HttpServer with a fixed two-line page, plain server
 * sockets and a GreenMail SMTP server. The jobs run through their main methods, or through a
 * QuartzServer built from jobs.xml. Their effects are checked on disk, on captured standard output
 * and in received mail. System properties pass locations and the SMTP port to the jobs; only
 * mail.smtp.port is cleared afterwards.
 */
package zenvizo.scheduler;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

public class NetJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a page "one\ntwo\n" at /page, for user u, password p when auth */
	static HttpServer http(int port, boolean auth) throws Exception {
		// Port 0 lets the system pick a free port, which callers read back from getAddress().
		HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		// Registered on "/", so /page, /pages/index.html and any other path get the same body.
		HttpContext c = s.createContext("/", x -> {
			byte[] b = "one\ntwo\n".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		if (auth) {
			// When checkCredentials returns false, BasicAuthenticator answers 401 before the
			// handler runs.
			c.setAuthenticator(new BasicAuthenticator("test") {
				public boolean checkCredentials(String u, String p) {
					return "u".equals(u) && "p".equals(p);
				}
			});
		}
		s.start();
		return s;
	}

	@Test
	public void urlJobFetchesWithBasicAuthenticationAndWritesCrlf() throws Exception {
		HttpServer s = http(0, true);
		try {
			// The -d argument below names ${test.out}, and the expected file under tmp shows the
			// job replaces it with this property.
			System.setProperty("test.out", tmp.getRoot().getPath());
			String url = "http://localhost:" + s.getAddress().getPort() + "/page";
			UrlJob.main(new String[] { "-url", url, "-u", "u", "-p", "p", "-d", "${test.out}/pages", "-f", "p.html" });
			// The page is served with "\n" and expected back with "\r\n", so the job rewrites line
			// ends.
			assertEquals("one\r\ntwo\r\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "pages/p.html").toPath())));
			try {
				// The same URL without -u/-p must get a 401, which shows credentials are not
				// carried over from the previous run.
				UrlJob.main(new String[] { "-url", url, "-d", "${test.out}/pages", "-f", "q.html" });
				fail("the credentials of the run before answered");
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("401"));
			}
		} finally {
			s.stop(0);
		}
	}

	/**
	 * Swaps System.out for a buffer during the run and restores it in finally, even when main
	 * throws.
	 */
	static String survey(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			TcpSurvey.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString().trim();
	}

	@Test
	public void tcpSurveySaysOkOnAnAnsweringPortAndMailsAnError() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
		ServerSocket open = new ServerSocket(0);
		ServerSocket closed = new ServerSocket(0);
		ServerSocket silent = new ServerSocket(0);
		int closedPort = closed.getLocalPort();
		// Closing the socket frees a port that nothing listens on, so connecting to it fails.
		closed.close();
		// Accepts a single connection and sends one SMTP-style greeting line; the accept ends with
		// an exception once open is closed.
		Thread banner = new Thread(() -> {
			try (Socket c = open.accept()) {
				c.getOutputStream().write("220 ready\r\n".getBytes());
			} catch (Exception e) {
				// the test fails on its own
			}
		});
		banner.start();
		try {
			assertEquals("OK", survey("-h", "localhost", "-p", "" + open.getLocalPort(), "-t", "5"));
			// Sends the job's mail to GreenMail's test SMTP port instead of the default.
			System.setProperty("mail.smtp.port", "" + ServerSetupTest.SMTP.getPort());
			String err = survey("-h", "localhost", "-p", "" + closedPort, "-t", "2",
					"-email", "a@localhost,b@localhost", "-smtp", "localhost", "-from", "s@localhost");
			assertTrue(err, err.startsWith("ERR - localhost:" + closedPort + " : "));
			MimeMessage[] m = mail.getReceivedMessages();
			// Two addresses in -email give two received messages.
			assertEquals(2, m.length);
			assertEquals("Error TcpSurvey [localhost:" + closedPort + "]", m[0].getSubject());
			// silent never accepts during the run, so the connection is queued but nothing
			// answers, and the 1-second limit gives an error.
			String timedOut = survey("-h", "localhost", "-p", "" + silent.getLocalPort(), "-t", "1");
			assertTrue(timedOut, timedOut.startsWith("ERR - "));
			try (Socket c = silent.accept()) {
				c.setSoTimeout(3000);
				// Accepting the queued connection afterwards, a read of -1 within 3 seconds means
				// the survey's side was closed.
				assertEquals("the survey closed its socket", -1, c.getInputStream().read());
			}
		} finally {
			System.clearProperty("mail.smtp.port");
			open.close();
			silent.close();
			mail.stop();
		}
	}

	@Test
	public void theFileAndNetworkJobsRunScheduled() throws Exception {
		File base = tmp.getRoot();
		// 172800000 ms is two days; the assertions below expect the configured jobs to remove both
		// files.
		File old = FileJobsTest.file(new File(base, "logs/sub"), "old.log", 172800000);
		File arch = FileJobsTest.file(new File(base, "archive"), "a.log", 172800000);
		System.setProperty("demo.dir", base.getPath());
		// A fixed port rather than 0, since the job that writes pages/index.html gets its URL from
		// jobs.xml, not from this test.
		HttpServer s = http(18080, false);
		QuartzServer qs = new QuartzServer(QuartzServerTest.read("src/main/resources/conf/jobs.xml"));
		try {
			File page = new File(base, "pages/index.html");
			long end = System.currentTimeMillis() + 15000;
			// Polls every 200 ms for up to 15 seconds; the assertions after the loop report which
			// condition was still unmet.
			while ((old.exists() || arch.exists() || !page.exists()) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertFalse(old.exists());
			assertFalse(arch.exists());
			assertEquals(1, new File(base, "zips").list().length);
			assertTrue(page.exists());
		} finally {
			qs.stopServer();
			s.stop(0);
		}
	}
}
