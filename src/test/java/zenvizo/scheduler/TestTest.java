/*
 * Runs zenvizo.scheduler.Test.main, which prints a configuration as XML, reads the captured output
 * back with XMLJava and checks the fields that result. It checks jobs with data maps and
 * listeners, a simple and a cron trigger, the calendars and the job listener list, so printing and
 * parsing must agree on each of them.
 */
package zenvizo.scheduler;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import zenvizo.convert.XMLJava;

public class TestTest {

	@Test
	public void printedXmlReadsBackTheSameConfiguration() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			zenvizo.scheduler.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The target is null, so XMLJava builds the object itself.
		QuartzServerConfig cfg = (QuartzServerConfig) new XMLJava().convert(buf.toByteArray(), null);
		assertEquals("chronos.log", cfg.getLogFile());
		assertEquals(3, cfg.getJob().length);
		JobEntry j = cfg.getJob("job2", "group1");
		assertEquals("zenvizo.schedule.DumbStatefulJob", j.getJobClass());
		// The first data map value reads back as an Integer, not as the string "0".
		assertEquals(Integer.valueOf(0), j.getDataMap()[0].getConfigPropertyValue());
		assertEquals("Message number 1", j.getDataMap()[1].getConfigPropertyValue());
		assertArrayEquals(new String[] { "DumbJobListener" }, cfg.getJob()[0].getJobListener());
		// The first job has no group in the printed XML, and it reads back as null instead of
		// DEFAULT.
		assertNull(cfg.getJob()[0].getGroup());
		SimpleTriggerEntry st = cfg.getSimpleTrigger()[0];
		assertEquals(-1, st.getRepeatCount());
		assertEquals(10000L, st.getRepeatInterval());
		assertEquals(13000L, st.getInitialDelay());
		assertEquals("/5 * * ? * *", cfg.getCronTrigger()[0].getCronExpression());
		assertEquals(4, cfg.getCalendar().length);
		CalendarEntry month = new CalendarEntry("Month", "month", new String[] { "5", "10", "15", "20", "25" });
		month.setDescription("Working days of the month");
		// CalendarEntry equality is used, so name, type, days and description must all match.
		assertEquals(month, cfg.getCalendar()[1]);
		assertArrayEquals(new String[] { "zenvizo.schedule.DumbJobListener" }, cfg.getJobListener());
	}
}
