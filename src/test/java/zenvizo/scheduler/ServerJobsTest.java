/*
 * Runs the backup, broker, management, recovery, defrag and report jobs against Manager's RMI
 * server on databases built once for the class. startServer copies the server settings into a
 * temporary base folder, points zenvizo.base at it, fills the shop and orders databases, then
 * starts Manager.main. Jobs run either through main or through run(), which builds a Quartz
 * execution context by hand. Output is checked in files, on captured streams, in the databases and
 * in GreenMail.
 */
package zenvizo.scheduler;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.zip.ZipFile;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import zenvizo.server.InitialServerContextFactory;
import zenvizo.server.Manager;

/**
 * The jobs that work through the stand-in server, which runs in this JVM on the port of
 * stubs/conf/server.xml, on databases made here.
 */
public class ServerJobsTest {
	/**
	 * A class rule, so the base folder and its databases are shared by all tests and startServer
	 * can use it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * extra is appended after the script; runScript splits on ';', so a leading ';' in extra ends
	 * the script's last statement.
	 */
	static void sql(String database, String file, String extra) throws Exception {
		Connection c = Manager.getConnection(database);
		InitialServerContextFactory.runScript(c, new String(Files.readAllBytes(new File(file).toPath())) + extra);
		// Closing the only connection lets shutdown=true close the database files before the
		// server opens them.
		c.close();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		File conf = tmp.newFolder("conf");
		for (String f : new String[] { "server.xml", "principals.xml" }) {
			Files.copy(new File("stubs/conf", f).toPath(), new File(conf, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// From here Manager reads conf and data folders under the temporary folder.
		System.setProperty("zenvizo.base", tmp.getRoot().getPath());
		sql("shop", "src/test/resources/shop.sql", "");
		// Adds one ORDERS row dated eight days back (8 × 86400000 ms).
		sql("orders", "stubs/sql/datalogger.sql",
				";INSERT INTO ORDERS VALUES (UNIX_MILLIS() - 8 * 86400000, 0, 's0', 'm0', 'ejb/Orders', 'list', 'call', '0')");
		Manager.main(new String[0]);
	}

	/** what the run printed on both streams */
	static String capture(Runnable r) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Both streams share one buffer with autoflush, so the text keeps the order it was printed
		// in and none stays buffered.
		System.setOut(new PrintStream(buf, true));
		System.setErr(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	/** run a job as the scheduler does, its data map the key value pairs */
	static String run(Job job, Object... kv) {
		JobDetail jd = new JobDetail("j", "g", job.getClass());
		for (int i = 0; i < kv.length; i += 2) {
			jd.getJobDataMap().put(kv[i], kv[i + 1]);
		}
		// Job j and trigger t, both in group g, are what the jobs name in their messages, for
		// example "g.j triggered by t.g".
		TriggerFiredBundle b = new TriggerFiredBundle(jd, new SimpleTrigger("t", "g"), null, false, new Date(), null, null, null);
		return capture(() -> {
			try {
				job.execute(new JobExecutionContext(null, b, job));
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so they are wrapped to fail the test.
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void backupWritesTheTablesAsSqlAndZipsIt() throws Exception {
		File dir = tmp.newFolder("backup");
		BackupJob.main(new String[] { "-b", "shop", "-d", dir.getPath() });
		String sql = new String(Files.readAllBytes(new File(dir, "shop.sql").toPath()));
		// The expected SQL uses the platform line separator, so the job writes lines with it.
		String nl = System.getProperty("line.separator");
		// The expected text doubles the quote in O'Brien and writes a null column as unquoted
		// null.
		assertTrue(sql, sql.contains("drop table CUSTOMER if exists;" + nl
				+ "create table CUSTOMER (ID INTEGER,NAME VARCHAR(40) ,CITY VARCHAR(30) , PRIMARY KEY (ID));" + nl
				+ "insert into CUSTOMER values ('1','O''Brien','Dublin');" + nl
				+ "insert into CUSTOMER values ('2','Smith',null);" + nl));
		assertTrue(sql, sql.contains("create table ITEM (CODE CHARACTER(6) ,CUSTOMER_ID INTEGER,PRICE NUMERIC(10,2) ,CREATED DATE, PRIMARY KEY (CODE, CUSTOMER_ID));"));
		BackupJob.main(new String[] { "-b", "shop", "-d", dir.getPath(), "-t", "ITEM", "-z" });
		// With -z the plain .sql file is replaced by shop.sql.zip, which holds an entry shop.sql.
		assertFalse(new File(dir, "shop.sql").exists());
		try (ZipFile z = new ZipFile(new File(dir, "shop.sql.zip"))) {
			assertNotNull(z.getEntry("shop.sql"));
		}
	}

	@Test
	public void jeefsChangesTheBrokerStateAndRefusesAWrongPassword() throws Exception {
		String out = capture(() -> {
			try {
				JeefsJob.main(new String[] { "-u", "admin", "-p", "admin", "-t", "gateway", "-c", "stop", "-n", "gw/mail" });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(out, out.contains("Broker: gateway gw/mail stopped"));
		out = run(new JeefsJob(), "user", "admin", "password", "admin", "target", "destination", "cmd", "start", "name", "q");
		// The data map gives no port, and the job still reaches the server.
		assertTrue("no port is the default port: " + out, out.contains("Broker: destination q started"));
		try {
			JeefsJob.main(new String[] { "-u", "admin", "-p", "x", "-t", "destination", "-c", "start", "-n", "q" });
			fail();
		} catch (SecurityException e) {
			// refused
		}
	}

	@Test
	public void managementInvokesTheOperationAndReportsAnUnknownBean() {
		String out = run(new ManagementJob(), "name", "java.lang:type=Memory", "operation", "gc");
		// gc() returns nothing, so the job prints its result as null.
		assertTrue(out, out.contains("java.lang:type=Memory.gc() = null"));
		out = run(new ManagementJob(), "name", "x:type=None", "operation", "gc");
		assertTrue(out, out.contains("Error in g.j triggered by t.g : unknown management bean x:type=None"));
	}

	@Test
	public void recoveryHandsOverTheFailedCallsOnce() throws Exception {
		String out = run(new RecoveryJob(), "logName", "orders");
		// Splitting on the phrase gives one more part than occurrences, so 3 parts mean two
		// recoveries were launched.
		assertEquals(2, out.split("launching recovery").length - 1);
		// Gives the recovery time to mark the rows before they are counted.
		Thread.sleep(2500);
		Connection c = Manager.getConnection("orders");
		ResultSet rs = c.createStatement().executeQuery("select count(*) from ORDERS_DATA where RECOVERY='1'");
		rs.next();
		assertEquals(2, rs.getInt(1));
		c.close();
		// A second run launches nothing once the rows are marked.
		assertFalse(run(new RecoveryJob(), "logName", "orders").contains("launching"));
		assertTrue(run(new RecoveryJob(), "logName", "none").contains("LogSearch NULL..."));
	}

	@Test
	public void defragRunsOnTheBpmDatabase() {
		assertTrue(run(new HsqlBpmDefragJob()).contains("CHECKPOINT DEFRAG EXECUTED in "));
	}

	@Test
	public void reportMailsThePdfOfThePeriod() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
		System.setProperty("mail.smtp.port", "" + ServerSetupTest.SMTP.getPort());
		try {
			ReportJob.main(new String[] { "-log", "orders", "-to", "ops@localhost", "-from", "s@localhost",
					"-smtp", "localhost", "-duration", "week", "-subject", "week" });
			// The first received message; -to names a single address.
			MimeMessage m = mail.getReceivedMessages()[0];
			assertEquals("week", m.getSubject());
			Multipart mp = (Multipart) m.getContent();
			// The PDF is the first body part; its text is read with PDFBox.
			assertEquals("report.pdf", mp.getBodyPart(0).getFileName());
			try (PDDocument pdf = PDDocument.load(mp.getBodyPart(0).getInputStream())) {
				String text = new PDFTextStripper().getText(pdf);
				assertTrue(text, text.contains("Data logger orders: 4 rows"));
			}
		} finally {
			System.clearProperty("mail.smtp.port");
			mail.stop();
		}
	}
}
