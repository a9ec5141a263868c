/*
 * Runs one named operation on a management bean through CommandAdmin, aimed at the MEJB path of an
 * RMI url. The url comes from the merged job data or, when absent, from the RMI registry port in
 * conf/server.xml under zenvizo.base. The user and password come from the job data or from the
 * first member of the system group in conf/principals.xml. Every failure is printed, so execute
 * never throws to the scheduler.
 */
package zenvizo.scheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import zenvizo.server.deploy.ConfigProperty;
import zenvizo.server.deploy.runtime.ZenvizoServer;
import zenvizo.server.deploy.runtime.Principals;
import zenvizo.server.deploy.runtime.RmiObjectRegistry;
import zenvizo.server.deploy.runtime.User;
import zenvizo.tools.CommandAdmin;
import zenvizo.util.Cipher;
import zenvizo.util.FileUtility;
import zenvizo.util.URLParser;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The ManagementJob execute operation on a defined management bean.
 */
public class ManagementJob implements Job {
	SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd-HHmmss");

	/**
	 * Method called by quartz scheduler.
	 *
	 * @param context JobExecutionContext
	 * @throws JobExecutionException if an exception occur
	 */
	public void execute(JobExecutionContext context)
		throws JobExecutionException {

		System.err.println("==> "+context.getJobDetail().getFullName()+" executing at "+sdf.format(new Date())+" by trigger "+context.getTrigger().getName()+"."+context.getTrigger().getGroup());

		try {
			JobDataMap jdm=context.getMergedJobDataMap();
			String name=(String)jdm.get("name");
			String operation=(String)jdm.get("operation");
			String url=null;
			String jbpUser=null;
			String jbpPassword=null;
			// If zenvizo.base is unset and a default is needed, the StringBuffer constructor throws
			// NullPointerException, which the last catch prints.
			String zenvizoBase=System.getProperty("zenvizo.base");

			if (jdm.get("url")==null) {
				StringBuffer sb=new StringBuffer(zenvizoBase);
				sb.append(File.separatorChar).append("conf");
				sb.append(File.separatorChar).append("server.xml");
				ZenvizoServer zenvizoServer=new ZenvizoServer(sb.toString());
				RmiObjectRegistry or=zenvizoServer.getRmiObjectRegistry();

				sb=new StringBuffer("rmi://localhost:");
				String portNumber="1099";
				ConfigProperty[] cp=or.getConfigProperty();
				// The first property named portNumber or url decides the port and ends the loop;
				// with neither, 1099 stays. Example: properties [url, portNumber] take the port
				// parsed from the url.
				for (int j=0; j<cp.length; j++) {
					String cpn=cp[j].getConfigPropertyName();
					if ("portNumber".equals(cpn)) {
						portNumber=(String)cp[j].getConfigPropertyValue();
						break;
					} else if ("url".equals(cpn)) {
						URLParser up=new URLParser((String)cp[j].getConfigPropertyValue());
						portNumber=Integer.toString(up.getPort());
						break;
					}
				}
				sb.append(portNumber);
				// The url has no path yet; /mgmt/MEJB is appended when CommandAdmin is set up.
				url=sb.toString();
			} else
				url=(String)jdm.get("url");

			// With a user in the job data, the password comes only from the password entry and
			// stays null without it.
			if (jdm.get("user")!=null)
				jbpUser=(String)jdm.get("user");
			else {
				StringBuffer sb=new StringBuffer(zenvizoBase);
				sb.append(File.separatorChar).append("conf");
				sb.append(File.separatorChar).append("principals.xml");
				String path=sb.toString();
				Principals principals=(Principals)FileUtility.ReadFromXml(new File(path));
				String[] admin=principals.getGroup("system").getMember();
				// Takes the first system member; an empty member list throws
				// ArrayIndexOutOfBoundsException, which the last catch prints.
				User usr=principals.getUser(admin[0]);
				jbpUser=usr.getName();
				jbpPassword=usr.getEncryptedPassword();
				// A stored encrypted password wins over the plain one.
				if (jbpPassword!=null) {
					jbpPassword=Cipher.decrypt("WL",jbpPassword);
				} else
					jbpPassword=usr.getPassword();
			}
			// A password entry overrides whatever password was found above, including one read
			// from principals.xml.
			if (jdm.get("password")!=null)
				jbpPassword=(String)jdm.get("password");

			System.err.println("operation="+operation+" on "+name);

			CommandAdmin cmd=new CommandAdmin();
			cmd.setURL(url+"/mgmt/MEJB");
			cmd.setUser(jbpUser);
			cmd.setPassword(jbpPassword);
			cmd.setOperation(operation);
			cmd.setName(name);
			cmd.invoke();
		} catch (IllegalArgumentException e) {
			System.err.println("Error in "+context.getJobDetail().getFullName()+" triggered by "+context.getTrigger().getName()+"."+context.getTrigger().getGroup()+" : "+e.getMessage());
		} catch (IllegalStateException e) {
			System.err.println("Error in "+context.getJobDetail().getFullName()+" triggered by "+context.getTrigger().getName()+"."+context.getTrigger().getGroup()+" : "+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
