/*
 * Tests QuartzServerConfig's editing API: each change method takes a name, an operation (ADD, MOD,
 * DEL) and an entry, and returns a status code. Renames and deletes of groups, jobs, calendars and
 * listeners must carry through to the jobs and triggers that refer to them. The shared fixture
 * builds one job with two listeners and three triggers of different kinds. The last tests check
 * entry equality, validation codes and error strings.
 */
package zenvizo.scheduler;

import static org.junit.Assert.*;
import static zenvizo.scheduler.QuartzServerConfig.*;

import org.junit.Test;

public class QuartzServerConfigTest {

	/**
	 * Builds group "jobs", job a with listeners L1 and L2, simple trigger s using calendar Week
	 * and listener T1, and cron trigger c and daily trigger d on the same job. Each step is
	 * asserted to return OK.
	 */
	static QuartzServerConfig config() {
		QuartzServerConfig cfg = new QuartzServerConfig();
		JobGroupEntry jg = new JobGroupEntry();
		jg.setName("jobs");
		assertEquals(OK, cfg.changeJobGroup("jobs", ADD, jg));
		JobEntry je = new JobEntry("a", "jobs", GCJob.class.getName());
		je.setJobListener(new String[] { "L1", "L2" });
		assertEquals(OK, cfg.changeJob("a", ADD, je));
		// Adding the same name again returns ALREADY_EXISTS and leaves the first entry.
		assertEquals(ALREADY_EXISTS, cfg.changeJob("a", ADD, je));
		SimpleTriggerEntry st = new SimpleTriggerEntry("s", "DEFAULT", "a", "jobs");
		st.setCalendar("Week");
		st.setTriggerListener(new String[] { "T1" });
		assertEquals(OK, cfg.changeTrigger("s", ADD, st));
		assertEquals(OK, cfg.changeTrigger("c", ADD, new CronTriggerEntry("c", "DEFAULT", "a", "jobs", "0 0 * * * ?")));
		assertEquals(OK, cfg.changeTrigger("d", ADD, new DailyTriggerEntry("d", "DEFAULT", "a", "jobs")));
		assertEquals(OK, cfg.changeCalendar("Week", ADD, new CalendarEntry("Week", "week", new String[] { "1" })));
		assertEquals(OK, cfg.changeJobListener("L1", ADD, "L1"));
		assertEquals(OK, cfg.changeJobListener("L2", ADD, "L2"));
		assertEquals(OK, cfg.changeTriggerListener("T1", ADD, "T1"));
		return cfg;
	}

	@Test
	public void renamesAreCarriedIntoJobsAndTriggers() {
		QuartzServerConfig cfg = config();
		JobGroupEntry jg = new JobGroupEntry();
		jg.setName("batch");
		// MOD with an entry of another name is a rename. Job a and trigger d must then name group
		// batch.
		assertEquals(OK, cfg.changeJobGroup("jobs", MOD, jg));
		assertEquals("batch", cfg.getJob("a", "batch").getGroup());
		assertEquals("batch", cfg.getTrigger("d", "DEFAULT").getJobGroup());
		assertEquals(OK, cfg.changeJob("a", MOD, new JobEntry("b", "batch", GCJob.class.getName())));
		assertEquals("b", cfg.getTrigger("s", "DEFAULT").getJobName());
		// Entries read "group.name" in the order added, and the expected result lists s and c but
		// not daily trigger d.
		assertArrayEquals(new String[] { "DEFAULT.s", "DEFAULT.c" }, cfg.readJobTriggers("b", "batch"));
		// The new calendar entry has no days, and the rename is still accepted.
		assertEquals(OK, cfg.changeCalendar("Week", MOD, new CalendarEntry("Weekdays", "week", null)));
		assertEquals("Weekdays", cfg.getTrigger("s", "DEFAULT").getCalendar());
		assertEquals(OK, cfg.changeTriggerListener("T1", MOD, "T2"));
		assertArrayEquals(new String[] { "T2" }, cfg.getTrigger("s", "DEFAULT").getTriggerListener());
		TriggerGroupEntry tg = new TriggerGroupEntry();
		tg.setName("nightly");
		// The DEFAULT group of triggers and of jobs can be neither renamed nor deleted.
		assertEquals(FORBIDEN, cfg.changeTriggerGroup("DEFAULT", MOD, tg));
		assertEquals(FORBIDEN, cfg.changeJobGroup("DEFAULT", DEL, null));
		assertEquals(NOT_EXISTS, cfg.changeJobGroup("none", DEL, null));
	}

	@Test
	public void deletesAreCarriedIntoJobsAndTriggers() {
		QuartzServerConfig cfg = config();
		assertEquals(OK, cfg.changeJobListener("L1", DEL, null));
		// Deleting a listener removes its name from each job's listener array.
		assertArrayEquals(new String[] { "L2" }, cfg.getJob("a", "jobs").getJobListener());
		assertEquals(OK, cfg.changeJobListener("L2", DEL, null));
		// Once the last listener goes, the array is null, not empty.
		assertNull(cfg.getJob("a", "jobs").getJobListener());
		assertEquals(OK, cfg.changeCalendar("Week", DEL, null));
		assertNull(cfg.getTrigger("s", "DEFAULT").getCalendar());
		assertEquals(OK, cfg.changeTriggerListener("T1", DEL, null));
		assertNull(cfg.getTriggerListener());
		assertNull(cfg.getTrigger("s", "DEFAULT").getTriggerListener());
		// Deleting a group does not delete its job; job a moves to DEFAULT.
		assertEquals(OK, cfg.changeJobGroup("jobs", DEL, null));
		assertNotNull(cfg.getJob("a", "DEFAULT"));
		// Deleting the job also removes all three triggers on it, so each trigger list becomes
		// null.
		assertEquals(OK, cfg.changeJob("a", DEL, new JobEntry("a", "DEFAULT", null)));
		assertNull(cfg.getSimpleTrigger());
		assertNull(cfg.getCronTrigger());
		assertNull(cfg.getDailyTrigger());
		assertEquals(NOT_EXISTS, cfg.changeJob("a", DEL, new JobEntry("a", "DEFAULT", null)));
	}

	@Test
	public void jobEntriesCompareTheirNamesAndGroups() {
		JobEntry a = new JobEntry("a", "jobs", GCJob.class.getName());
		// Equality goes by name and group: the same pair is equal, and a different name or group
		// is not.
		assertEquals(a, new JobEntry("a", "jobs", GCJob.class.getName()));
		assertNotEquals(a, new JobEntry("b", "jobs", GCJob.class.getName()));
		assertNotEquals(a, new JobEntry("a", "batch", GCJob.class.getName()));
	}

	@Test
	public void checksAndErrorStrings() {
		QuartzServerConfig cfg = new QuartzServerConfig();
		assertEquals(NO_TYPE, cfg.checkCalendar(new CalendarEntry()));
		assertEquals(UNSUP_TYPE, cfg.checkCalendar(new CalendarEntry("h", "holliday", null)));
		JobEntry je = new JobEntry("j", null, "");
		// Besides returning NO_CLASS, checkJob fills a null group with DEFAULT, as the next
		// assertion shows.
		assertEquals(NO_CLASS, cfg.checkJob(je));
		assertEquals("DEFAULT", je.getGroup());
		assertEquals(NO_JOB, cfg.checkTrigger(new SimpleTriggerEntry("t", null, null, null)));
		assertEquals("Operation not allowed", cfg.errorString(FORBIDEN));
		// OK maps to an empty message.
		assertEquals("", cfg.errorString(OK));
	}
}
