package zenvizo.scheduler;

/**
 * Used to store group trigger entry.
 */
public class TriggerGroupEntry extends GroupEntry
{
	/**
	 * Adds nothing to GroupEntry; the fixed ID keeps the serialized form stable across recompiles.
	 */
	static final long serialVersionUID = 9044234546030344609L;
}
