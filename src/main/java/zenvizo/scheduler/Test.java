/*
 * Builds a QuartzServerConfig by hand and prints it as XML, so the serialized form can be checked
 * without a running scheduler. It fills the config with three jobs, two simple triggers, one cron
 * trigger, a job listener and four calendars, in that order. JavaXML then converts the config, and
 * the result goes to standard output.
 */
package zenvizo.scheduler;

import java.util.Calendar;

import zenvizo.convert.JavaXML;
import zenvizo.server.deploy.ConfigProperty;

import org.quartz.SimpleTrigger;

/**
 * A class to test the server configuration and ensure that the properties
 * are set.
 *
 * <p>
 * This class allow to create a chronos server configuration by hand to test
 * the production of the xml output.
 * </p>
 */
public class Test
{
	public static void main(String []args) throws Exception
	{
		QuartzServerConfig cfg = new QuartzServerConfig("chronos.log");

		JobEntry []je = new JobEntry[3];
		// job1 has a null group, while job2 and job3 share group1.
		je[0] = new JobEntry("job1",null,"zenvizo.schedule.DumbJob");
		String jl[] = new String[1];
		jl[0] = "DumbJobListener";
		je[0].setJobListener(jl);
		// test 2 with group and data map
		je[1] = new JobEntry("job2","group1","zenvizo.schedule.DumbStatefulJob");
		ConfigProperty []cp = new ConfigProperty[2];
		cp[0] = new ConfigProperty();
		cp[0].setConfigPropertyName("count");
		cp[0].setConfigPropertyType("java.lang.Integer");
		// The value is an Integer to match the type name given just above.
		cp[0].setConfigPropertyValue(new Integer(0));
		cp[1] = new ConfigProperty();
		cp[1].setConfigPropertyName("message");
		cp[1].setConfigPropertyType("java.lang.String");
		cp[1].setConfigPropertyValue("Message number 1");
		je[1].setDataMap(cp);
		// test 3 with group
		je[2] = new JobEntry("job3","group1","zenvizo.schedule.DumbJob");
		cfg.setJob(je);
		SimpleTriggerEntry []ste = new SimpleTriggerEntry[2];
		// The trigger names job1 with a null group, matching how job1 was declared.
		ste[0] = new SimpleTriggerEntry("SimpleTrigger_1",null,"job1",null);
		// It repeats without end every 10*1000 = 10000 and starts after an initial delay of 13000,
		// both in the same units.
		ste[0].setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
		ste[0].setRepeatInterval(10*1000);
		ste[0].setInitialDelay(13*1000);
		ste[1] = new SimpleTriggerEntry("SimpleTrigger_2",null,"job3","group1");
		// There are five repeats every 13000, and the initial delay keeps its default of 0 because
		// it is never set.
		ste[1].setRepeatCount(5);
		ste[1].setRepeatInterval(13*1000);
		cfg.setSimpleTrigger(ste);
		CronTriggerEntry []cte = new CronTriggerEntry[1];
		cte[0]=new CronTriggerEntry("CronTrigger_1",null,"job2","group1","/5 * * ? * *");
		cfg.setCronTrigger(cte);
		String []jli = new String[1];
		jli[0]="zenvizo.schedule.DumbJobListener";
		cfg.setJobListener(jli);
		CalendarEntry []ce = new CalendarEntry[4];
		ce[0] = new CalendarEntry();
		ce[0].setName("Week");
		ce[0].setDescription("Working days of the week");
		ce[0].setType("week");
		String[] excl = new String[2]; // exclude saturday and sunday
		// The day constants are stored as decimal strings, "7" and "1".
		excl[0] = ""+Calendar.SATURDAY;
		excl[1] = ""+Calendar.SUNDAY;
		ce[0].setExcluded(excl);
		ce[1] = new CalendarEntry();
		ce[1].setName("Month");
		ce[1].setDescription("Working days of the month");
		ce[1].setType("month");
		excl = new String[5]; // exclude 5,10,15,20 and 25
		excl[0] = "5";
		excl[1] = "10";
		excl[2] = "15";
		excl[3] = "20";
		excl[4] = "25";
		ce[1].setExcluded(excl);
		ce[2] = new CalendarEntry();
		ce[2].setName("Year");
		ce[2].setDescription("Working days of the year");
		ce[2].setType("annual");
		excl = new String[2]; // exclude 1 Jan and 25 dec
		excl[0] = "1";
		excl[1] = "359";
		ce[2].setExcluded(excl);
		ce[3] = new CalendarEntry();
		ce[3].setName("Vacances");
		ce[3].setDescription("French hollidays");
		ce[3].setType("holliday");
		excl = new String[7]; // exclude holidays
		excl[0] = "121";
		excl[1] = "128";
		excl[2] = "149";
		excl[3] = "160";
		excl[4] = "195";
		excl[5] = "227";
		excl[6] = "315";
		ce[3].setExcluded(excl);
		
		cfg.setCalendar(ce);
		JavaXML java2xml = new JavaXML();
		java2xml.setFormat("allow-java-encodings=false");
		java2xml.setFormat("class-comments=false");
		java2xml.setFormat("indent=4");
		// The second argument is passed as null, and the converted text is printed.
		System.out.println(java2xml.convert(cfg,null));
		
	}
}
