package zenvizo.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A structured log record: one line "time level event name=value ...", then the error and its
 * stack trace when one is set. fill starts a new record.
 */
public class LogRecord {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	StringBuffer line = new StringBuffer();
	Throwable error;

	/**
	 * Start a record with the time, level and event.
	 *
	 * @return true when the record was started
	 */
	public boolean fill(String level, String event) {
		line = new StringBuffer(sdf.format(new Date()));
		line.append(' ').append(level).append(' ').append(event);
		error = null;
		return true;
	}

	public void addField(String name, String value) {
		line.append(' ').append(name).append('=').append(value);
	}

	public void setError(Throwable t) {
		error = t;
	}

	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println(line);
		if (error != null) {
			error.printStackTrace(pw);
		}
		pw.flush();
		return sw.toString();
	}
}
