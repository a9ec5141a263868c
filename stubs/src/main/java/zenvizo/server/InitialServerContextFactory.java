/*
 * Stand-in for the application server that the scheduler was part of: its JNDI context, which
 * serves the repository data source only.
 */
package zenvizo.server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * lookup("jdbc/repository") gives a pooled DataSource on the HSQLDB database
 * ${zenvizo.base}/data/repository, whose Quartz tables are made from the shipped schema
 * (tables_hsqldb.sql) when they are missing. The pool keeps the database open while the
 * scheduler runs.
 */
public class InitialServerContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> env) throws NamingException {
		return new InitialContext(true) {
			@Override
			public Object lookup(String name) throws NamingException {
				if (!"jdbc/repository".equals(name)) {
					throw new NameNotFoundException(name);
				}
				BasicDataSource ds = new BasicDataSource();
				ds.setDriverClassName("org.hsqldb.jdbc.JDBCDriver");
				ds.setUrl("jdbc:hsqldb:file:" + System.getProperty("zenvizo.base") + File.separator
						+ "data" + File.separator + "repository;shutdown=true");
				ds.setUsername("SA");
				ds.setPassword("");
				try {
					createTables(ds.getConnection());
				} catch (Exception e) {
					NamingException ne = new NamingException("repository: " + e.getMessage());
					ne.setRootCause(e);
					throw ne;
				}
				return ds;
			}
		};
	}

	/**
	 * Make the Quartz tables when QRTZ_TRIGGERS is missing.
	 */
	public static void createTables(Connection conn) throws Exception {
		try {
			ResultSet rs = conn.getMetaData().getTables(null, null, "QRTZ_TRIGGERS", null);
			if (rs.next()) {
				return;
			}
			InputStream in = InitialServerContextFactory.class.getClassLoader()
					.getResourceAsStream("tables_hsqldb.sql");
			String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			runScript(conn, sql);
		} finally {
			conn.close();
		}
	}

	/**
	 * Run the statements of a script separated by ';', its "--" comment lines left out.
	 */
	public static void runScript(Connection conn, String sql) throws Exception {
		Statement stmt = conn.createStatement();
		for (String s : sql.replaceAll("(?m)^--.*$", "").split(";")) {
			if (s.trim().length() > 0) {
				stmt.execute(s);
			}
		}
		stmt.close();
	}
}
