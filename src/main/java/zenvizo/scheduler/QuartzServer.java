/*
 * Builds a Quartz scheduler from a QuartzServerConfig and loads its listeners, calendars, jobs and
 * triggers into it, reporting problems with each entry without stopping. Startup takes one of
 * three paths: run reads an XML config file and starts the scheduler, the one-argument constructor
 * starts at once from a given config, and the two-argument constructor leaves the scheduler in
 * standby and logs through a zenvizo writer. Each path calls getQuartzProperties before the
 * scheduler exists, then loadConfig, then adds a global LogListener; getQuartzProperties also
 * fills tablePrefix and quartzProperties, which checkTables later reads. The fields log, logWriter
 * and logRecord decide where every later error report goes. reconfigure pauses the scheduler,
 * clears most of its state, replays loadConfig with a new config and starts it again.
 */
package zenvizo.scheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import zenvizo.convert.XMLJava;
import zenvizo.server.Manager;
import zenvizo.server.deploy.ConfigProperty;
import zenvizo.server.deploy.runtime.RtServerObject;
import zenvizo.util.FileContent;
import zenvizo.util.LogRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerMetaData;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.calendar.HolidayCalendar;
import org.quartz.impl.calendar.MonthlyCalendar;
import org.quartz.impl.calendar.WeeklyCalendar;

/**
 * A scheduler server backed by Quartz.
 * 
 */
public class QuartzServer extends Thread {

	/** Quartz scheduler */
	Scheduler scheduler;

	/** commons log */
	Log log;

	/** configuration */
	QuartzServerConfig qsConfig;
	
	/** zenvizo log */
	PrintWriter logWriter;

	/** zenvizo log */
	LogRecord logRecord;

	/** configuration file name */
	String config;

	/** table prefix of the JDBC job store */
	String tablePrefix;
	
	/** the Quartz configuration parameters */ 
	Properties quartzProperties;

	/**
	 * Leaves every field null. setConfig must be called before run, because run does all of the
	 * initialisation.
	 */
	public QuartzServer() {
	}

	/**
	 * Read the configuration file and start the scheduler.
	 */
	public void run() {
		// Any exception from reading, parsing or starting is only printed. run then returns
		// normally, and scheduler may still be null.
		try {
			// pick the configuration file
			File cfg = new File(config);
			// if not absolute, select zenvizo conf home as dir
			String jbase = System.getProperty("zenvizo.base");
			// A relative name is resolved under zenvizo.base/conf only when that property is set,
			// otherwise against the working directory.
			if (jbase != null && !cfg.isAbsolute()) {
				// For example, config "quartz.xml" with zenvizo.base set to B gives
				// B/conf/quartz.xml, using the platform separator.
				cfg = new File(jbase + File.separator + "conf" + File.separator
						+ config);
			}
			// The whole file is read into memory, and XMLJava maps its bytes onto a fresh
			// QuartzServerConfig, which becomes qsConfig.
			byte[] buff = FileContent.getContent(cfg);
			XMLJava xml2java = new XMLJava();

			// instantiate configuration object
			this.qsConfig = (QuartzServerConfig) xml2java.convert(buff,
					new QuartzServerConfig());
			
			// create and start the Quartz Scheduler
			StdSchedulerFactory sf = new StdSchedulerFactory();
			// The properties must exist before sf.initialize. The call also sets tablePrefix as a
			// side effect.
			this.quartzProperties = getQuartzProperties(qsConfig);
			sf.initialize(quartzProperties);
			// log is set before loadConfig so that errors in config entries go to the commons log
			// rather than being dropped.
			this.log = LogFactory.getLog(QuartzServer.class);
			this.scheduler = sf.getScheduler();
			// Entries are loaded before start, so no trigger can fire while jobs and triggers are
			// still being added.
			this.loadConfig(qsConfig);
			// A global job listener receives the events of every job, so each execution reaches
			// the commons log.
			scheduler.addGlobalJobListener(new LogListener(log));
			scheduler.start();
			// Only this startup path registers a shutdown hook; neither constructor does.
			Runtime.getRuntime().addShutdownHook(new QuartzShutdownHook(this));
			System.out.println("QuartzServer started successfully");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** create and start the Quartz Scheduler */
	public QuartzServer(QuartzServerConfig cfg) throws Exception {
		// Follows the same sequence as run, but on a config already built. Any exception is
		// printed and then rethrown, so the caller receives no half-started instance.
		try {
			// Kept so that reconfigure can later replace it.
			this.qsConfig = cfg;
			StdSchedulerFactory sf = new StdSchedulerFactory();
			this.quartzProperties = getQuartzProperties(cfg);
			sf.initialize(quartzProperties);
			this.log = LogFactory.getLog(QuartzServer.class);
			this.scheduler = sf.getScheduler();
			this.loadConfig(cfg);
			scheduler.addGlobalJobListener(new LogListener(log));
			scheduler.start();
			System.out.println("QuartzServer started successfully");
		} catch (Exception e) {
			System.err.println("QuartzServer error =====================");
			e.printStackTrace();
			throw e;
		}
	}

	/** create the Quartz Scheduler in standby and use zenvizo logger */
	public QuartzServer(QuartzServerConfig cfg, PrintWriter pw)
			throws Exception {
		// Builds the scheduler but does not start it. The caller must call start on the scheduler,
		// or call reconfigure, which ends with start.
		try {
			StdSchedulerFactory sf = new StdSchedulerFactory();
			this.quartzProperties = getQuartzProperties(cfg);
			sf.initialize(quartzProperties);
			// The zenvizo writer and record must be set before loadConfig, which reports entry
			// errors through them because log stays null here. qsConfig is not kept by this
			// constructor.
			this.logWriter = pw;
			// Manager supplies one shared LogRecord. Each report refills it with fill and
			// addField, then prints it through logWriter.
			this.logRecord = Manager.getInstance().getLogRecord();
			this.scheduler = sf.getScheduler();
			this.loadConfig(cfg);
			// This LogListener writes job events to the zenvizo writer instead of the commons log.
			scheduler.addGlobalJobListener(new LogListener(logWriter));
			// A start record is written and flushed before standby, so the log shows the creation
			// even if later steps fail.
			logRecord.fill("start", "QuartzServer.start");
			logWriter.print(logRecord);
			logWriter.flush();
			
			// In standby, no trigger fires until start is called.
			scheduler.standby();
			// If the version lookup fails, version stays empty and the standby message is still
			// printed.
			String version = "";
			try {
				version = scheduler.getMetaData().getVersion();
			} catch (Exception e) {
				/* ignore */
			}
			System.out.println("QuartzServer " + version
					+ " set in standby successfully");
		} catch (Exception e) {
			System.err.println("QuartzServer error =====================");
			e.printStackTrace();
			throw e;
		}
	}

	/** prepare Quartz Scheduler properties */
	private Properties getQuartzProperties(QuartzServerConfig cfg) {

		// Precedence: keys from quartz.properties on the classpath win. The defaults and config
		// values below fill only keys that the file leaves unset.
		Properties p = new Properties();

		// integrate files found in the resources
		boolean loaded = false;
		// A missing resource is not an error. A failure while loading is printed, and p keeps
		// whatever was read before it.
		try {
			InputStream in = getClass().getClassLoader()
					.getResourceAsStream("quartz.properties");
			if (in != null) {
				p.load(in);
				in.close();
				loaded = true;
				// The file's prefix is only the starting value; the JDBC branch recomputes
				// tablePrefix.
				tablePrefix = p.getProperty("org.quartz.jobStore.tablePrefix");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// defaults
		if (p.getProperty("org.quartz.scheduler.instanceName") == null){
			// These scheduler-level defaults apply to both the RAM and JDBC stores.
			p.put("org.quartz.scheduler.instanceName","ZenvizoQuartzScheduler");
		}
		if (p.getProperty("org.quartz.scheduler.rmi.export") == null) {
			p.put("org.quartz.scheduler.rmi.export", "false");
		}
		if (p.getProperty("org.quartz.scheduler.rmi.proxy") == null) {
			p.put("org.quartz.scheduler.rmi.proxy", "false");
		}
		if (p.getProperty("org.quartz.scheduler.xaTransacted") == null) {
			p.put("org.quartz.scheduler.xaTransacted", "false");
		}
		if (p.getProperty("org.quartz.threadPool.class") == null) {
			p.put("org.quartz.threadPool.class",
					"org.quartz.simpl.SimpleThreadPool");
		}

		// configuration overrides
		String s = "jdbc";
		if (cfg.getConfigProperty() != null) {
			s = (String) ConfigProperty.getValue("jobStore", cfg
					.getConfigProperty());
		}
		// The match is case-insensitive, so "RAM" and "Ram" both select RAMJobStore. Every other
		// value selects JobStoreTX.
		if ("ram".equalsIgnoreCase(s)) {
			if (p.getProperty("org.quartz.jobStore.class") == null) {
				p.put("org.quartz.jobStore.class",
						"org.quartz.simpl.RAMJobStore");
			}
		} else {
			// JDBC
			if (p.getProperty("org.quartz.jobStore.class") == null) {
				p.put("org.quartz.jobStore.class",
						"org.quartz.impl.jdbcjobstore.JobStoreTX");
			}
			// s is reused here to hold the delegate class from the config.
			s = null;
			if (cfg.getConfigProperty() != null) {	// compute the driver delegate class if set
				s = (String) ConfigProperty.getValue("driverDelegateClass", cfg
						.getConfigProperty());
			}
			if (p.getProperty("org.quartz.jobStore.driverDelegateClass") == null) {
				// A blank or whitespace-only value counts as unset, so StdJDBCDelegate is used.
				if(s!=null&&s.trim().length()>0){
					p.put("org.quartz.jobStore.driverDelegateClass",s);
				}else{
					p.put("org.quartz.jobStore.driverDelegateClass",
					"org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
				}
			}
			if (p.getProperty("org.quartz.jobStore.dataSource") == null) {
				// All the quartzDS keys below configure this named data source.
				p.put("org.quartz.jobStore.dataSource", "quartzDS");
			}
			if (p.getProperty("org.quartz.jobStore.isClustered") == null) {
				p.put("org.quartz.jobStore.isClustered", "false");
			}
			if (p.getProperty("org.quartz.jobStore.misfireThreshold") == null) {
				// Quartz reads this value in milliseconds, so 60000 means a trigger more than one
				// minute late is treated as misfired.
				p.put("org.quartz.jobStore.misfireThreshold", "60000");
			}
			// A failure while reading the config value is ignored, and tablePrefix keeps whatever
			// it held before.
			try {
				if (cfg != null) {
					tablePrefix = (String) ConfigProperty.getValue(
							"tablePrefix", cfg.getConfigProperty());
				}
			} catch (Exception e) { /* ignore */
			}
			// The tablePrefix config value, else QRTZ_, is the default. The jobStore property keeps
			// a prefix already given in quartz.properties, and checkTables uses the job store's.
			if (tablePrefix == null) {
				// Example: the file gives X_, so the property keeps X_ and tablePrefix is reset to
				// X_. Only the config gives Y_, so Y_ is used. Neither gives one, so QRTZ_ is
				// used.
				tablePrefix = "QRTZ_";
			}
			if (p.getProperty("org.quartz.jobStore.tablePrefix") == null) {
				p.put("org.quartz.jobStore.tablePrefix", tablePrefix);
			}
			tablePrefix = p.getProperty("org.quartz.jobStore.tablePrefix");
			// With false, Quartz looks up the JNDI data source once rather than on every
			// connection request.
			if (p.getProperty("org.quartz.dataSource.quartzDS.jndiAlwaysLookup") == null) {
				p.put("org.quartz.dataSource.quartzDS.jndiAlwaysLookup",
						"false");
			}
			// The application server's data source is the default only when no driver is given,
			// since Quartz prefers a JNDI URL to a driver and URL.
			if (p.getProperty("org.quartz.dataSource.quartzDS.jndiURL") == null
					&& p.getProperty("org.quartz.dataSource.quartzDS.driver") == null) {
				p.put("org.quartz.dataSource.quartzDS.jndiURL",
						"jdbc/repository");
			}
			// Each JNDI environment key for the data source (factory, provider URL, principal and
			// credentials) gets a built-in default only when quartz.properties leaves it unset.
			if (p.getProperty("org.quartz.dataSource.quartzDS.java.naming.factory.initial") == null) {
				p.put(
					"org.quartz.dataSource.quartzDS.java.naming.factory.initial",
					"zenvizo.server.InitialServerContextFactory");
			}
			if (p.getProperty("org.quartz.dataSource.quartzDS.java.naming.provider.url") == null) {
				p.put(
						"org.quartz.dataSource.quartzDS.java.naming.provider.url",
						"jbrmi://localhost");
			}
			if (p.getProperty("org.quartz.dataSource.quartzDS.java.naming.security.principal") == null) {
				p.put(
						"org.quartz.dataSource.quartzDS.java.naming.security.principal",
						"admin");
			}
			if (p.getProperty("org.quartz.dataSource.quartzDS.java.naming.security.credentials") == null) {
				p.put(
						"org.quartz.dataSource.quartzDS.java.naming.security.credentials",
						"admin");
			}
			if (p.getProperty("org.quartz.dataSource.quartzDS.maxConnections") == null) {
				// The pool defaults to at most five connections.
				p.put("org.quartz.dataSource.quartzDS.maxConnections", "5");
			}
		}
		// A thread count of zero or less becomes 2. Example: -1 gives 2, and 10 stays 10.
		int i = cfg.getThreadCount();
		if (i < 1) {
			i = 2;
		}
		if (p.getProperty("org.quartz.threadPool.threadCount") == null) {
			p.put("org.quartz.threadPool.threadCount", "" + i);
		}
		i = cfg.getThreadPriority();
		// Zero means unset and becomes NORM_PRIORITY (5). Other values are clamped to 1..10, so 12
		// gives 10 and -3 gives 1.
		if (i == 0) {
			i = Thread.NORM_PRIORITY;
		} else if (i < Thread.MIN_PRIORITY) {
			i = Thread.MIN_PRIORITY;
		} else if (i > Thread.MAX_PRIORITY) {
			i = Thread.MAX_PRIORITY;
		}
		if (p.getProperty("org.quartz.threadPool.threadPriority") == null) {
			p.put("org.quartz.threadPool.threadPriority", "" + i);
		}
		// When the system property is exactly "true", the effective properties are written to
		// zenvizo.home/quartz-read.properties. If zenvizo.home is unset the builder throws, and the
		// dump is skipped with a stack trace.
		if ("true".equals(System.getProperty("EXTRACT_QUARTZ_PROPERTIES"))) {
			try {
				StringBuilder sb = new StringBuilder(System.getProperty(
						"zenvizo.home")).append(File.separatorChar);
				sb.append("quartz-read.properties");
				// The dump reflects p after every default and override, which is the same set the
				// scheduler is initialised with.
				FileOutputStream out = new FileOutputStream(sb.toString());
				p.store(out, "Zenvizo Quartz scheduler properties");
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Each constructor and run stores this result in quartzProperties, which checkTables reads
		// later.
		return p;
	}

	/**
	 * Check the quartz database table structure
	 * 
	 * @return true if the tables were checked
	 */
	public boolean checkTables() {
		// Connects directly with the driver, URL, user and password keys rather than through JNDI.
		// It returns false when a delegate class is set, or on any exception, such as an unset
		// driver name or quartzProperties still being null.
		try {
			if (quartzProperties.getProperty("org.quartz.jobStore.driverDelegateClass") != null) {
				return false; // a delegate class is configured
			}
			// find driver
			String driver = quartzProperties
					.getProperty("org.quartz.dataSource.quartzDS.driver");
			Class.forName(driver).newInstance(); // register the driver
			// connect to DB
			String url = quartzProperties
					.getProperty("org.quartz.dataSource.quartzDS.URL");
			String user = quartzProperties
					.getProperty("org.quartz.dataSource.quartzDS.user");
			String pass = quartzProperties
					.getProperty("org.quartz.dataSource.quartzDS.password");
			// This uses DriverManager, so the driver class loaded above must have registered
			// itself before this call.
			Connection conn = DriverManager.getConnection(url, user, pass);
			// checkTables(conn) catches its own errors, so true only means that a connection was
			// opened and passed on.
			checkTables(conn);
			conn.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Check the quartz database table structure
	 * 
	 * @param conn
	 *            jdbc connection
	 */
	public void checkTables(Connection conn) {
		// sb holds the statement being built, so the catch below can print the DDL that was being
		// attempted.
		StringBuffer sb = new StringBuffer();
		try {
			DatabaseMetaData dbmd = conn.getMetaData();

			// check the tables
			ResultSet rs = dbmd.getColumns(null, null, tablePrefix
					+ "TRIGGERS", null);
			// found means the column exists. worked means the table returned any columns at all.
			// update means some statement ran, so a commit may be needed.
			boolean found = false, update = false;
			boolean worked = false;
			while (rs.next()) {
				worked = true;
				String colName = rs.getString(4);
				if ("JOB_DATA".equalsIgnoreCase(colName)) {
					found = true;
					break;
				}
			}
			rs.close();
			// The retry covers databases that store unquoted names in lower case.
			if (!worked) { // try the all-lowercase table name
				rs = dbmd.getColumns(null, null, tablePrefix.toLowerCase()
						+ "triggers", null);
				while (rs.next()) {
					worked = true;
					String colName = rs.getString(4);
					if ("JOB_DATA".equalsIgnoreCase(colName)) {
						found = true;
						break;
					}
				}
				rs.close();
			}
			// An ALTER runs only when the table exists but lacks the column. A missing table
			// leaves worked false, and nothing runs.
			if (!found && worked) {
				// table columns found, but not the needed one
				String prod = dbmd.getDatabaseProductName().toUpperCase();
				sb.append("ALTER TABLE ");
				sb.append(tablePrefix).append("TRIGGERS");
				sb.append(" ADD JOB_DATA ");
				if (prod.indexOf("HSQL") >= 0) {
					sb.append("LONGVARBINARY");
				} else if (prod.indexOf("ORACLE") >= 0) {
					sb.append("LONG RAW");
				} else if (prod.indexOf("SYBASE") >= 0
						|| prod.indexOf("ADAPTIVE") >= 0
						|| prod.indexOf("MICROSOFT") >= 0) {
					sb.append("IMAGE");
				} else if (prod.indexOf("POSTGRES") >= 0) {
					sb.append("BYTEA");
				} else {
					sb.append("BLOB");
				}
				// If this statement fails, the outer catch prints sb and the 1.6.0 check below is
				// skipped.
				try (Statement stmt = conn.createStatement()) {
					stmt.executeUpdate(sb.toString());
				}
				update = true;
			}
			// If the version lookup fails, version stays empty and the 1.6.0 block is skipped.
			String version = "";
			try {
				version = scheduler.getMetaData().getVersion();
			} catch (Exception e) {
				/* ignore */
			}
			// check needed changes for 1.6.0
			if ("1.6.0".equals(version)) {
				// The flags are reset, and the same two-step probe checks SCHEDULER_STATE for the
				// RECOVERER column.
				found = false;
				worked = false;
				rs = dbmd.getColumns(null, null, tablePrefix
						+ "SCHEDULER_STATE", null);
				while (rs.next()) {
					worked = true;
					String colName = rs.getString(4);
					if ("RECOVERER".equalsIgnoreCase(colName)) {
						found = true;
						break;
					}
				}
				rs.close();
				if (!worked) { // try the all-lowercase table name
					rs = dbmd.getColumns(null, null, tablePrefix.toLowerCase()
							+ "scheduler_state", null);
					while (rs.next()) {
						worked = true;
						String colName = rs.getString(4);
						if ("RECOVERER".equalsIgnoreCase(colName)) {
							found = true;
							break;
						}
					}
					rs.close();
				}
				// The five statements run in order, so each PRIORITY column exists before its
				// nulls are set to 5.
				if (!found && worked) {
					// table columns found, but not the needed one
					String[] changes = {
							"alter table " + tablePrefix
									+ "SCHEDULER_STATE add column RECOVERER VARCHAR(80)",
							"alter table " + tablePrefix
									+ "FIRED_TRIGGERS add column PRIORITY NUMERIC(13)",
							"alter table " + tablePrefix
									+ "TRIGGERS add column PRIORITY NUMERIC(13)",
							"update " + tablePrefix
									+ "TRIGGERS set PRIORITY = 5 where PRIORITY IS NULL",
							"update " + tablePrefix
									+ "FIRED_TRIGGERS set PRIORITY = 5 where PRIORITY IS NULL" };
					// Each statement has its own try, so a failure is printed and the remaining
					// statements still run. update is set if any of them succeeds.
					for (int i = 0; i < changes.length; i++) {
						try (Statement stmt = conn.createStatement()) {
							stmt.executeUpdate(changes[i]);
							update = true;
						} catch (Exception e) {
							System.err
									.println("QuartzServer: error while executing ["
											+ changes[i]
											+ "] : "
											+ e.getMessage());
						}
					}
				}
			}
			// The commit happens only when something changed and auto-commit is off; with
			// auto-commit on, each statement has already been committed.
			if (update && !conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			System.err.println(sb.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Stop quietly the server
	 */
	public void stopServer() {
		// shutdown(false) does not wait for running jobs to finish. The job count is then read
		// from the metadata of the stopped scheduler.
		System.err.println("QuartzServer.stopServer called...");
		try {
			scheduler.shutdown(false);
			SchedulerMetaData metaData = scheduler.getMetaData();
			// log is set only by run and the one-argument constructor. The two-argument path
			// reaches the zenvizo record only in the error branch below.
			if (log != null) {
				log.info("Executed " + metaData.numJobsExecuted() + " jobs.");
			}
			String version="";
			try{ version = scheduler.getMetaData().getVersion(); } catch(Exception e){
				// ignore
			}
			System.err.println("QuartzServer " + version + " stopped");
		} catch (SchedulerException e) {
			if (log != null) {
				log.error("Stopping", e);
			} else if (logWriter != null) {
				// The zenvizo record is used only when no commons log is set.
				logRecord.fill("error", "QuartzServer.stop");
				logRecord.setError(e);
				logWriter.print(logRecord);
				logWriter.flush();
			}
		}
	}

	/**
	 * Reconfigure the server (synchronously)
	 * 
	 * @param cfg
	 *            the new configuratino
	 */
	public void reconfigure(QuartzServerConfig cfg) {
		// The steps are: standby; delete every job except TimeoutJob, together with triggers
		// sharing its group; delete all calendars; remove all job, trigger and global listeners;
		// load cfg; re-add LogListener; start. After this the scheduler runs even if it was in
		// standby before.
		try {
			// The jobs are collected first and deleted in a second pass, so the group and name
			// arrays are not changed while they are being walked.
			ArrayList<JobDetail> volatilJob = new ArrayList<JobDetail>();
			scheduler.standby();
			String[] grp = scheduler.getJobGroupNames();
			for(int i=0;grp!=null&&i<grp.length;i++){
				String[] jn = scheduler.getJobNames(grp[i]);
				for (int j=0;jn!=null&&j < jn.length; j++) { // collect the jobs to remove
					JobDetail jd = scheduler.getJobDetail(jn[j], grp[i]);
					// Jobs of class zenvizo.server.TimeoutJob survive a reconfigure, together with
					// their triggers unless another removed job shares their group. Every other
					// job is deleted and rebuilt from cfg.
					if (!"zenvizo.server.TimeoutJob".equals(jd.getJobClass().getName())){// keep the TimeOutJob
						volatilJob.add(jd);
					}
				}
			}
			for (int i = 0; i < volatilJob.size(); i++) {
				JobDetail jd = volatilJob.get(i);
				
				// Triggers are looked up by the job's group name, not by job. Example: deleting
				// job A in group G unschedules every trigger in trigger group G, even one that
				// fires another job.
				String[] tn = scheduler.getTriggerNames(jd.getGroup());
				for (int j = 0; tn != null && j < tn.length; j++) { // remove the triggers
					try {
						// Each unschedule has its own try, so one failure is printed and the rest
						// of the group is still processed.
						scheduler.unscheduleJob(tn[j], jd.getGroup());
					} catch (Exception x) {
						x.printStackTrace();
					}
				}
				// Quartz's deleteJob also removes any triggers still pointing at the job.
				scheduler.deleteJob(jd.getName(), jd.getGroup());
			}
			// Calendars are deleted after the triggers because Quartz refuses to delete a calendar
			// that a trigger still references. Such a failure is printed, and the loop continues.
			grp = scheduler.getCalendarNames();
			for (int i = 0; grp != null && i < grp.length; i++) {
				try {
					scheduler.deleteCalendar(grp[i]);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}

			// The raw Set holds listener names, which is why each element is cast to String.
			Set set = scheduler.getJobListenerNames();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				try {
					scheduler.removeJobListener((String)it.next());
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			
			set = scheduler.getTriggerListenerNames();
			it = set.iterator();
			while (it.hasNext()) {
				try {
					scheduler.removeTriggerListener((String)it.next());
				} catch (Exception x) {
					x.printStackTrace();
				}
			}

			// This also removes the LogListener added at startup, so the listeners re-added below
			// are not doubled.
			List list = scheduler.getGlobalJobListeners();
			for (int i=0;i<list.size();i++){
				try {
					scheduler.removeGlobalJobListener((JobListener) list.get(i));
				} catch (Exception x) {
					x.printStackTrace();
				}
			}

			// load the new
			loadConfig(cfg);

			// reload the listeners
			if (log != null) {
				scheduler.addGlobalJobListener(new LogListener(log));
			}
			if (logWriter != null) {
				scheduler.addGlobalJobListener(new LogListener(logWriter));
			}

			scheduler.start();
			// qsConfig is replaced only after a successful restart. A SchedulerException is
			// printed, and the scheduler may stay in standby.
			qsConfig = cfg;
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reconfigure the server (synchronously)
	 * 
	 * @param cfg
	 *            the new configuratino
	 */
	public void reconfigure_old(QuartzServerConfig cfg){
		// Removes only the triggers and jobs that no longer equal an entry of cfg, instead of
		// clearing everything. A SchedulerException while removing calendars or listeners skips
		// the rest of the method.
		System.err.println("XXX QuartzServer.reconfigure called...");
		try {
			scheduler.standby();
			// unschedule the dead triggers
			String[] grp = scheduler.getTriggerGroupNames();
			for (int i = 0; grp != null && i < grp.length; i++) {
				// is the group named after a deployed server object?
				Iterator it = Manager.getInstance().serverObjects();
				boolean foundGroup = false;
				while (it.hasNext()) {
					Object o = it.next();
					if (o instanceof RtServerObject) {
						if (grp[i].equals(((RtServerObject) o).getJndiName())) {
							foundGroup = true;
							break;
						}
					}
				}
				String[] jn = scheduler.getTriggerNames(grp[i]);
				for (int j = 0; jn != null && j < jn.length; j++) {
					// in such a group, skip the triggers named like a
					// generated uniq id
					if (foundGroup && isUniqId(jn[j])) {
						continue;
					}
					try {
						// see if the trigger belongs to the new config
						boolean found = false;
						// Matching relies on each config entry's equals method applied to the live
						// Trigger.
						Trigger trg = scheduler.getTrigger(jn[j], grp[i]);
						// A SimpleTrigger is compared only against the simple entries. Any other
						// trigger type is tried against the cron, monthly, weekly and daily
						// entries in turn, stopping at the first match.
						if (trg instanceof SimpleTrigger) { /* check against the simple */
							for (int k = 0;  cfg.getSimpleTrigger() != null && k < cfg.getSimpleTrigger().length; k++) {
								if (cfg.getSimpleTrigger()[k].equals(trg)) {
									found = true;
									break;
								}
							}
						} else { /* check against the cron */
							for (int k = 0;  cfg.getCronTrigger() != null && k < cfg.getCronTrigger().length; k++) {
								if (cfg.getCronTrigger()[k].equals(trg)) {
									found = true;
									break;
								}
							}
							if (!found) { /* check against the monthly */
								for (int k = 0; cfg.getMonthlyTrigger() != null && k < cfg.getMonthlyTrigger().length; k++) {
									if (cfg.getMonthlyTrigger()[k].equals(trg)) {
										found = true;
										break;
									}
								}
							}
							if (!found) { /* check against the weekly */
								for (int k = 0; cfg.getWeeklyTrigger() != null && k < cfg.getWeeklyTrigger().length; k++) {
									if (cfg.getWeeklyTrigger()[k].equals(trg)) {
										found = true;
										break;
									}
								}
							}
							if (!found) { /* check against the daily */
								for (int k = 0; cfg.getDailyTrigger() != null && k < cfg.getDailyTrigger().length; k++) {
									if (cfg.getDailyTrigger()[k].equals(trg)) {
										found = true;
										break;
									}
								}
							}
						}
						if (!found) {
							// not in the new config: remove it
							System.err.println("SCHEDULER: REMOVE TRIGGER " + jn[j] + "." + grp[i]);
							// Only the trigger is removed here; its job is judged separately in
							// the job pass.
							scheduler.unscheduleJob(jn[j], grp[i]);
						}
					} catch (SchedulerException x) {
						// ignore
					}
				}
			}
			// delete the dead jobs
			grp = scheduler.getJobGroupNames();
			for (int i = 0; grp != null && i < grp.length; i++) {
				// is the group named after a deployed server object?
				Iterator it = Manager.getInstance().serverObjects();
				boolean foundGroup = false;
				while (it.hasNext()) {
					Object o = it.next();
					if (o instanceof RtServerObject) {
						if (grp[i].equals(((RtServerObject) o).getJndiName())) {
							foundGroup = true;
							break;
						}
					}
				}
				// Job removal follows the same group protection and the same equals-based match as
				// the trigger pass.
				String[] jn = scheduler.getJobNames(grp[i]);
				for (int j = 0; jn != null && j < jn.length; j++) {// remove the jobs
					// in such a group, skip the jobs named like a
					// generated uniq id
					if (foundGroup && isUniqId(jn[j])) {
						continue;
					}
					try {
						// see if the job belongs to the new config
						JobDetail jd = scheduler.getJobDetail(jn[j], grp[i]);
						boolean found = false;
						for (int k = 0; cfg.getJob() != null && k < cfg.getJob().length; k++) {
							if (cfg.getJob()[k].equals(jd)) {
								found = true;
								break;
							}
						}
						if (!found) {
							// not in the new config: remove it
							System.err.println("SCHEDULER: REMOVE JOB " + jn[j] + "." + grp[i]);
							scheduler.deleteJob(jn[j], grp[i]);
						}
					} catch (SchedulerException x) {
						// ignore
					}
				}
			}
			// remove the calendar
			grp = scheduler.getCalendarNames();
			for (int i = 0; grp != null && i < grp.length; i++) {
				// The same calendar, listener and global listener reset as in reconfigure follows,
				// but without a try around each step.
				scheduler.deleteCalendar(grp[i]);
			}
			// remove the job listeners
			// remove the trigger listeners
			// remove the global job listeners
			Set set = scheduler.getJobListenerNames();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				scheduler.removeJobListener((String)it.next());
			}
			set = scheduler.getTriggerListenerNames();
			it = set.iterator();
			while (it.hasNext()) {
				scheduler.removeTriggerListener((String)it.next());
			}
			List list = scheduler.getGlobalJobListeners();
			for (int i=0;i<list.size();i++){
				scheduler.removeGlobalJobListener((JobListener) list.get(i));
			}
			// load the new
			loadConfig(cfg);
			// reload the listeners
			if (log != null) { // before the Scheduler is started
				scheduler.addGlobalJobListener(new LogListener(log));
			}
			if (logWriter != null) { // before the Scheduler is started
				scheduler.addGlobalJobListener(new LogListener(logWriter));
			}
			scheduler.start();
			System.err.println("XXX QuartzServer re-started successfully");
			qsConfig = cfg;
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check if matches the uniq ID generated style
	 * 
	 * @param s
	 *            the string
	 */
	private boolean isUniqId(String s) {
		// A match needs exactly 20 characters, with each two-character slice parsing in base 16.
		// Example: "00ff00ff00ff00ff00ff" gives true, 19 characters give false at once, and a
		// slice such as "zz" gives false.
		if (s.length() != 20) {
			return false;
		}
		try {
			while (s.length() > 0) {
				String d = s.substring(0, 2);
				Integer.parseInt(d, 16);
				s = s.substring(2);
			}
		} catch (StringIndexOutOfBoundsException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Get the Scheduler
	 * 
	 * @return the Scheduler
	 */
	public Scheduler getScheduler() {
		// This is null before run, and null if run failed before the scheduler was created.
		return scheduler;
	}

	/**
	 * Load the configuration into the Scheduler
	 * 
	 * @param cfg
	 *            the configuration instance
	 */
	public void loadConfig(QuartzServerConfig cfg) {

		// The order is listeners, calendars, jobs, then triggers, because triggers name calendars
		// and are checked against the jobs collected in allJobs. Each entry has its own try, so
		// one bad entry is reported and the rest still load. Entries already in the scheduler
		// under the same name are left as they are.
		if (cfg == null) {
			return;
		}

		// jobListener
		String[] jle = cfg.getJobListener();
		// The configured string is used both as the listener name to look up and as the class to
		// instantiate.
		for (int i = 0; jle != null && i < jle.length; i++) {
			try {
				if (scheduler.getJobListener(jle[i]) == null) {
					JobListener jl = (JobListener) Class.forName(jle[i])
							.newInstance();
					scheduler.addJobListener(jl);
				}
			} catch (Exception e) {
				// Errors go to the commons log when set, otherwise to the zenvizo log writer. With
				// neither set they are dropped silently.
				if (log != null) {
					log.error("ERROR in jobListener " + i + ":", e);
				} else if (logWriter != null) {
					logRecord.fill("error", "QuartzServer.addJobListener");
					logRecord.addField("JobListener", "" + i);
					logRecord.setError(e);
					logWriter.print(logRecord);
					logWriter.flush();
				}
			}
		}

		// triggerListener
		String[] tle = cfg.getTriggerListener();
		for (int i = 0; tle != null && i < tle.length; i++) {
			try {
				if (scheduler.getTriggerListener(tle[i]) == null) {
					TriggerListener tl = (TriggerListener) Class.forName(
							tle[i]).newInstance();
					scheduler.addTriggerListener(tl);
				}
			} catch (Exception e) {
				if (log != null) {
					// A failure here is reported under QuartzServer.addTriggerListener with the
					// entry index.
					log.error("ERROR in jobListener " + i + ":", e);
				} else if (logWriter != null) {
					logRecord.fill("error", "QuartzServer.addTriggerListener");
					logRecord.addField("TriggerListener", "" + i);
					logRecord.setError(e);
					logWriter.print(logRecord);
					logWriter.flush();
				}
			}
		}

		// The date pattern is year/month/day, and it is used only for annual calendars. Parsing
		// with a ParsePosition returns null for unparsable text instead of throwing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		// calendar
		CalendarEntry[] ce = cfg.getCalendar();
		for (int i = 0; ce != null && i < ce.length; i++) {
			org.quartz.Calendar temp;
			Object o = null;
			// Calendars with autoEnable false are skipped. A calendar already registered under the
			// name is kept unchanged.
			if (ce[i].getAutoEnable()) {
				try {
					org.quartz.Calendar existing =
						scheduler.getCalendar(ce[i].getName());
					o = existing;
					if (existing == null) {
						if ("week".equals(ce[i].getType())) { /* weekly calendar */
							o = temp = new WeeklyCalendar();
							// Weekly exclusions are java.util.Calendar day-of-week numbers. Each
							// bad value is printed and skipped, so the rest still apply.
							for (int j = 0; j < ce[i].getExcluded().length; j++) {
								try {
									int x = Integer.parseInt(ce[i].getExcluded()[j]);
									((WeeklyCalendar) temp).setDayExcluded(x, true);
								} catch (Exception x) {
									x.printStackTrace();
								}
							}
						} else if ("month".equals(ce[i].getType())) { /* monthly calendar */
							o = temp = new MonthlyCalendar();
							// Monthly exclusions are day-of-month numbers.
							for (int j = 0; j < ce[i].getExcluded().length; j++) {
								try {
									int x = Integer.parseInt(ce[i].getExcluded()[j]);
									((MonthlyCalendar) temp).setDayExcluded(x, true);
								} catch (Exception x) {
									x.printStackTrace();
								}
							}
						} else if( "annual".equals(ce[i].getType())) { /* annual calendar */
							o = temp = new HolidayCalendar();
							Date d = null;
							// Annual exclusions are parsed dates. A failed one is printed together
							// with the value it was parsed to.
							for (int j = 0; j < ce[i].getExcluded().length; j++) {
								try {
									d = sdf.parse(ce[i].getExcluded()[j], new ParsePosition(0));
									((HolidayCalendar) temp).addExcludedDate(d);
								} catch (Exception x) {
									System.err.println("error parsing date " + ce[i].getExcluded()[j] + " (" + d + ")");
									x.printStackTrace();
								}
							}
						} else { /* error */
							// An unknown type is caught below and reported, so that calendar is
							// not added.
							throw new IllegalArgumentException(ce[i].getName() + ": undefined calendar type " + ce[i].getType());
						}
						temp.setDescription(ce[i].getDescription());
						// addCalendar is called with replace and updateTriggers both true.
						scheduler.addCalendar(ce[i].getName(), temp, true, true);
					}
				} catch (Exception x) {
					if (log != null) {
						log.error("ERROR in CAL " + i + " (" + o + ") :", x);
					} else if (logWriter != null) {
						logRecord.fill("error", "QuartzServer.addCal");
						logRecord.addField("CALEntry", i + " ("	+ ce[i].getName() + ")");
						logRecord.setError(x);
						logWriter.print(logRecord);
						logWriter.flush();
					}
				}
			}
		}

		// JOB
		JobEntry[] je = cfg.getJob();
		// The keys are full job names in the form group.name, as returned by getFullName. Jobs
		// that are disabled or fail are not recorded, so triggers pointing at them are rejected
		// below.
		HashMap allJobs = new HashMap();
		for (int i = 0; je != null && i < je.length; i++) {
			// this is the controller active/inactive on a job basis
			if (je[i].getAutoEnable()) {
				JobDetail job = null;
				try {
					// A missing name rejects the entry. An empty group becomes DEFAULT and is
					// written back into the entry itself.
					if (je[i].getName() == null) {
						throw new IllegalArgumentException("Job name mandatory");
					}
					if (je[i].getGroup() == null||je[i].getGroup().length()==0) {
						je[i].setGroup("DEFAULT");
					}
					// The class is resolved before the lookup, so an unknown class rejects the
					// entry even when the job already exists.
					Class jClass = Class.forName(je[i].getJobClass());
					if ((job = scheduler.getJobDetail(je[i].getName(), je[i].getGroup())) == null) {
						// The job is created durable, so it stays registered even when it has no
						// triggers.
						job = new JobDetail(je[i].getName(),je[i].getGroup(), jClass,je[i].getVolatility(),true,je[i].getRecover());
						job.setDescription(je[i].getDescription());
						if (je[i].getDataMap() != null) {
							JobDataMap map = new JobDataMap();
							ConfigProperty[] cp = je[i].getDataMap();
							for (int j = 0; j < cp.length; j++) {
								// Data-map entries with a null value are left out of the map.
								if (cp[j].getConfigPropertyValue() != null) {
									map.put(cp[j].getConfigPropertyName(),cp[j].getConfigPropertyValue());
								}
							}
							job.setJobDataMap(map);
						}
						if (je[i].getJobListener() != null) {
							for(int j=0;j<je[i].getJobListener().length;j++){
								job.addJobListener(je[i].getJobListener()[j]);
							}
						}
						// addJob is called with replace true. A job already present is not
						// rebuilt, because the lookup above found it.
						scheduler.addJob(job, true);
					}
					// The value stored is never read; only the presence of the key matters.
					allJobs.put(job.getFullName(), new Boolean(false)); // cache
				} catch (Exception e) {
					if (log != null) {
						log.error("ERROR in job " + i + " (" + job + ") :", e);
					} else if (logWriter != null) {
						logRecord.fill("error", "QuartzServer.addJob");
						logRecord.addField("JobEntry",
								i + " (" + je[i].getGroup() + "."
										+ je[i].getName() + ")");
						logRecord.setError(e);
						logWriter.print(logRecord);
						logWriter.flush();
					}
				}
			}
		}

		// ST
		long now = System.currentTimeMillis();
		SimpleTriggerEntry[] ste = cfg.getSimpleTrigger();
		for (int i = 0; ste != null && i < ste.length; i++) {
			if (ste[i].getAutoEnable()) {
				Trigger trigger = null;
				try {
					if (ste[i].getGroup() == null||ste[i].getGroup().length()==0) {
						ste[i].setGroup("DEFAULT");
					}
					if (ste[i].getJobGroup() == null||ste[i].getJobGroup().length()==0) {
						ste[i].setJobGroup("DEFAULT");
					}
					// the date passed to the trigger can't be in the past
					Date startTime = ste[i].getStartTime();
					// Example: with no start time and initialDelay 5000, the trigger starts five
					// seconds after now. A start time in the past is replaced the same way.
					if (startTime == null || startTime.getTime() < now) {
						startTime = new Date(now + ste[i].getInitialDelay());
					}
					// Example: an interval of 200 ms is raised to 1000 ms, and the new value is
					// written back into the entry.
					if (ste[i].getRepeatInterval() < 1000L) {
						ste[i].setRepeatInterval(1000L);
					}
					// An existing SimpleTrigger with this name is kept unchanged. A trigger of
					// another type with the same name is unscheduled and replaced.
					if ((trigger = scheduler.getTrigger(ste[i].getName(),ste[i].getGroup())) == null||!(trigger instanceof SimpleTrigger)) {
						if (trigger!=null) {
							scheduler.unscheduleJob(ste[i].getName(),ste[i].getGroup());
						}
						trigger = new SimpleTrigger(ste[i].getName(),ste[i].getGroup(),
								ste[i].getJobName(),ste[i].getJobGroup(),
								startTime,ste[i].getEndTime(),
								ste[i].getRepeatCount(),ste[i].getRepeatInterval());
						trigger.setDescription(ste[i].getDescription());
						if (ste[i].getDataMap() != null) {
							JobDataMap map = new JobDataMap();
							ConfigProperty[] cp = ste[i].getDataMap();
							for (int j = 0; j < cp.length; j++) {
								if (cp[j].getConfigPropertyValue() != null) {
									map.put(cp[j].getConfigPropertyName(),cp[j].getConfigPropertyValue());
								}
							}
							trigger.setJobDataMap(map);
						}
						if (ste[i].getCalendar() != null) {
							trigger.setCalendarName(ste[i].getCalendar());
						}
						if (ste[i].getTriggerListener() != null) {
							for (int j=0;j<ste[i].getTriggerListener().length;j++){
								trigger.addTriggerListener(ste[i].getTriggerListener()[j]);
							}
						}
						// reject a trigger whose job is undefined
						if (allJobs.get(ste[i].getJobGroup() + "." + ste[i].getJobName()) == null) {
							throw new IllegalArgumentException(ste[i].getJobGroup() + "." + ste[i].getJobName()+ ": undefined job");
						}
						// Schedules against a job that is already registered; the job itself is
						// not passed with the trigger.
						scheduler.scheduleJob(trigger);
					}
				} catch (Exception e) {
					if (log != null) {
						log.error("ERROR in ST " + i + " (" + trigger + ") :",e);
					} else if (logWriter != null) {
						logRecord.fill("error", "QuartzServer.addST");
						logRecord.addField("STEntry", i + " (" + ste[i].getGroup()+ "." + ste[i].getName() + ")");
						logRecord.setError(e);
						logWriter.print(logRecord);
						logWriter.flush();
					}
				}
			}
		}

		// CT
		CronTriggerEntry[] cte = cfg.getCronTrigger();
		for (int i = 0; cte != null && i < cte.length; i++) {
			if (cte[i].getAutoEnable()) {
				Trigger trigger = null;
				try {
					if (cte[i].getGroup() == null||cte[i].getGroup().length()==0) {
						cte[i].setGroup("DEFAULT");
					}
					if (cte[i].getJobGroup() == null||cte[i].getJobGroup().length()==0) {
						cte[i].setJobGroup("DEFAULT");
					}
					// the date passed to the trigger can't be in the past
					Date startTime = cte[i].getStartTime();
					if (startTime == null || startTime.getTime() < now) {
						startTime = new Date(now + cte[i].getInitialDelay());
					}
					// An existing CronTrigger with this name is kept unchanged, and a trigger of
					// another type is replaced, as in the simple section.
					if ((trigger = scheduler.getTrigger(cte[i].getName(),cte[i].getGroup())) == null|| !(trigger instanceof CronTrigger)) {
						if (trigger!=null) {
							scheduler.unscheduleJob(cte[i].getName(),cte[i].getGroup());
						}
						// An invalid cron expression makes this constructor throw. The error is
						// caught below, and the entry is reported.
						trigger = new CronTrigger(cte[i].getName(),cte[i].getGroup(),
								cte[i].getJobName(),cte[i].getJobGroup(),
								startTime,cte[i].getEndTime(),
								cte[i].getCronExpression(),cte[i].getTimeZone());
						trigger.setDescription(cte[i].getDescription());
						if (cte[i].getDataMap() != null) {
							JobDataMap map = new JobDataMap();
							ConfigProperty[] cp = cte[i].getDataMap();
							for (int j = 0;j < cp.length; j++) {
								if (cp[j].getConfigPropertyValue() != null) {
									map.put(cp[j].getConfigPropertyName(),cp[j].getConfigPropertyValue());
								}
							}
							trigger.setJobDataMap(map);
						}
						if (cte[i].getCalendar() != null) {
							trigger.setCalendarName(cte[i].getCalendar());
						}
						if (cte[i].getTriggerListener() != null) {
							for (int j=0;j<cte[i].getTriggerListener().length;j++){
								trigger.addTriggerListener(cte[i].getTriggerListener()[j]);
							}
						}
						// reject a trigger whose job is undefined
						if (allJobs.get(cte[i].getJobGroup() + "." + cte[i].getJobName()) == null) {
							throw new IllegalArgumentException(cte[i].getJobGroup() + "." + cte[i].getJobName()+ ": undefined job");
						}
						scheduler.scheduleJob(trigger);
					}
				} catch (Exception x) {
					if (log != null) {
						log.error("ERROR in CT " + i + " (" + trigger + ") :",x);
					} else if (logWriter != null) {
						logRecord.fill("error", "QuartzServer.addCT");
						logRecord.addField("CTEntry", i + " (" + cte[i].getGroup()+ "." + cte[i].getName() + ")");
						logRecord.setError(x);
						logWriter.print(logRecord);
						logWriter.flush();
					}
				}
			}
		}

		// monthly trigger
		MonthlyTriggerEntry[] mte = cfg.getMonthlyTrigger();
		for (int i = 0; mte != null && i < mte.length; i++) {
			if (mte[i].getAutoEnable()) {
				Trigger trigger = null;
				try {
					if (mte[i].getGroup() == null ||mte[i].getGroup().length()==0) {
						mte[i].setGroup("DEFAULT");
					}
					if (mte[i].getJobGroup() == null ||mte[i].getJobGroup().length()==0) {
						mte[i].setJobGroup("DEFAULT");
					}
					// Unlike the simple and cron sections, any existing trigger with this name and
					// group is kept whatever its type. The generated trigger takes its name, group,
					// job name and job group from the entry.
					if ((trigger = scheduler.getTrigger(mte[i].getName(),mte[i].getGroup())) == null) {
						// Monthly, weekly and daily triggers take no start time or initialDelay
						// from the entry; only the day, hour and minute are passed.
						trigger = TriggerUtils.makeMonthlyTrigger(mte[i].getDayOfMonth(),
								mte[i].getHour(), mte[i].getMinute());
						trigger.setName(mte[i].getName());
						trigger.setGroup(mte[i].getGroup());
						trigger.setJobName(mte[i].getJobName());
						trigger.setJobGroup(mte[i].getJobGroup());
						trigger.setDescription(mte[i].getDescription());
						if (mte[i].getDataMap() != null) {
							JobDataMap map = new JobDataMap();
							ConfigProperty[] cp = mte[i].getDataMap();
							for (int j = 0;j < cp.length; j++) {
								if (cp[j].getConfigPropertyValue() != null) {
									map.put(cp[j].getConfigPropertyName(),cp[j].getConfigPropertyValue());
								}
							}
							trigger.setJobDataMap(map);
						}
						if (mte[i].getCalendar() != null) {
							trigger.setCalendarName(mte[i].getCalendar());
						}
						if (mte[i].getTriggerListener() != null) {
							for (int j=0;j<mte[i].getTriggerListener().length;j++){
								trigger.addTriggerListener(mte[i].getTriggerListener()[j]);
							}
						}
						// reject a trigger whose job is undefined
						if (allJobs.get(mte[i].getJobGroup() + "."+ mte[i].getJobName()) == null) {
							throw new IllegalArgumentException(mte[i].getJobGroup() + "."+ mte[i].getJobName() + ": undefined job");
						}
						scheduler.scheduleJob(trigger);
					}
				} catch (Exception e) {
					if (log != null) {
						log.error("ERROR in MT " + i + " (" + trigger + ") :",e);
					} else if (logWriter != null) {
						logRecord.fill("error", "QuartzServer.addMT");
						logRecord.addField("MTEntry", i + " (" + mte[i].getGroup()+ "." + mte[i].getName() + ")");
						logRecord.setError(e);
						logWriter.print(logRecord);
						logWriter.flush();
					}
				}
			}
		}

		// weekly trigger
		WeeklyTriggerEntry[] wte = cfg.getWeeklyTrigger();
		for (int i = 0; wte != null && i < wte.length; i++) {
			if (wte[i].getAutoEnable()) {
				Trigger trigger = null;
				try {
					if (wte[i].getGroup() == null ||wte[i].getGroup().length()==0) {
						wte[i].setGroup("DEFAULT");
					}
					if (wte[i].getJobGroup() == null ||wte[i].getJobGroup().length()==0) {
						wte[i].setJobGroup("DEFAULT");
					}
					if ((trigger = scheduler.getTrigger(wte[i].getName(), wte[i].getGroup())) == null) {
						// The day of week is passed straight to TriggerUtils.makeWeeklyTrigger.
						trigger = TriggerUtils.makeWeeklyTrigger(
								wte[i].getDayOfWeek(), wte[i].getHour(),wte[i].getMinute());
						trigger.setName(wte[i].getName());
						trigger.setGroup(wte[i].getGroup());
						trigger.setJobName(wte[i].getJobName());
						trigger.setJobGroup(wte[i].getJobGroup());
						trigger.setDescription(wte[i].getDescription());
						if (wte[i].getDataMap() != null) {
							JobDataMap map = new JobDataMap();
							ConfigProperty[] cp = wte[i].getDataMap();
							for (int j = 0;j < cp.length; j++) {
								if (cp[j].getConfigPropertyValue() != null) {
									map.put(cp[j].getConfigPropertyName(),cp[j].getConfigPropertyValue());
								}
							}
							trigger.setJobDataMap(map);
						}
						if (wte[i].getCalendar() != null) {
							trigger.setCalendarName(wte[i].getCalendar());
						}
						if (wte[i].getTriggerListener() != null) {
							for (int j=0;j<wte[i].getTriggerListener().length;j++){
								trigger.addTriggerListener(wte[i].getTriggerListener()[j]);
							}
						}
						// reject a trigger whose job is undefined
						if (allJobs.get(wte[i].getJobGroup() + "."+ wte[i].getJobName()) == null) {
							throw new IllegalArgumentException(wte[i].getJobGroup() + "."+ wte[i].getJobName() + ": undefined job");
						}
						scheduler.scheduleJob(trigger);
					}
				} catch (Exception e) {
					if (log != null) {
						log.error("ERROR in MT " + i + " (" + trigger + ") :",e);
					} else if (logWriter != null) {
						// Weekly failures are recorded under QuartzServer.addWT with the entry
						// index and its group.name.
						logRecord.fill("error", "QuartzServer.addWT");
						logRecord.addField("WTEntry", i + " (" + wte[i].getGroup()+ "." + wte[i].getName() + ")");
						logRecord.setError(e);
						logWriter.print(logRecord);
						logWriter.flush();
					}
				}
			}
		}
		// daily trigger
		DailyTriggerEntry[] dte = cfg.getDailyTrigger();
		for (int i = 0; dte != null && i < dte.length; i++) {
			if (dte[i].getAutoEnable()) {
				Trigger trigger = null;
				try {
					if (dte[i].getGroup() == null ||dte[i].getGroup().length()==0) {
						dte[i].setGroup("DEFAULT");
					}
					if (dte[i].getJobGroup() == null ||dte[i].getJobGroup().length()==0) {
						dte[i].setJobGroup("DEFAULT");
					}
					if ((trigger = scheduler.getTrigger(dte[i].getName(),
							dte[i].getGroup())) == null) {
						// A daily trigger fires once a day at the entry's hour and minute.
						trigger = TriggerUtils.makeDailyTrigger(dte[i].getHour(),
								dte[i].getMinute());
						trigger.setName(dte[i].getName());
						trigger.setGroup(dte[i].getGroup());
						trigger.setJobName(dte[i].getJobName());
						trigger.setJobGroup(dte[i].getJobGroup());
						trigger.setDescription(dte[i].getDescription());
						if (dte[i].getDataMap() != null) {
							JobDataMap map = new JobDataMap();
							ConfigProperty[] cp = dte[i].getDataMap();
							for (int j = 0; j < cp.length; j++) {
								if (cp[j].getConfigPropertyValue() != null) {
									map.put(cp[j].getConfigPropertyName(),cp[j].getConfigPropertyValue());
								}
							}
							trigger.setJobDataMap(map);
						}
						if (dte[i].getCalendar() != null) {
							trigger.setCalendarName(dte[i].getCalendar());
						}
						if (dte[i].getTriggerListener() != null) {
							for (int j=0;j<dte[i].getTriggerListener().length;j++){
								trigger.addTriggerListener(dte[i].getTriggerListener()[j]);
							}
						}
						// reject a trigger whose job is undefined
						if (allJobs.get(dte[i].getJobGroup() + "."+ dte[i].getJobName()) == null) {
							throw new IllegalArgumentException(dte[i].getJobGroup() + "."+ dte[i].getJobName() + ": undefined job");
						}
						scheduler.scheduleJob(trigger);
					}
				} catch (Exception e) {
					if (log != null) {
						log.error("ERROR in MT " + i + " (" + trigger + ") :", e);
					} else if (logWriter != null) {
						// Daily failures are recorded under QuartzServer.addDT.
						logRecord.fill("error", "QuartzServer.addDT");
						logRecord.addField("DTEntry", i + " (" + dte[i].getGroup()+ "." + dte[i].getName() + ")");
						logRecord.setError(e);
						logWriter.print(logRecord);
						logWriter.flush();
					}
				}
			}
		}

		// The ready record is written only when the zenvizo writer is in use and fill accepts it.
		// Each trigger is listed as CronTrigger or SimpleTrigger, and any non-cron type shows as
		// SimpleTrigger.
		if (logWriter != null && logRecord.fill("start","scheduler.ready")) {
			// list the scheduled triggers in the ready record
			try {
				// Every trigger in the scheduler is listed, including ones kept from before this
				// load.
				String[] grp = scheduler.getTriggerGroupNames();
				for (int i = 0; grp != null && i < grp.length; i++) {
					try {
						String[] jn = scheduler.getTriggerNames(grp[i]);
						for (int j = 0; jn != null && j < jn.length; j++) {
							try {
								Trigger tr = scheduler.getTrigger(jn[j],
										grp[i]);
								if (tr != null) {
									String t = "SimpleTrigger";
									if (tr instanceof CronTrigger) {
										t = "CronTrigger";
									}
									// Each field is added to the ready record before the record is
									// printed below.
									logRecord.addField("trigger", t + " "+ tr.getFullName() + " on job "+ tr.getFullJobName());
								}
							} catch (SchedulerException e) {
								// this trigger doesn't exist
							}
						}
					} catch (SchedulerException e) {
						// this trigger group doesn't exist
					}
				}
			} catch (SchedulerException e) {
				// trigger groups not available
			}
			// The ready record is printed once, after all the trigger fields have been added.
			logWriter.print(logRecord);
			logWriter.flush();
		}
	}

	/**
	 * Set the configuration file name
	 * 
	 * @param c
	 *            Set the configuration file name
	 */
	public void setConfig(String c) {
		// Only run reads this name, so it must be set before run is called.
		config = c;
	}

	/**
	 * Get the configuration file name
	 * 
	 * @return the configuration file name
	 */
	public String getConfig() {
		return config;
	}

	/**
	 * Main daemon Scheduler
	 * 
	 * @param args
	 *            in position 0 put the configuration file
	 * @throws Exception
	 *             in the event of error
	 */
	public static void main(String[] args) throws Exception {
		// With no argument, the usage line is printed and main returns without creating a
		// scheduler.
		if (args.length < 1) {
			System.err.println("syntax: QuartzServer config_file");
			return;
		}
		QuartzServer quartServer = new QuartzServer();
		quartServer.setConfig(args[0]);
		// run is called directly rather than through Thread.start, so startup happens on the main
		// thread. Because run catches its own exceptions, a failed startup does not make main
		// throw.
		quartServer.run();
	}

}
