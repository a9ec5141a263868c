package zenvizo.scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import zenvizo.tools.HttpAuthenticator;
import zenvizo.util.StringUtility;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This job loads a URL and may store the result in a file.
 *
 * <p>
 * If the dir and file parameters (-d and -f options) are set, the result
 * is stored in the given file within the given directory.
 * The directory may include system properties instead of an absolute
 * directory (e.g. -d '${Clients.Dir}').
 * </p>
 */
public class UrlJob implements Job
{
	String urlString;
	String user;
	String pass;
	String dir;
	String file;
	
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		try
		{
			// Merged map, so trigger data overrides job data for the same key.
			JobDataMap jdm=context.getMergedJobDataMap();
			urlString=(String) jdm.get("url");
			user=(String) jdm.get("user");
			pass=(String) jdm.get("password");
			dir=(String) jdm.get("dir");
			file=(String) jdm.get("file");
			execute();
        }
        catch(Exception e)
        {
            System.err.println("UrlJob error: ");
            e.printStackTrace();
        }

	}
	private void execute() throws Exception
	{
		// Without a URL the job returns silently.
		if(urlString==null) return;
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		if(user!=null && pass!=null && connection instanceof HttpURLConnection)
		{
			// The credentials are given to this connection only, not to the rest of the process.
			((HttpURLConnection)connection).setAuthenticator(new HttpAuthenticator(user,pass));
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String line;
		StringBuffer sb = new StringBuffer();
		// readLine drops line endings, so each line is rewritten with CRLF and the output always
		// ends with one.
		try
		{
			while((line=br.readLine())!=null)
			{
				sb.append(line).append("\r\n");
			}
		}
		finally
		{
			br.close();
		}
		// Without both dir and file the page is fetched and discarded.
		if(dir!=null && file!=null)
		{
			// Placeholders such as ${Clients.Dir} are replaced before the path is used.
			dir = StringUtility.parseSystemProperty(dir);
			File directory = new File(dir);
			if(!directory.exists())
			{
				// If the directory cannot be created, the job returns without writing and without
				// an error.
				if(!directory.mkdirs()) return;
			}
			File f = new File(directory,file);
			// An existing file with this name is overwritten.
			FileOutputStream fos = new FileOutputStream(f);
			try
			{
				// Encodes with the platform default charset, the same one used to read the response.
				fos.write(sb.toString().getBytes());
				fos.flush();
			}
			finally
			{
				fos.close();
			}
		}
	}
	
	/**
	 * Get parameters to execute this job without the scheduler.
	 */
	private void getOpt(String []args)
	{
		for(int i=0; i<args.length; i++)
		{
			if("-url".equals(args[i]) && i<args.length-1)
			{
				urlString = args[++i];
			}
			else if("-u".equals(args[i]) && i<args.length-1)
			{
				user = args[++i];
			}
			else if("-p".equals(args[i]) && i<args.length-1)
			{
				pass = args[++i];
			}
			else if("-d".equals(args[i]) && i<args.length-1)
			{
				dir = args[++i];
			}
			else if("-f".equals(args[i]) && i<args.length-1)
			{
				file = args[++i];
			}
		}
	}
	
	/**
	 * Execute this job without the scheduler.
	 */
	public static final void main(String []args) throws Exception
	{
		UrlJob job = new UrlJob();
		job.getOpt(args);
		job.execute();
	}
}
