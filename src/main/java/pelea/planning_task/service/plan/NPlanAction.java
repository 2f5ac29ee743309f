package pelea.planning_task.service.plan;

import pelea.planning_task.common.plan.DSPlanAction;

/**
 * An action's identity for equals is its name, cached when it is constructed.
 */
public class NPlanAction implements DSPlanAction {

	private String name;
	private Double startTime;
	private Double dur;
	private Integer index;
	private Integer indexGroundingAct;

	/**
	 * Ongoing type of the action; taken from currentOngoing when the action is
	 * running at the current instant-time, otherwise 0.
	 */
	protected int typeOngoing = 0;

	/**
	 * if the duration of an action is ongoing at the current instant-time, then
	 * the value is equal to the duration that remains
	 */
	protected double remaing_dur = 0;

	protected String string = null;
	protected int hashCode = 0;

	public NPlanAction(String pddl_NameAction, double start, double duration, Integer index,
			Integer indexGroundingAct, int currentInstantTime, int currentOngoing) {
		this.name = pddl_NameAction;
		this.startTime = start;
		this.dur = duration;
		this.index = index;
		this.indexGroundingAct = indexGroundingAct;
		// The action counts as ongoing only when the instant lies strictly inside its span. With
		// start 5, duration 4 and instant 7, 2 units remain. A start of exactly 7 is not ongoing.
		if (startTime < currentInstantTime && currentInstantTime < startTime + duration) {
			this.remaing_dur = (startTime + duration) - currentInstantTime;
			this.typeOngoing = currentOngoing;
		}

		// toString runs in the constructor and caches the name, so equals compares names only.
		this.string = toString();
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public double getStartTime() {
		return this.startTime;
	}

	@Override
	public double getDuration() {
		return this.dur;
	}

	@Override
	public double getEndTime() {
		return this.startTime + this.dur;
	}

	@Override
	public double getIndex() {
		// Throws NullPointerException if index is null.
		return this.index.intValue();
	}

	@Override
	public Integer getIndexGroundingAction() {
		return this.indexGroundingAct;
	}
 
	@Override
	public int getTypeOngoing() {
		return typeOngoing;
	}
 
	@Override
	public double getRemaingDuration() {
		return remaing_dur;
	} 

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DSPlanAction) {
			if (obj.toString().equals(this.string))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.string.hashCode();
	}

	@Override
	public String toString() {
		if (string != null)
			return string;
		else
			return this.string = this.name;
	}
}
