/*
 * A partial state at a time instant: its fluents, also split into own and other fluents, the plan
 * actions that act as its operator, and whether it holds fictitious elements.
 */
package pelea.planning_task.common.pddl.partial_state;

import java.util.ArrayList;
import java.util.List;

import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.plan.DSPlanAction;

public interface PS {
	public int getState();
	
	public double getTimeInstant();
	public List<DSCondition> getFluents();
	public List<DSCondition> getOwnFluents();
	public List<DSCondition> getOtherFluents();
	public ArrayList<DSPlanAction> getOperator();
	
	public boolean containsFictitious();

}
