/*
 * Finds failed EJB calls recorded by a data logger and asks the Recovery bean to replay them.
 * Three queries chain: errored session and method ids, then their call events, then matching data
 * rows keyed by TIME and SEQUENCE. Each hit is kept, the log connection is closed, and with at
 * least one hit the job looks up the Recovery home over RMI and sets one timer per hit. Errors are
 * printed, never thrown.
 */
package zenvizo.scheduler;

import java.rmi.Naming;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import zenvizo.server.Manager;
import zenvizo.server.deploy.ConfigProperty;
import zenvizo.server.deploy.runtime.ZenvizoServer;
import zenvizo.server.deploy.runtime.Principals;
import zenvizo.server.deploy.runtime.RmiObjectRegistry;
import zenvizo.server.deploy.runtime.User;
import zenvizo.server.system.recovery.Recovery;
import zenvizo.server.system.recovery.RecoveryEJB;
import zenvizo.server.system.recovery.RecoveryHome;
import zenvizo.tools.LogSearch;
import zenvizo.transaction.TxContext;
import zenvizo.util.URLParser;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The RecoveryJob implements a way to launch recovery from SQL database.
 *
 */
public class RecoveryJob implements Job {
	/**
	 * Parses the timeStart and timeEnd job values as year, month, day, hour and minute, twelve
	 * digits.
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmm");

	/**
	 * Method called by quartz scheduler.
	 *
	 * @param context JobExecutionContext
	 * @throws JobExecutionException if an exception occur
	 */
	public void execute(JobExecutionContext context)
		throws JobExecutionException {

		try {
			// Only the job detail's own data is read; trigger data is not merged in.
			JobDataMap jdm=context.getJobDetail().getJobDataMap();
			String logName=(String)jdm.get("logName");
			String ejb=(String)jdm.get("ejb");
			String method=(String)jdm.get("method");

			long timeStart=0; long timeEnd=0;
			String s=(String)jdm.get("timeStart");
			if (s!=null) {
				try {
					// An unparsable value leaves 0, and 0 adds no TIME bound to the queries.
					timeStart=sdf.parse(s).getTime();
				} catch (Exception ex) {}
			}
			s=(String)jdm.get("timeEnd");
			if (s!=null) {
				try {
					timeEnd=sdf.parse(s).getTime();
				} catch (Exception ex) {}
			}

			// An unknown logName yields null and the job ends without querying.
			LogSearch logSearch=RecoveryEJB.getLog(logName);
			if (logSearch==null) {
				System.err.println("LogSearch NULL...");
				return;
			}

			StringBuffer sb=new StringBuffer("select SESS_ID,METH_ID from ");
			sb.append(logSearch.getTable());
			sb.append(" where ERROR='1'");
			// quotes are doubled so the values stay SQL string literals
			if (ejb!=null && ejb.length()!=0)
				sb.append(" and NAME='").append(ejb.replace("'","''")).append("'");
			if (method!=null && method.length()!=0)
				sb.append(" and METHOD='").append(method.replace("'","''")).append("'");
			// timeEnd bounds the errors found, while timeStart below bounds the call events
			// searched.
			if (timeEnd>0)
				sb.append(" and TIME < ").append(timeEnd);

			ResultSet rs0=logSearch.executeQuery(sb.toString());

			sb=new StringBuffer("select TIME,SEQUENCE,NAME,METHOD from ");
			sb.append(logSearch.getTable());
			sb.append(" where EVENT_NAME='call' and SESS_ID=? and METH_ID=?");
			if (timeStart>0)
				sb.append(" and TIME > ").append(timeStart);
			sb.append(" order by TIME");
			PreparedStatement ps1=logSearch.getConnection().prepareStatement(sb.toString());

			// Data rows live in the log table name plus _DATA, and only rows whose RECOVERY is '0'
			// count.
			PreparedStatement ps2=logSearch.getConnection().prepareStatement(
				"select RECOVERY from "+logSearch.getTable()+"_DATA where TIME=? and SEQUENCE=? and RECOVERY='0'");

			ArrayList recoveries=new ArrayList();

			while (rs0.next()) {
				String sessId=rs0.getString(1);
				String methId=rs0.getString(2);

				ps1.setString(1,sessId);
				ps1.setString(2,methId);
				ResultSet rs1=ps1.executeQuery();

				while (rs1.next()) {
					long t0=rs1.getLong(1);
					long s0=rs1.getLong(2);
					String jndi=rs1.getString(3);
					String meth=rs1.getString(4);

					ps2.setLong(1,t0);
					ps2.setLong(2,s0);
					ResultSet rs2=ps2.executeQuery();
					// One matching data row is enough; each call event adds at most one entry of
					// time, sequence, name and method.
					if (rs2.next()) {
						Object[] o=new Object[4];
						o[0]=new Long(t0);
						o[1]=new Long(s0);
						o[2]=jndi;
						o[3]=meth;
						recoveries.add(o);
					}
					rs2.close();
				}
				rs1.close();
			}
			rs0.close();
			logSearch.getConnection().close();

			if (recoveries.size()>0) {
				Principals principals=Manager.getInstance().getPrincipals();
				String[] admin=principals.getGroup("system").getMember();
				// Runs as the first member of the system group, with the decrypted password when
				// one is stored encrypted.
				User usr=principals.getUser(admin[0]);
				String password=usr.getEncryptedPassword();
				if (password!=null) {
					password=usr.decrypt(password);
				} else
					password=usr.getPassword();

				TxContext ctx=new TxContext();
				ctx.setUser(usr.getName());
				ctx.setPassword(password);

				// getRecoveryUrl returns null on failure; the lookup then fails and the outer
				// catch prints it.
				RecoveryHome home=(RecoveryHome)Naming.lookup(getRecoveryUrl());
				Recovery recovery=home.create();

				// Each entry is scheduled by its time and sequence, and the bean is removed once
				// all timers are set, or one of them failed.
				try {
					for (int i=0; i<recoveries.size(); i++) {
						Object[] o=(Object[])recoveries.get(i);
						recovery.setTimer(logName,1000L,(Long)o[0],(Long)o[1]);
						System.err.println("launching recovery for EJB '"+o[2]+"' method '"+o[3]+"' using dataLogger '"+logName+"'");
					}
				} finally {
					recovery.remove();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Builds the RMI url of the Recovery home from the running server's registry settings: the
	 * first portNumber or url property gives the port, else 1099. On any failure it prints the
	 * trace and returns null.
	 */
	private String getRecoveryUrl() {
		try {
			ZenvizoServer zenvizoServer=Manager.getInstance().getZenvizoServer();
			RmiObjectRegistry or=zenvizoServer.getRmiObjectRegistry();
			String portNumber="1099";
			ConfigProperty[] cp=or.getConfigProperty();
			for (int j=0; j<cp.length; j++) {
				String cpn=cp[j].getConfigPropertyName();
				if ("portNumber".equals(cpn)) {
					portNumber=(String)cp[j].getConfigPropertyValue();
					break;
				} else if ("url".equals(cpn)) {
					URLParser url=new URLParser((String)cp[j].getConfigPropertyValue());
					portNumber=Integer.toString(url.getPort());
					break;
				}
			}
			return "rmi://localhost:"+portNumber+"/mgmt/Recovery";
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
}
