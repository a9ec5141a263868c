/*
 * Builds a report for a time window through LogReport and mails it as a PDF attachment, either as
 * a Quartz job or from the command line. The scheduler path fills the fields from the job data map
 * and the command-line path fills them through getOpt; both then call the private execute(). That
 * method sets the window from now back by the duration, takes the PDF bytes, writes them to a
 * temporary file and sends them with an optional text part.
 */
package zenvizo.scheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import zenvizo.tools.LogReport;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This job use the logging system to collect some report and send an email
 * attachment with the value.
 */
@SuppressWarnings("unchecked")
public class ReportJob implements Job
{
	/**
	 * These three keep their defaults on the scheduler path, because only main's -url, -u and -p
	 * flags change them.
	 */
	String url="rmi://localhost:1099";  
	String user="admin";
	String password="admin";
	String logJmxName;
	String from;
	String smtp;
	String to;
	String subject;
	String content;
	String duration;
	
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		try
		{	
			// Each key is read even when absent, so a missing key sets its field to null and later
			// runs get the built-in subject and sender.
			JobDataMap jdm=context.getJobDetail().getJobDataMap();
			logJmxName=(String) jdm.get("logJmxName");
			from=(String) jdm.get("from");
			smtp=(String) jdm.get("smtp");
			to=(String) jdm.get("to");
			subject=(String) jdm.get("subject");
			content=(String) jdm.get("content");
			duration=(String) jdm.get("duration");
			execute();
		} 
		catch(Exception ex)
		{
			// Report and mail exceptions are printed here and not rethrown, so the scheduler sees
			// the run end normally.
			ex.printStackTrace();
		}
	}
	private void execute() throws Exception
	{
		LogReport report = new LogReport();
		report.setZenvizoUrl(url);
		report.setZenvizoUser(user);
		report.setZenvizoPass(password);
		report.explore(logJmxName);
		report.connect();
		HashMap map = new HashMap();
		long t = System.currentTimeMillis();
		// The default window has only an upper bound, for example "and time < 1000" when t is
		// 1000; a parsed duration replaces it below.
		map.put("endClause","and time < "+t);
        // "kk" counts hours 1 to 24, so midnight prints as 24:00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");
        Date now = new Date(t);
        map.put("endDate", sdf.format(now));
		// duration: 1day, 2day, week etc
		if(duration!=null)
		{
			try
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(t);
				// "week" and "day" match in any case, but the endsWith test below is
				// case-sensitive.
				if("week".equalsIgnoreCase(duration))
				{
					cal.add(Calendar.DATE,-7);// minus 7 days to now
				}
				else if("day".equalsIgnoreCase(duration))
				{
					cal.add(Calendar.DATE,-1);// minus 1 days to now
				}
				else if(duration.endsWith("day"))
				{
					// For "3day", idx is 1, the prefix "3" gives n = 3, and the window starts
					// three days before t.
					int idx = duration.indexOf("day");
					int n = Integer.parseInt(duration.substring(0,idx));
					cal.add(Calendar.DATE, -1*n);// minus n days to now
				}
				// A duration that matches no branch, such as "month", leaves cal at t, so begin
				// equals now and the window is empty; a prefix like "xday" throws, is caught, and
				// keeps the upper-bound-only clause.
				Date begin = cal.getTime();
		        map.put("beginDate", sdf.format(begin));
		        map.put("endClause","and time >= "+begin.getTime()+" and time < "+t);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		byte []buff;
		try
		{
			report.setParameters(map);
			report.processReport();
			buff = report.generatePdf();
		}
		finally
		{
			// Disconnects once the PDF bytes are in memory, or the report failed, and before any
			// mail work, so a mail failure does not hold the connection open.
			report.disconnect();
		}
		

		Properties props = System.getProperties();
		if(smtp!=null)
		{
			// The host goes into the JVM-wide system properties, which the mail session is built
			// from.
			props.put("mail.smtp.host", smtp);
		}
		Session session = Session.getDefaultInstance(props, null);
		Message message = new MimeMessage(session);
		// The suffix has no dot; the name the recipient sees comes from setFileName below, not
		// from this file.
		File tmpFile = File.createTempFile("tmp_report","tml");
		FileOutputStream fos = new FileOutputStream(tmpFile);
		fos.write(buff);
		fos.close();
		FileDataSource fds = new FileDataSource(tmpFile);
        // MULTIPART MIME
         //-- Create a Multipart
        Multipart mp = new MimeMultipart();
        
        
        // The text part comes first, so the message has the PDF alone or the text followed by the
        // PDF.
        if(content!=null)
        {
	        MimeBodyPart mbp = new MimeBodyPart();
	        mbp.setText(content);
	        mp.addBodyPart(mbp);
        }
        
        //-- Create the attachment part
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.setDataHandler(new DataHandler(fds));
        mbp.setFileName("report.pdf"); 
        mp.addBodyPart(mbp);
        
        message.setContent(mp);
        if(from==null)
        {
        	// The default sender is built from the local host name.
        	from = "zenvizo@"+InetAddress.getLocalHost().getHostName();
        }
		message.setFrom(new InternetAddress(from));
        InternetAddress[] dests = {new InternetAddress(to)};
		message.setRecipients(Message.RecipientType.TO, dests);
        if(subject==null)
        {
        	subject = "Zenvizo server report";
        }
		message.setSubject(subject);
		message.setSentDate(new Date());
		Transport.send(message);
		// This runs only after Transport.send returns normally.
		tmpFile.delete();
	}
	
	/**
	 * A flag takes the next argument only if one remains, unknown flags are skipped, a repeated
	 * flag keeps its last value, and -? prints usage without stopping.
	 */
	private void getOpt(String []args)
	{
		for(int i=0; i<args.length; i++)
		{
			if("-log".equals(args[i]) && i<args.length-1)
			{
				logJmxName = args[++i];
			}
			else if("-from".equals(args[i]) && i<args.length-1)
			{
				from = args[++i];
			}
			else if("-smtp".equals(args[i]) && i<args.length-1)
			{
				smtp = args[++i];
			}
			else if("-to".equals(args[i]) && i<args.length-1)
			{
				to = args[++i];
			}
			else if("-subject".equals(args[i]) && i<args.length-1)
			{
				subject = args[++i];
			}
			else if("-content".equals(args[i]) && i<args.length-1)
			{
				content = args[++i];
			}
			else if("-duration".equals(args[i]) && i<args.length-1)
			{
				duration = args[++i];
			}
			else if("-u".equals(args[i]) && i<args.length-1)
			{
				user = args[++i];
			}
			else if("-p".equals(args[i]) && i<args.length-1)
			{
				password = args[++i];
			}
			else if("-url".equals(args[i]) && i<args.length-1)
			{
				url = args[++i];
			}
			else if("-?".equals(args[i]))
			{
				System.err.println("usage: ReportJob [-from][-smtp][-to][-subject][-content] -log -duration");
			}
		}
	}
	/**
	 * Runs the job outside the scheduler, and errors propagate to the caller instead of being
	 * printed.
	 */
	public static final void main(String []args) throws Exception
	{
		ReportJob job = new ReportJob();
		job.getOpt(args);
		job.execute();
	}
}
