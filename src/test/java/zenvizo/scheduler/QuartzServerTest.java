/*
 * Starts QuartzServer on XML configurations and inspects the live Quartz scheduler: registered
 * listeners, calendars, trigger next fire times and a stateful job's data map. read() parses a
 * file with XMLJava into a new QuartzServerConfig. Each test stops the server in finally so the
 * scheduler threads end.
 */
package zenvizo.scheduler;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.quartz.JobDataMap;
import org.quartz.Scheduler;
import org.quartz.Trigger;

import zenvizo.convert.XMLJava;
import zenvizo.util.FileContent;

public class QuartzServerTest {

	static QuartzServerConfig read(String path) throws Exception {
		return (QuartzServerConfig) new XMLJava().convert(FileContent.getContent(path), new QuartzServerConfig());
	}

	@Test
	public void exampleRunsAndStatefulJobCountsUp() throws Exception {
		QuartzServer qs = new QuartzServer(read("src/main/resources/conf/scheduler.xml"));
		try {
			Scheduler s = qs.getScheduler();
			assertNotNull(s.getJobListener("DumbJobListener"));
			for (String t : new String[] { "every10s", "every7s", "nightly" }) {
				assertNotNull(t, s.getTrigger(t, "demo").getNextFireTime());
			}
			JobDataMap jdm = s.getJobDetail("counter", "demo").getJobDataMap();
			// Before any run the data map holds the initial values from scheduler.xml.
			assertEquals(Boolean.FALSE, jdm.get("isExecuting"));
			assertEquals("Message number 0", jdm.get("message"));
			long end = System.currentTimeMillis() + 25000;
			// Polls every 200 ms for up to 25 seconds, then requires exactly 2, so count must not
			// have passed 2 by the last check.
			while (s.getJobDetail("counter", "demo").getJobDataMap().getInt("count") < 2
					&& System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertEquals(2, s.getJobDetail("counter", "demo").getJobDataMap().getInt("count"));
		} finally {
			qs.stopServer();
		}
	}

	@Test
	public void calendarTriggersLoadAndUnknownJobIsRejected() throws Exception {
		QuartzServer qs = new QuartzServer(read("src/test/resources/conf/calendars.xml"));
		try {
			Scheduler s = qs.getScheduler();
			for (String c : new String[] { "Week", "Month", "Year" }) {
				assertNotNull(c, s.getCalendar(c));
			}
			for (String n : new String[] { "m", "w", "d" }) {
				Trigger t = s.getTrigger(n, "g");
				assertEquals("DEFAULT.gc", t.getFullJobName());
				assertNotNull(n, t.getNextFireTime());
			}
			// Trigger "unknown" is not scheduled while trigger s in the same file is.
			assertNull(s.getTrigger("unknown", "DEFAULT"));
			assertNotNull(s.getTrigger("s", "DEFAULT"));
		} finally {
			qs.stopServer();
		}
	}

	@Test
	public void relativeConfigIsFoundUnderBaseConf() throws Exception {
		System.setProperty("zenvizo.base", new File("src/test/resources").getAbsolutePath());
		QuartzServer qs = new QuartzServer();
		// A bare file name; calendars.xml is in src/test/resources/conf, so it is found under
		// zenvizo.base's conf folder.
		qs.setConfig("calendars.xml");
		// Unlike the constructor with a config, the no-argument server needs run() to load the
		// file and start the scheduler.
		qs.run();
		try {
			assertTrue(qs.getScheduler().isStarted());
			assertNotNull(qs.getScheduler().getTrigger("d", "g"));
		} finally {
			qs.stopServer();
			System.clearProperty("zenvizo.base");
		}
	}
}
