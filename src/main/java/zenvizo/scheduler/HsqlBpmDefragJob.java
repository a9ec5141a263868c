/*
 * Quartz job that runs the CHECKPOINT DEFRAG statement on the connection Manager returns for the
 * BPM database, then prints the time taken.
 */
package zenvizo.scheduler;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import zenvizo.server.Manager;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class HsqlBpmDefragJob implements Job {

	public void execute(JobExecutionContext context) throws JobExecutionException {
		/* perform a CHECKPOINT DEFRAG on the BPM database */
System.err.println("HsqlBpmDefragJob.execite");
		Connection conn = null;
		// Timing starts before the connection is obtained, so the printed milliseconds include the
		// time spent getting it.
		long time = System.currentTimeMillis();
		try {
			Statement stmt;
			conn = Manager.getInstance().getBpmConnection();
			stmt = conn.createStatement();
			stmt.execute("checkpoint defrag");
			stmt.close();
			time = System.currentTimeMillis() - time;
			System.err.print("CHECKPOINT DEFRAG EXECUTED in "+time+" ms");
		} catch (SQLException sqle) { 
			System.err.print("CHECKPOINT DEFRAG ERROR :");
			sqle.printStackTrace();
		} finally {
			// The connection is closed whether or not the statement failed, and any error while
			// closing is ignored.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					/* ignore */
				}
			}
		}
	}

}
