/*
 * Deletes the files under a directory whose last modification is older than a given age in
 * milliseconds, descending into subfolders only when recursive is set. Quartz supplies the
 * settings through the job data map, and main supplies them through command-line options. The
 * private execute then collects matching files with listFiles and deletes them in a second pass,
 * and folders themselves are never removed.
 */
package zenvizo.scheduler;

import java.io.File;
import java.util.ArrayList;

import zenvizo.util.StringUtility;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CleanupJob implements Job {

	String directory;
	boolean recursive;
	long older;
	
	public void setDirectory(String d) {
		directory = d;
	}

	public void setRecursive(boolean b) {
		recursive = b;
	}

	public void setOlder(long t) {
		older = t;
	}

	private void getOpts(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if ("-d".equals(args[i]) && i < args.length - 1) {
				setDirectory(args[++i]);
			} else if ("-r".equals(args[i])) {
				setRecursive(true);
			} else if ("-t".equals(args[i]) && i < args.length - 1) {
				// A value that is not a long throws NumberFormatException out of main.
				setOlder(Long.parseLong(args[++i]));
			} else if ("-?".equals(args[i])) {
				System.err.println("syntax: CleanupJob -d directory [-r recursive][-t olderThan]");
			}
		}
	}

	/**
	 * If reading recursive or olderThan throws, the field keeps its current value, which is false
	 * or 0 on a new instance.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			JobDataMap jdm = context.getMergedJobDataMap();
			directory = (String)jdm.get("directory");
                        try {
			    recursive = jdm.getBoolean("recursive");
                        } catch(Exception e) {}
                        try {
			    older = jdm.getLong("olderThan");
                        } catch(Exception e) {}
			execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void execute() throws Exception {
		// Cutoff example: older 86400000 at time T removes files last modified before T minus one
		// day. An age of 0 makes the job do nothing.
		long maxTime = System.currentTimeMillis() - this.older;
		if (this.directory == null || this.older == 0) {
			return;
		}
		this.directory = StringUtility.parseSystemProperty(this.directory);
		File dir = new File(this.directory);
		if (!(dir.exists() && dir.isDirectory())) {
			return;
		}
		ArrayList l = new ArrayList();
		listFiles(l, dir, this.recursive, maxTime);
		for (int i = 0; i < l.size(); i++) {
			File fp = (File) l.get(i);
			// The result of delete is ignored, so a file that cannot be removed is skipped
			// silently.
			fp.delete();
		}
	}

	private void listFiles(
		ArrayList l,
		File dir,
		boolean recursive,
		long maxTime) {
		File[] f = dir.listFiles();
		// A folder that cannot be listed gives null and is passed over.
		for (int i = 0; f != null && i < f.length; i++) {
			if (".".equals(f[i].getName()) || "..".equals(f[i].getName())) {
				continue;
			}
			if (f[i].isFile() && f[i].lastModified() < maxTime) {
				l.add(f[i]);
			} else if (f[i].isDirectory() && recursive) {
				listFiles(l, f[i], recursive, maxTime);
			}
		}
	}

	public static final void main(String[] args) throws Exception {
		CleanupJob job = new CleanupJob();
		job.getOpts(args);
		job.execute();
	}

}
