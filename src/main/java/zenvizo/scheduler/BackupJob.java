/*
 * Writes a database backup as an SQL script: for each table a drop statement, a create statement
 * rebuilt from the column description, and one insert per data row, all fetched from a remote
 * SqlLess service over RMI. Quartz runs it through execute(context) and the command line runs it
 * through main and getOpts. Both paths only fill the fields and then call the private execute,
 * which logs in as the first member of the system group.
 */
package zenvizo.scheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Properties;

import zenvizo.server.deploy.ConfigProperty;
import zenvizo.server.deploy.runtime.ZenvizoServer;
import zenvizo.server.deploy.runtime.Principals;
import zenvizo.server.deploy.runtime.RmiObjectRegistry;
import zenvizo.server.deploy.runtime.User;
import zenvizo.server.system.sql.SqlLess;
import zenvizo.server.system.sql.SqlLessHome;
import zenvizo.transaction.TxContext;
import zenvizo.util.StringParser;
import zenvizo.util.StringUtility;
import zenvizo.util.URLParser;
import zenvizo.util.ZipUtility;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BackupJob implements Job {

	String base;
	String directory;
	/**
	 * Comma-separated table names; null or empty means every table that showTables reports.
	 */
	String tables;
	boolean zip;
	
	public void setBase(String s) {
		base = s;
	}

	public void setDirectory(String s) {
		directory = s;
	}

	public void setTables(String s) {
		tables = s;
	}

	public void setZip(boolean b) {
		zip = b;
	}

	/**
	 * Options with a value (-b, -d, -t) take the next argument and are ignored when they come
	 * last; -? only prints usage and parsing continues. Example: -b db -d out -z sets base db,
	 * directory out and zip.
	 */
	private void getOpts(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if ("-b".equals(args[i]) && i < args.length - 1) {
				setBase(args[++i]);
			} else if ("-d".equals(args[i]) && i < args.length - 1) {
				setDirectory(args[++i]);
			} else if ("-t".equals(args[i]) && i < args.length - 1) {
				setTables(args[++i]);
			} else if ("-z".equals(args[i])) {
				setZip(true);
			} else if ("-?".equals(args[i])) {
				System.err.println("usage: BackupJob -b base -d directory [-t tables][-z (zipped)");
			}
		}
	}

	public static final void main(String[] args) throws Exception {
		BackupJob job = new BackupJob();
		job.getOpts(args);
		job.execute();
	}

	/**
	 * Reads the keys database, directory and tables, and a missing key leaves its field null. Any
	 * exception is printed and swallowed, so Quartz sees the run finish normally.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			JobDataMap jdm = context.getMergedJobDataMap();
			base = (String) jdm.get("database");
			directory = (String) jdm.get("directory");
			tables = (String) jdm.get("tables");
			execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void execute() throws Exception {
		// Without a target directory or database, nothing is written and no error is raised.
		if (directory == null || base == null) {
			return;
		}
		ArrayList tab = null;
		if (tables != null && tables.length() > 0) {
			tab = new ArrayList();
			StringParser sp = new StringParser(tables, ",");
			while (sp.hasMoreTokens()) {
				tab.add(sp.nextToken());
			}
		}
		directory = StringUtility.parseSystemProperty(directory);
		File file = new File(directory, base + ".sql");
		// The file is created or truncated before any remote call, so a later failure leaves a
		// partial script behind.
		FileOutputStream fos = new FileOutputStream(file);
		StringBuffer sb = new StringBuffer(System.getProperty("zenvizo.base"));
		sb.append(File.separator).append("conf");
		sb.append(File.separator).append("principals.xml");
		Principals principals = Principals.create(sb.toString());
		String[] admin = principals.getGroup("system").getMember();
		User usr = principals.getUser(admin[0]);
		String password = usr.getEncryptedPassword();
		// A stored encrypted password is decrypted by the user object; otherwise the plain
		// password is used.
		if (password != null) {
			password = usr.decrypt(password);
		} else {
			password = usr.getPassword();
		}
		TxContext ctx = new TxContext();
		ctx.setUser(usr.getName());
		ctx.setPassword(password);
		/* first connect to SQLLess service */
		SqlLessHome home = (SqlLessHome) Naming.lookup(getSqlLessUrl());
		SqlLess ejb = home.create();
		Properties p = ejb.getInfo(base);
		String driverName = p.getProperty("DriverName");
		if (tab == null) {
			tab = ejb.showTables(base);
		}
		// Each table gets a drop, then a create, then its inserts, each statement ending with the
		// platform line separator and encoded in the default charset.
		for (int ii = 0; ii < tab.size(); ii++) {
			String table = (String) tab.get(ii);
			sb = new StringBuffer("drop table ");
			sb.append(table).append(" if exists;");
			sb.append(System.getProperty("line.separator"));
			fos.write(sb.toString().getBytes());
			sb = new StringBuffer("create table ");
			sb.append(table).append(" (");
			ArrayList l = ejb.describeTable(base, table);
			StringBuffer pk = new StringBuffer();
			for (int i = 0; i < l.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				// Indices 0 to 3 give name, type, size and scale; index 4 equal to NO or index 5
				// equal to YES adds NOT NULL, and index 5 equal to YES also adds the column to the
				// key list. Example with a non-HSQL driver: {ID, INTEGER, 10, 0, NO, YES} gives ID
				// INTEGER(10)  NOT NULL.
				String[] t = (String[]) l.get(i);
				sb.append(t[0]).append(" ");
				sb.append(t[1]);
				// Date columns never get a size suffix, and a scale of null or 0 is left out, so
				// the result is (10) rather than (10,0).
				if (!"date".equalsIgnoreCase(t[1])) {
					if (t[2] != null) {
						sb.append("(").append(t[2]);
						if (!"0".equals(t[3]) && t[3] != null) {
							sb.append(",").append(t[3]);
						}
						sb.append(") ");
					}
				}
				if ("YES".equals(t[5])) {
					if (pk.length() != 0) {
						pk.append(", ");
					}
					pk.append(t[0]);
				}
				// NOT NULL is skipped entirely when the driver name starts with HSQL.
				if (("NO".equals(t[4]) || "YES".equals(t[5])) 
					&& !driverName.startsWith("HSQL")) {
					sb.append(" NOT NULL ");
				}
			}
			if (pk.length() != 0) {
				sb.append(", PRIMARY KEY (").append(pk.toString()).append(")");
			}
			sb.append(");").append(System.getProperty("line.separator"));
			fos.write(sb.toString().getBytes());
			/* get content */
			ArrayList list;
			// The literal __all__ is passed as the third argument; a null result writes no inserts
			// for the table.
			if ((list = ejb.viewData(base, table, "__all__")) != null) {
				for (int i = 0; i < list.size(); i++) {
					String[] t = (String[]) list.get(i);
					// Row 0 of the result never becomes an insert; only rows from index 1 on do.
					if (i != 0) {
						sb = new StringBuffer("insert into ").append(table).append(" values (");
						for (int j = 0; j < t.length; j++) {
							String s = t[j];
							// Non-null values are quoted, while null is appended bare as the
							// keyword null. Example: {O'Neil, null} becomes values
							// ('O''Neil',null);.
							if (s != null) {
								sb.append("'");
							}
							/* quotes inside a value are doubled to keep the literal intact */
							sb.append(s == null ? s : s.replace("'", "''"));
							if (s != null) {
								sb.append("'");
							}
							if (j < t.length - 1) {
								sb.append(",");
							}
						}
						sb.append(");").append(System.getProperty("line.separator"));
						fos.write(sb.toString().getBytes());
					}
				}
			}
		}
		ejb.remove();
		fos.flush();
		fos.close();
		if (zip) {
			// The archive is named after the script, for example db.sql.zip, in the same
			// directory, and the plain script is deleted afterwards.
			File zipped = new File(file.getParent(), file.getName() + ".zip");
			ZipUtility.Zip(file, zipped);
			file.delete();
		}
	}

	private String getSqlLessUrl() {
		try {
			StringBuffer sb = new StringBuffer(System.getProperty("zenvizo.base"));
			sb.append(File.separator).append("conf");
			sb.append(File.separator).append("server.xml");
System.err.println("JBSRV="+sb.toString());
			ZenvizoServer zenvizoServer = new ZenvizoServer(sb.toString());
			RmiObjectRegistry or = zenvizoServer.getRmiObjectRegistry();
			String portNumber = "1099";
			ConfigProperty[] cp = or.getConfigProperty();
			for (int j = 0; j < cp.length; j++) {
				String cpn = cp[j].getConfigPropertyName();
				if ("portNumber".equals(cpn)) {
					portNumber = (String) cp[j].getConfigPropertyValue();
					break;
				}
				if ("url".equals(cpn)) {
					URLParser url = new URLParser((String) cp[j].getConfigPropertyValue());
					portNumber = Integer.toString(url.getPort());
					break;
				}
			}
System.err.println("portNumber="+portNumber);
			return "rmi://localhost:" + portNumber + "/mgmt/SqlLess";
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

}
