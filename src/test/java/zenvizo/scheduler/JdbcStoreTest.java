/*
 * Tests QuartzServer's job stores. Jobs from the JDBC example outlive a restart, and checkTables
 * leaves current tables unchanged but adds missing columns to old ones. getQuartzProperties maps
 * config properties to Quartz properties with defaults, and a quartz.properties on a child
 * process's classpath chooses the database. columns lists each QRTZ_ column of schema PUBLIC as
 * "table.column type" in a sorted set, so two listings compare directly.
 */
package zenvizo.scheduler;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenvizo.server.InitialServerContextFactory;
import zenvizo.server.deploy.ConfigProperty;

public class JdbcStoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String JDBC_EXAMPLE = "src/main/resources/conf/scheduler-jdbc.xml";

	static TreeSet<String> columns(Connection c) throws Exception {
		TreeSet<String> s = new TreeSet<String>();
		ResultSet rs = c.getMetaData().getColumns(null, "PUBLIC", "QRTZ_%", null);
		while (rs.next()) {
			// In JDBC column metadata, field 3 is the table name, 4 the column name and 6 the type
			// name.
			s.add(rs.getString(3) + "." + rs.getString(4) + " " + rs.getString(6));
		}
		return s;
	}

	@Test
	public void repositoryKeepsJobsAcrossRestartAndCheckTablesMendsOldTables() throws Exception {
		// zenvizo.base points at the temporary folder for the whole test and is cleared in
		// finally.
		System.setProperty("zenvizo.base", tmp.getRoot().getPath());
		QuartzServer qs = new QuartzServer(QuartzServerTest.read(JDBC_EXAMPLE));
		qs.stopServer();
		// The second server comes from an empty config, so counter and every7s can only be found
		// because the job store kept them from the first server's run.
		qs = new QuartzServer(new QuartzServerConfig());
		try {
			assertNotNull(qs.getScheduler().getJobDetail("counter", "demo"));
			assertNotNull(qs.getScheduler().getTrigger("every7s", "demo"));

			Connection current = DriverManager.getConnection("jdbc:hsqldb:mem:current", "SA", "");
			InitialServerContextFactory.createTables(current);
			current = DriverManager.getConnection("jdbc:hsqldb:mem:current", "SA", "");
			// Tables made by createTables are taken as current: checkTables must leave their
			// sorted column set unchanged.
			TreeSet<String> before = columns(current);
			qs.checkTables(current);
			assertEquals(before, columns(current));

			Connection old = DriverManager.getConnection("jdbc:hsqldb:mem:old", "SA", "");
			Statement st = old.createStatement();
			// Old tables with a single column each; checkTables must add JOB_DATA and PRIORITY to
			// triggers, PRIORITY to fired triggers and RECOVERER to scheduler state.
			st.execute("create table QRTZ_TRIGGERS (TRIGGER_NAME varchar(80))");
			st.execute("create table QRTZ_FIRED_TRIGGERS (ENTRY_ID varchar(95))");
			st.execute("create table QRTZ_SCHEDULER_STATE (INSTANCE_NAME varchar(80))");
			qs.checkTables(old);
			TreeSet<String> after = columns(old);
			assertTrue(after.toString(), after.contains("QRTZ_TRIGGERS.JOB_DATA VARBINARY"));
			assertTrue(after.contains("QRTZ_TRIGGERS.PRIORITY NUMERIC"));
			assertTrue(after.contains("QRTZ_FIRED_TRIGGERS.PRIORITY NUMERIC"));
			assertTrue(after.contains("QRTZ_SCHEDULER_STATE.RECOVERER VARCHAR"));
		} finally {
			qs.stopServer();
			System.clearProperty("zenvizo.base");
		}
	}

	/** the properties of the name value pairs */
	static ConfigProperty[] configProperty(String... cp) {
		// cp alternates name and value, so an odd count drops its last name: three arguments give
		// one property. Each value stays text, since no type is set.
		ConfigProperty[] p = new ConfigProperty[cp.length / 2];
		for (int i = 0; i < p.length; i++) {
			p[i] = new ConfigProperty();
			p[i].setConfigPropertyName(cp[2 * i]);
			p[i].setConfigPropertyValue(cp[2 * i + 1]);
		}
		return p;
	}

	static Properties properties(String... cp) throws Exception {
		QuartzServerConfig cfg = new QuartzServerConfig();
		cfg.setConfigProperty(configProperty(cp));
		// Thread count 0 and priority 12 are set on purpose; the Quartz properties expected below
		// hold 2 and 10 instead.
		cfg.setThreadCount(0);
		cfg.setThreadPriority(12);
		// getQuartzProperties is reached by reflection through getDeclaredMethod and
		// setAccessible, on a server made by the no-argument constructor.
		Method m = QuartzServer.class.getDeclaredMethod("getQuartzProperties", QuartzServerConfig.class);
		m.setAccessible(true);
		return (Properties) m.invoke(new QuartzServer(), cfg);
	}

	@Test
	public void storeSelectionPrefixAndDefaults() throws Exception {
		// RAM in capitals selects RAMJobStore just as the lowercase ram does elsewhere, and a RAM
		// store sets no table prefix.
		Properties p = properties("jobStore", "RAM");
		assertEquals("org.quartz.simpl.RAMJobStore", p.get("org.quartz.jobStore.class"));
		assertNull(p.get("org.quartz.jobStore.tablePrefix"));
		assertEquals("2", p.get("org.quartz.threadPool.threadCount"));
		assertEquals("10", p.get("org.quartz.threadPool.threadPriority"));
		// With no properties, the JDBC store is the default: JobStoreTX with StdJDBCDelegate,
		// prefix QRTZ_, and a data source looked up at jdbc/repository through
		// InitialServerContextFactory.
		p = properties();
		assertEquals("org.quartz.impl.jdbcjobstore.JobStoreTX", p.get("org.quartz.jobStore.class"));
		assertEquals("org.quartz.impl.jdbcjobstore.StdJDBCDelegate", p.get("org.quartz.jobStore.driverDelegateClass"));
		assertEquals("QRTZ_", p.get("org.quartz.jobStore.tablePrefix"));
		assertEquals("jdbc/repository", p.get("org.quartz.dataSource.quartzDS.jndiURL"));
		assertEquals("zenvizo.server.InitialServerContextFactory",
				p.get("org.quartz.dataSource.quartzDS.java.naming.factory.initial"));
		// tablePrefix and driverDelegateClass, when given, replace those defaults.
		p = properties("tablePrefix", "ZQ_", "driverDelegateClass", "org.quartz.impl.jdbcjobstore.HSQLDBDelegate");
		assertEquals("ZQ_", p.get("org.quartz.jobStore.tablePrefix"));
		assertEquals("org.quartz.impl.jdbcjobstore.HSQLDBDelegate", p.get("org.quartz.jobStore.driverDelegateClass"));
	}

	@Test
	public void quartzPropertiesOnTheClasspathNameTheDatabase() throws Exception {
		File dir = tmp.newFolder("cp"), db = new File(tmp.getRoot(), "db/quartz");
		// shutdown=true closes the HSQLDB file database when its last connection closes, so the
		// child process and this test can each open it in turn.
		String url = "jdbc:hsqldb:file:" + db.getPath() + ";shutdown=true";
		Files.write(new File(dir, "quartz.properties").toPath(), ("org.quartz.dataSource.quartzDS.driver=org.hsqldb.jdbc.JDBCDriver\n"
				+ "org.quartz.dataSource.quartzDS.URL=" + url + "\norg.quartz.dataSource.quartzDS.user=SA\n"
				+ "org.quartz.dataSource.quartzDS.password=\n").getBytes());
		// The tables are created before the child starts, because it runs the JDBC example against
		// this database.
		InitialServerContextFactory.createTables(DriverManager.getConnection(url, "SA", ""));
		// The folder holding quartz.properties comes before the test's own classpath, so the child
		// finds that file first.
		String cp = dir.getPath() + File.pathSeparator + System.getProperty("java.class.path");
		// The child runs QuartzServer on the JDBC example with EXTRACT_QUARTZ_PROPERTIES set and
		// zenvizo.home at the temporary folder. Its output and errors go to one file.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				"-DEXTRACT_QUARTZ_PROPERTIES=true", "-Dzenvizo.home=" + tmp.getRoot(),
				"zenvizo.scheduler.QuartzServer", new File(JDBC_EXAMPLE).getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "out")).start();
		File out = new File(tmp.getRoot(), "out");
		long end = System.currentTimeMillis() + 30000;
		// Polls the output every 200 ms, for at most 30 s, until the text ==> demo. appears.
		while (!new String(Files.readAllBytes(out.toPath())).contains("==> demo.")
				&& System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// destroy then waitFor makes sure the child has ended before its log and the database are
		// read.
		p.destroy();
		p.waitFor();
		String log = new String(Files.readAllBytes(out.toPath()));
		assertTrue(log, log.contains("QuartzServer started successfully") && log.contains("stopped"));
		Properties read = new Properties();
		// quartz-read.properties under zenvizo.home must hold the URL from the classpath file and
		// no jndiURL.
		read.load(Files.newInputStream(new File(tmp.getRoot(), "quartz-read.properties").toPath()));
		assertEquals(url, read.get("org.quartz.dataSource.quartzDS.URL"));
		assertNull(read.get("org.quartz.dataSource.quartzDS.jndiURL"));
		Connection c = DriverManager.getConnection(url, "SA", "");
		ResultSet rs = c.createStatement().executeQuery("select count(*) from QRTZ_TRIGGERS");
		rs.next();
		// The JDBC example config leaves three rows in QRTZ_TRIGGERS.
		assertEquals(3, rs.getInt(1));
		c.close();
	}
}
