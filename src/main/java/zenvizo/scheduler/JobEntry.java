package zenvizo.scheduler;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import zenvizo.server.deploy.ConfigProperty;

import org.quartz.JobDetail;

/**
 * JobEntry represents a quartz job detail.
 *
 */
public class JobEntry implements Serializable {
	final static long serialVersionUID = -1628614278339420596L;

	String description;
	String name;
	String group;
	String jobClass;
	String[] jobListener;
	boolean volatility;
	boolean recover;
	ConfigProperty[] dataMap;
	/**
	 * New entries are enabled unless set otherwise.
	 */
	boolean autoEnable=true;

	public JobEntry() {
		super();
	}

	public JobEntry(String n, String g, String cl) {
		name=n;
		group=g;
		jobClass=cl;
	}

	public void setDescription(String s) {
		description=s;
	}
	public String getDescription() {
		return description;
	}

	public void setName(String s) {
		name=s;
	}
	public String getName() {
		return name;
	}

	public void setGroup(String s) {
		group=s;
	}
	public String getGroup() {
		return group;
	}

	public void setJobClass(String s) {
		jobClass=s;
	}
	public String getJobClass() {
		return jobClass;
	}

	public void setJobListener(String[] s) {
		jobListener=s;
	}
	public String[] getJobListener() {
		return jobListener;
	}

	public void setVolatility(boolean b) {
		volatility=b;
	}
	public boolean getVolatility() {
		return volatility;
	}

	public void setRecover(boolean b) {
		recover=b;
	}
	public boolean getRecover() {
		return recover;
	}

	public void setDataMap(ConfigProperty[] dm) {
		dataMap=dm;
	}
	public ConfigProperty[] getDataMap() {
		return dataMap;
	}

	public void setAutoEnable(boolean b) {
		autoEnable=b;
	}
	public boolean getAutoEnable() {
		return autoEnable;
	}

	/**
	 * Compares field by field against a quartz JobDetail, where a null field matches only null.
	 * Listener names are matched regardless of order once the lengths agree. Duplicates count per
	 * local name, so ["a","a"] against ["a","b"] gives x=2 and passes. Another JobEntry is
	 * compared on the same fields, its listener names in order.
	 */
	@Override
	public boolean equals(Object o) {
		if (o==null) return false;
		if (o instanceof JobDetail) {
			if ((description==null && ((JobDetail)o).getDescription()!=null)
				|| (description!=null && !description.equals(((JobDetail)o).getDescription())))
				return false;
			if ((name==null && ((JobDetail)o).getName()!=null)
			    || (name!=null && !name.equals(((JobDetail)o).getName())))
				return false;
			if ((group==null && ((JobDetail)o).getGroup()!=null)
			    || (group!=null && !group.equals(((JobDetail)o).getGroup())))
				return false;
			if ((jobClass==null && ((JobDetail)o).getJobClass()!=null)
			    || (jobClass!=null && !jobClass.equals(((JobDetail)o).getJobClass().getName())))
				return false;
			if (volatility!=((JobDetail)o).isVolatile())
				return false;
			if (recover!=((JobDetail)o).requestsRecovery())
				return false;
			if ((jobListener==null && ((JobDetail)o).getJobListenerNames().length!=0)
			    || (jobListener!=null && ((JobDetail)o).getJobListenerNames()==null))
				return false;
			if (jobListener!=null) {
				if (jobListener.length!=((JobDetail)o).getJobListenerNames().length)
					return false;
				int x=0;
				for (int i=0; i<jobListener.length; i++) {
					for (int j=0; j<((JobDetail)o).getJobListenerNames().length; j++)
						if (jobListener[i].equals(((JobDetail)o).getJobListenerNames()[j])) {
							x++;
							break;
						}
				}
				if (x!=jobListener.length)
					return false;
			}
		} else if (o instanceof JobEntry) {
			JobEntry e=(JobEntry)o;
			if (!Objects.equals(description,e.description) || !Objects.equals(name,e.name)
			    || !Objects.equals(group,e.group) || !Objects.equals(jobClass,e.jobClass)
			    || volatility!=e.volatility || recover!=e.recover || !Arrays.equals(jobListener,e.jobListener))
				return false;
		} else
			return false;

		// Reached by a JobEntry or a JobDetail that passed every check. The data map and
		// autoEnable are never compared.
		return true;
	}
}
