/*
 * Starts a QuartzServer on the RAM job store from configs built here, each job a GCJob with a
 * trigger repeating every 1000 ms. It checks through the written log and the exposed scheduler how
 * reconfigure and reconfigure_old replace jobs and triggers.
 */
package zenvizo.scheduler;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.Trigger;

public class EmbeddedServerTest {

	static JobEntry job(String name, String group) {
		return new JobEntry(name, group, GCJob.class.getName());
	}

	static SimpleTriggerEntry trigger(String name, String group, String job) {
		SimpleTriggerEntry t = new SimpleTriggerEntry(name, group, job, group);
		t.setRepeatCount(-1);
		t.setRepeatInterval(1000);
		return t;
	}

	static QuartzServerConfig config(JobEntry[] jobs, SimpleTriggerEntry... triggers) {
		QuartzServerConfig cfg = new QuartzServerConfig();
		cfg.setConfigProperty(JdbcStoreTest.configProperty("jobStore", "ram"));
		cfg.setJob(jobs);
		cfg.setSimpleTrigger(triggers);
		return cfg;
	}

	@Test
	public void standbyRecordsThenReconfigureRunsTheNewJobs() throws Exception {
		StringWriter sw = new StringWriter();
		QuartzServer qs = new QuartzServer(config(new JobEntry[] { job("a", "g") }, trigger("ta", "g", "a")), new PrintWriter(sw));
		try {
			// The 1.5 s wait spans more than one interval, yet the log must show the trigger made
			// ready and the server started with nothing fired.
			Thread.sleep(1500);
			String log = sw.toString();
			assertTrue(log, log.contains(" start scheduler.ready trigger=SimpleTrigger g.ta on job g.a"));
			assertTrue(log, log.contains(" start QuartzServer.start"));
			assertFalse(log, log.contains("scheduler.fired"));
			// reconfigure swaps job a for job b; within 1.5 s b must fire, and a must be gone from
			// the scheduler.
			qs.reconfigure(config(new JobEntry[] { job("b", "g") }, trigger("tb", "g", "b")));
			Thread.sleep(1500);
			log = sw.toString();
			assertTrue(log, log.contains(" info scheduler.fired next="));
			assertTrue(log, log.contains("job-executed=g.b fired by g.tb."));
			assertFalse(log, log.contains("g.a fired"));
			assertNull(qs.getScheduler().getJobDetail("a", "g"));
		} finally {
			qs.stopServer();
		}
		// Checked after stopServer, outside the try, so stopping is seen to shut the scheduler
		// down.
		assertTrue(qs.getScheduler().isShutdown());
	}

	@Test
	public void reconfigureOldKeepsUnchangedTriggersAndServerObjectIds() throws Exception {
		// zenvizo.base is set for this test only and cleared in finally.
		System.setProperty("zenvizo.base", "stubs");
		String id = "0a1b2c3d4e5f60718293";
		QuartzServer qs = new QuartzServer(config(new JobEntry[] { job("a", "g"), job("b", "g"), job(id, "ejb/Orders") },
				trigger("ta", "g", "a"), trigger("tb", "g", "b"), trigger(id, "ejb/Orders", id)));
		try {
			Scheduler s = qs.getScheduler();
			Trigger ta = s.getTrigger("ta", "g");
			// ta keeps its start time, so it was not rescheduled; b and tb are removed. The
			// trigger in group ejb/Orders stays although the new config lacks it.
			qs.reconfigure_old(config(new JobEntry[] { job("a", "g") }, trigger("ta", "g", "a")));
			assertEquals(ta.getStartTime(), s.getTrigger("ta", "g").getStartTime());
			assertNull(s.getTrigger("tb", "g"));
			assertNull(s.getJobDetail("b", "g"));
			assertNotNull(s.getTrigger(id, "ejb/Orders"));
		} finally {
			qs.stopServer();
			System.clearProperty("zenvizo.base");
		}
	}
}
