/*
 * Zips the contents of one directory into an archive in a target directory, either as a Quartz job
 * or from the command line. Under Quartz, execute(context) copies settings from the merged job
 * data map into the instance fields and then calls the private execute(). From the command line,
 * main fills the same fields through getOpts before calling that method. The private execute()
 * checks the source and zip directories, creates the zip directory if needed, names the archive,
 * picks the files by age, zips them and can then delete them. It overwrites directory, zipDir and
 * zipFile with their resolved values.
 */
package zenvizo.scheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zenvizo.util.FileUtility;
import zenvizo.util.StringUtility;
import zenvizo.util.ZipUtility;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ZipJob implements Job {

	/**
	 * Formats the current time as a 14-digit year-to-second stamp, which replaces %d in the
	 * archive name.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	String directory;
	String zipDir;
	String zipFile;
	/**
	 * Age threshold in milliseconds, where 0 turns off the age filter.
	 */
	long older;
	boolean delete;
	boolean verbose;

	public void setDirectory(String d) {
		directory = d;
	}

	public void setZipDir(String d) {
		zipDir = d;
	}

	public void setZipFile(String f) {
		zipFile = f;
	}

	public void setOlder(long t) {
		older = t;
	}

	public void setDelete(boolean b) {
		delete = b;
	}

    public void setVerbose(boolean b) {
        verbose = b;
    }

	/**
	 * A value flag takes the next argument only if one remains, so a trailing -d with no value is
	 * ignored. A non-numeric -t value makes Long.parseLong throw out of main, and unknown
	 * arguments are skipped.
	 */
	private void getOpts(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if ("-d".equals(args[i]) && i < (args.length - 1)) {
				setDirectory(args[++i]);
			} else if ("-z".equals(args[i]) && i < (args.length - 1)) {
				setZipDir(args[++i]);
			} else if ("-f".equals(args[i]) && i < (args.length - 1)) {
				setZipFile(args[++i]);
			} else if ("-t".equals(args[i]) && i < (args.length - 1)) {
				setOlder(Long.parseLong(args[++i]));
			} else if ("-D".equals(args[i])) {
				setDelete(true);
            } else if ("-v".equals(args[i])) {
                setVerbose(true);
			} else if ("-?".equals(args[i])) {
				System.err
						.println("syntax: ZipJob -d directory -z zipDir [-f zipFile (%d for date)][-t olderThan][-D (delete)]");
			}
		}
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			// Each key is read in its own try block, so a read that throws leaves only that field
			// at its previous value and the other settings still load.
			JobDataMap jdm = context.getMergedJobDataMap();
            try {
                verbose = jdm.getBoolean("verbose");
            } catch (Exception e) {}
			try {
				directory = (String) jdm.get("directory");
			} catch (Exception e) {}
			try {
				zipDir = (String) jdm.get("zipDir");
			} catch (Exception e) {}
			try {
				zipFile = (String) jdm.get("zipFile");
			} catch (Exception e) {}
			try {
				older = jdm.getLong("olderThan");
			} catch (Exception e) {}
			try {
				delete = jdm.getBoolean("delete");
			} catch (Exception e) {}
            if (verbose) {
                System.err.println("ZipJob:");
                System.err.println("\tdirectory=" + directory);
                System.err.println("\tzipDir=" + zipDir);
                System.err.println("\tzipFile=" + zipFile);
                System.err.println("\tolderThan=" + older);
                System.err.println("\tdelete=" + delete);
            }
            execute();
		} catch (Exception e) {
            System.err.println("ZipJob error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void execute() throws Exception {
		if (directory == null) {
			if (verbose) {
				System.err.println("ZipJob: invalid directory");
			}
			return;
		}
		directory = StringUtility.parseSystemProperty(directory);
        if (verbose) {
            System.err.println("ZipJob: directory='" + directory + "'");
        }
		File dir = new File(directory);
		if (dir.exists() && dir.isDirectory()) {
			if (zipDir == null) {
                if (verbose) {
                    System.err.println("ZipJob: invalid zip directory");
                }
				return;
			} else {
				zipDir = StringUtility.parseSystemProperty(zipDir);
				if (verbose) {
					System.err.println("ZipJob: zipDir='" + zipDir + "'");
				}
				File destDir = new File(zipDir);
				if (!destDir.exists()) {
					if (!destDir.mkdirs()) {
						if (verbose) {
							System.err
									.println("ZipJob: can't create zipDir '"
											+ destDir.getAbsolutePath() + "'");
						}
						return;
					}
				} else if (!destDir.isDirectory()) {
                    if (verbose) {
                        System.err.println("ZipJob: invalid zipDir '"
                                + destDir.getAbsolutePath() + "'");
                    }
					return;
				}
				if (zipFile == null) {
					// Without a configured name, the archive takes the source directory's name, so
					// /data/logs gives logs.zip.
					zipFile = dir.getName() + ".zip";
				} else {
					zipFile = StringUtility.parseSystemProperty(zipFile);
					// "%d" in the file name is replaced by the current timestamp
					int pos = zipFile.indexOf("%d");
					// Only the first %d is replaced, and any later ones stay literal.
					if (pos != -1) {
						String d = sdf.format(new Date());
						zipFile = zipFile.substring(0, pos)
								+ d + zipFile.substring(pos + 2);
					}
				}

				File zip = new File(destDir, zipFile);
				ArrayList fileList = FileUtility.GetFileListFromDir(dir, false);

				ArrayList l = new ArrayList();

				if (older != 0) {
					// With older set to 86400000, only regular files last modified more than a day
					// before now are kept.
					long maxTime = System.currentTimeMillis() - older;
					for (int i = 0; i < fileList.size(); i++) {
						if (((File) fileList.get(i)).isFile()
								&& ((File) fileList.get(i)).lastModified() < maxTime) {
							l.add(fileList.get(i));
						}
					}
				} else {
					// Without an age limit, the whole listing goes to the zip unfiltered.
					l = fileList;
				}

				ZipUtility.Zip(l, dir.getParent(), zip.getAbsolutePath(), 9,
						verbose);

				// Deletion runs only after Zip returns normally and removes exactly the list that
				// was zipped.
				if (delete) {
					FileUtility.removeFiles(l, verbose);
				}
			}
		} else {
            if (verbose) {
                System.err.println("ZipJob: invalid dir '"
                        + dir.getAbsolutePath() + "'");
            }
		}
	}

	/**
	 * Runs synchronously with the parsed flags, and any exception ends the process.
	 */
	public static final void main(String[] args) throws Exception {
		ZipJob job = new ZipJob();
		job.getOpts(args);
		job.execute();
	}

}
