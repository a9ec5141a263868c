package zenvizo.scheduler;

import java.rmi.Naming;

import zenvizo.jms.Admin;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * JeefsJob is a quartz Job to manage jeefs destinations and gateways.
 * <p>
 * Check the quartz documentation to know how to configure it.
 *
 */
public class JeefsJob implements Job {
	/**
	 * Defaults, kept when the job data map or the command line gives no host or port.
	 */
	String host="localhost";
	int port=1099;
	String user,pass;
	String target,cmd,name;

	/**
	 * Method called by quartz scheduler.
	 */
	public void execute(JobExecutionContext context)
		throws JobExecutionException {

		try {
			JobDataMap jdm=context.getMergedJobDataMap();

			if (jdm.get("host")!=null)
				host=(String)jdm.get("host");

			// A missing port or a port of 0 keeps the default 1099.
			if (jdm.get("port")!=null && jdm.getInt("port")!=0)
				port=jdm.getInt("port");

			user=(String)jdm.get("user");
			pass=(String)jdm.get("password");
			target=(String)jdm.get("target");
			cmd=(String)jdm.get("cmd");
			name=(String)jdm.get("name");

			// Any failure, including lookup or authentication, is printed and swallowed, so quartz
			// never receives a JobExecutionException.
			execute();
		} catch (Exception e) {
			System.err.println("JeefsJob error: ");
			e.printStackTrace();
		}
	}

	private void execute() throws Exception {
		String url="rmi://"+host+":"+port+"/jeefs/FSBrokerAdmin";
		Admin admin=(Admin)Naming.lookup(url);
		admin.authenticate(user,pass);

		// An unknown target or cmd does nothing, though authentication has already run.
		if ("destination".equals(target)) {
			if ("stop".equals(cmd))
				admin.stopDestination(name);
			else if ("start".equals(cmd))
				admin.startDestination(name);
		} else if ("gateway".equals(target)) {
			if ("stop".equals(cmd))
				admin.stopGateway(name);
			else if ("start".equals(cmd))
				admin.startGateway(name);
		}
	}

	/**
	 * A flag given as the last argument is ignored because its value is missing, and unknown
	 * arguments are skipped. A non-numeric -P value throws NumberFormatException.
	 */
	private void getOpt(String[] args) {
		for (int i=0; i<args.length; i++) {
			if ("-h".equals(args[i]) && i<args.length-1)
				host=args[++i];
			else if ("-P".equals(args[i]) && i<args.length-1)
				port=Integer.parseInt(args[++i]);
			else if ("-u".equals(args[i]) && i<args.length-1)
				user=args[++i];
			else if ("-p".equals(args[i]) && i<args.length-1)
				pass=args[++i];
			else if ("-t".equals(args[i]) && i<args.length-1)
				target=args[++i];
			else if ("-c".equals(args[i]) && i<args.length-1)
				cmd=args[++i];
			else if ("-n".equals(args[i]) && i<args.length-1)
				name=args[++i];
		}
	}

	/**
	 * The main method, running the job from command line options.
	 */
	public final static void main(String[] args) throws Exception {
		// Unlike the quartz path, errors here propagate out of main.
		JeefsJob job=new JeefsJob();
		job.getOpt(args);
		job.execute();
	}
}
