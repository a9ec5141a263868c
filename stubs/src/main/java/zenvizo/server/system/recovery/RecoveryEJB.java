/*
 * Stand-in for the application server that the scheduler was part of: its data loggers and
 * recovery service. A data logger NAME is the tables NAME (its calls) and NAME_DATA (their
 * data) in the database NAME; recovering a call marks its data row RECOVERY='1'.
 */
package zenvizo.server.system.recovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Timer;
import java.util.TimerTask;

import zenvizo.server.Manager;
import zenvizo.tools.LogSearch;

public class RecoveryEJB implements RecoveryHome, Recovery {
	Timer timer = new Timer("recovery");

	/**
	 * The data logger of that name, or null where there is none.
	 */
	public static LogSearch getLog(String name) {
		if (name == null) {
			return null;
		}
		try {
			Connection conn = Manager.getConnection(name);
			ResultSet rs = conn.getMetaData().getTables(null, "PUBLIC", name.toUpperCase(), null);
			if (rs.next()) {
				return new LogSearch(conn, name);
			}
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Recovery create() {
		return this;
	}

	public void setTimer(final String log, long delay, final Long time, final Long sequence) {
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					Connection conn = Manager.getConnection(log);
					try {
						PreparedStatement ps = conn.prepareStatement("select NAME,METHOD from " + log
								+ " where TIME=? and SEQUENCE=?");
						ps.setLong(1, time);
						ps.setLong(2, sequence);
						ResultSet rs = ps.executeQuery();
						String call = rs.next() ? rs.getString(1) + "." + rs.getString(2) : "?";
						ps = conn.prepareStatement("update " + log
								+ "_DATA set RECOVERY='1' where TIME=? and SEQUENCE=?");
						ps.setLong(1, time);
						ps.setLong(2, sequence);
						ps.executeUpdate();
						System.out.println("Recovery: " + log + " call " + call + " time=" + time
								+ " sequence=" + sequence + " recovered");
					} finally {
						conn.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, delay);
	}

	public void remove() {
	}
}
