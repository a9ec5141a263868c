package zenvizo.scheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import zenvizo.util.StringUtility;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The goal of this Job is to survey TCP port periodically.
 * <p>
 * The following are the parameters available for this job:
 * <ul>
 * <li>host: the host to survey</li>
 * <li>port: the tcp port number to connect</li>
 * <li>timeout: the time out value in seconds</li>
 * <li>http: if this variable is true, it tries to send a HTTP request to the host</li>
 * <li>debug: if this variable is true, logs all the survey activity</li>
 * <li>email: an optional email address used to send the result or error if an error occurs</li>
 * <li>smtp: the optional smtp host that has to be used to send the email message</li>
 * </ul>
 */

public class TcpSurvey implements Job
{

	/**
	 * Defaults kept unless the job data map or the command line overrides them.
	 */
	String host="localhost";
	int port=0;
	/**
	 * Seconds; multiplied by 1000 for the socket calls.
	 */
	int timeout=30; // 30 seconds timeout
	boolean debug;
	boolean http;
	String email;
	String smtpHost;
	String from;

    /**
     * The merged map lets trigger data override job data. Only non-null keys replace a field. http
     * and debug can only be switched on here, never back off, so an instance reused across runs
     * keeps them.
     */
    public void execute(JobExecutionContext context) throws JobExecutionException 
    {
        try
        {
            JobDataMap jdm=context.getMergedJobDataMap();

			if(jdm.get("host")!=null) host=(String) jdm.get("host");
			if(jdm.get("smtp")!=null) smtpHost=(String) jdm.get("smtp");
			if(jdm.get("from")!=null) from=(String) jdm.get("from");
			if(jdm.get("email")!=null) email=(String) jdm.get("email");
			// A non-numeric port or timeout throws NumberFormatException, which the catch prints,
			// and the probe is skipped.
			if(jdm.get("port")!=null) port=Integer.parseInt((String) jdm.get("port"));
			if(jdm.get("timeout")!=null) timeout=Integer.parseInt((String) jdm.get("timeout"));
			if("true".equals(jdm.get("http"))) http=true;
			if("true".equals(jdm.get("debug"))) debug=true;

            execute();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * main method.
	 */
	public final static void main(String []args)
	{
		TcpSurvey tcp = new TcpSurvey();
		// -http and -d take no value. The other options consume the next argument only when one
		// follows.
		for(int i=0; i<args.length; i++)
		{
			if("-h".equals(args[i]) && i<args.length-1)
			{
				tcp.host = args[++i];
			}
			else if("-email".equals(args[i]) && i<args.length-1)
			{
				tcp.email = args[++i];
			}
			else if("-from".equals(args[i]) && i<args.length-1)
			{
				tcp.from = args[++i];
			}
			else if("-smtp".equals(args[i]) && i<args.length-1)
			{
				tcp.smtpHost = args[++i];
			}
			else if("-p".equals(args[i]) && i<args.length-1)
			{
				tcp.port = Integer.parseInt(args[++i]);
			}
			else if("-t".equals(args[i]) && i<args.length-1)
			{
				tcp.timeout = Integer.parseInt(args[++i]);
			}
			else if("-http".equals(args[i]))
			{
				tcp.http = true;
			}
			else if("-d".equals(args[i]))
			{
				tcp.debug = true;
			}
		}
		tcp.execute();
	}
	
	/**
	 * execute the survey.
	 */
	public void execute()
	{
		Socket socket = new Socket();
		try
		{
			// DNS failure, refused connection and timeouts all land in the one catch, which
			// reports ERR.
			InetAddress addr = InetAddress.getByName(host);
			InetSocketAddress iaddr = new InetSocketAddress(addr,port);
			// A timeout of 30 gives 30000 ms, used for both connect and read.
			socket.connect(iaddr, timeout*1000);
			socket.setSoTimeout(timeout*1000);
			// Autoflush applies only to println, so the write below needs its explicit flush.
			PrintWriter out = new PrintWriter(socket.getOutputStream(),true);// autoflush is on
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			if(http)
			{
				// force a http request
				out.write("GET /\r\n");
				out.flush();
			}
			// Blocks up to the read timeout; a timeout is reported as ERR. A null line, where the
			// peer closed without sending, still counts as OK.
			String line=in.readLine();
			socket.close();
			System.out.println("OK");
			if(debug) System.err.println("read ["+line+"]");
			// Success is mailed only with debug on. Errors are mailed whenever email is set.
			if(email!=null && debug) sendEmail("OK",line);
			
		}
		catch(Exception e)
		{
			if(debug) e.printStackTrace();
			System.out.println("ERR - "+host+":"+port+" : "+e.getMessage());
			if(email!=null)
			{
				sendEmail("Error",e.toString());
			}
		}
		finally
		{
			// Also closes the socket that an error left open; a second close does nothing.
			try
			{
				socket.close();
			}
			catch(IOException e)
			{
			}
		}
	}
	/**
	 * Mail errors are printed and swallowed, so they never change the OK/ERR output.
	 */
	private void sendEmail(String subject, String text)
	{
		try
		{
			Properties prop = System.getProperties();
			if(smtpHost!=null)
			{
				prop.put("mail.smtp.host", smtpHost);
			}
			// getInstance builds a new session on every call, so the current smtp host always
			// applies.
			Session session = Session.getInstance(prop);
			MimeMessage msg = new MimeMessage(session);
			msg.setSentDate(new Date());
			msg.setSubject(subject+" TcpSurvey ["+host+":"+port+"]");
			msg.setText(host+":"+port+"\r\n"+text);
			// With no from value, no From address is set here.
			if(from!=null)
			{
				msg.setFrom(new InternetAddress(from));
			}
			// email may list several addresses separated by commas, one recipient each.
			String[] mails = StringUtility.toArray(email, ",");
			InternetAddress[] to = new InternetAddress[mails.length];
			for(int i=0;i<to.length; i++)
			{
				to[i]=new InternetAddress(mails[i]);
			}
			msg.setRecipients(Message.RecipientType.TO, to);
			Transport.send(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @return Returns the host.
	 */
	public String getHost()
	{
		return this.host;
	}

	/**
	 * @param host The host to set.
	 */
	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * @return Returns the port.
	 */
	public int getPort()
	{
		return this.port;
	}

	/**
	 * @param port The port to set.
	 */
	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout()
	{
		return this.timeout;
	}

	/**
	 * @param timeout The timeout to set.
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * @return Returns the debug.
	 */
	public boolean isDebug()
	{
		return this.debug;
	}

	/**
	 * @param debug The debug to set.
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/**
	 * @return Returns the http.
	 */
	public boolean isHttp()
	{
		return this.http;
	}

	/**
	 * @param http The http to set.
	 */
	public void setHttp(boolean http)
	{
		this.http = http;
	}

	/**
	 * @return Returns the email.
	 */
	public String getEmail()
	{
		return this.email;
	}

	/**
	 * @param email The email to set.
	 */
	public void setEmail(String email)
	{
		this.email = email;
	}

	/**
	 * @return Returns the smtpHost.
	 */
	public String getSmtpHost()
	{
		return this.smtpHost;
	}

	/**
	 * @param smtpHost The smtpHost to set.
	 */
	public void setSmtpHost(String smtpHost)
	{
		this.smtpHost = smtpHost;
	}

	/**
	 * @return Returns the from.
	 */
	public String getFrom()
	{
		return this.from;
	}

	/**
	 * @param from The from to set.
	 */
	public void setFrom(String from)
	{
		this.from = from;
	}


}
