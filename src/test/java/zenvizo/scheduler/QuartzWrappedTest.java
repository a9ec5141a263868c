/*
 * Checks QuartzWrapped.start: null after it starts the scheduler from the configuration path in
 * args, -1 without arguments.
 */
package zenvizo.scheduler;

import static org.junit.Assert.*;

import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;

public class QuartzWrappedTest {

	@Test
	public void startBuildsTheConfiguredServerAndItsJobFires() throws Exception {
		String[] args = { "src/main/resources/conf/scheduler.xml" };
		assertNull(new QuartzWrapped(args).start(args));
		// The scheduler is looked up by name in Quartz's repository, since start returns no handle
		// to it.
		Scheduler s = SchedulerRepository.getInstance().lookup("ZenvizoQuartzScheduler");
		assertNotNull(s);
		try {
			long end = System.currentTimeMillis() + 15000;
			while (s.getJobDetail("counter", "demo").getJobDataMap().getInt("count") < 1
					&& System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertTrue(s.getJobDetail("counter", "demo").getJobDataMap().getInt("count") >= 1);
		} finally {
			// false means shutdown does not wait for running jobs.
			s.shutdown(false);
		}
	}

	@Test
	public void startWithoutConfigurationReturnsMinusOne() {
		assertEquals(Integer.valueOf(-1), new QuartzWrapped(new String[0]).start(new String[0]));
	}
}
