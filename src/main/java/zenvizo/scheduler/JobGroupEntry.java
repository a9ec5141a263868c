package zenvizo.scheduler;

/**
 * JobGroupEntry represent a job group in quartz scheduler.
 * <p>
 * <emph>Check the quartz documentation for more details</emph>
 *
 */
public class JobGroupEntry extends GroupEntry {
	/**
	 * Adds nothing beyond its own serialized form identifier.
	 */
	final static long serialVersionUID = -1367317378416576928L;
}
