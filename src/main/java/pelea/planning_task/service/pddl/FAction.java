package pelea.planning_task.service.pddl;

import java.util.ArrayList;

import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.DSDuration;

/**
 * This class refers to a grounded action and inherits from the class NAction.java.
 * 
 */
public class FAction extends NAction	{
	/**
	 * Constructor of the class FAction.java
	 * @param name: Name of this action.
	 * @param minTime: minimum time that the action takes to be executed.
	 * @param params: Parameterized values of the action.
	 * @param precs: Preconditions to be satisfied to execute the action.
	 * @param effs: Effects of the action.
	 * @param dur: Duration of the action.
	 */
	public FAction(String name, int minTime, String[] params, ArrayList<DSCondition> precs, ArrayList<DSCondition> effs, DSDuration dur) 	{
		// Adds no state of its own. Name, parameters, toString and hashCode all come from NAction,
		// so two FActions with equal text hash alike.
		super(name, minTime, params, precs, effs, dur);
	}

}
