/*
 * Sends a scheduler configuration through JavaXML and back through XMLJava, and checks that a cron
 * trigger's start time, time zone and typed data-map value come back equal.
 */
package zenvizo.convert;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import zenvizo.scheduler.CronTriggerEntry;
import zenvizo.scheduler.QuartzServerConfig;
import zenvizo.server.deploy.ConfigProperty;

public class XMLJavaTest {

	@Test
	public void datesTimeZonesAndTypedValuesSurviveARoundTrip() throws Exception {
		QuartzServerConfig cfg = new QuartzServerConfig();
		CronTriggerEntry ct = new CronTriggerEntry("c", "g", "j", "g", "0 0 12 * * ?");
		ct.setStartTime(new Date(1800000000000L));
		ct.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		ConfigProperty cp = new ConfigProperty();
		cp.setConfigPropertyName("olderThan");
		cp.setConfigPropertyType("java.lang.Long");
		// With java.lang.Long as the type, the text value is turned into a Long at once.
		cp.setConfigPropertyValue("86400000");
		ct.setDataMap(new ConfigProperty[] { cp });
		cfg.setCronTrigger(new CronTriggerEntry[] { ct });
		String xml = new JavaXML().convert(cfg, "config");
		// A null root makes XMLJava create the instance from the class attribute that JavaXML put
		// on the root element.
		QuartzServerConfig back = (QuartzServerConfig) new XMLJava().convert(xml.getBytes("UTF-8"), null);
		CronTriggerEntry b = back.getCronTrigger()[0];
		assertEquals(ct.getStartTime(), b.getStartTime());
		assertEquals("Europe/Paris", b.getTimeZone().getID());
		// XMLJava hands the value back as text, since the value property is typed Object, and
		// ConfigProperty's setters turn it into a Long again from configPropertyType.
		assertEquals(Long.valueOf(86400000L), ConfigProperty.getValue("olderThan", b.getDataMap()));
		assertNull(ConfigProperty.getValue("other", b.getDataMap()));
		assertEquals(1, back.getJobGroup().length);
	}
}
