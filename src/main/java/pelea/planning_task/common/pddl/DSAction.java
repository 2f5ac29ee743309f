/*
 * Read-only view of a grounded action: its name, duration, parameters, condition and effect lists,
 * and a minimum time.
 */
package pelea.planning_task.common.pddl;

import java.util.ArrayList;

public interface DSAction {

	public String getName();

	
	public DSDuration getDuration();

	
	public ArrayList<String> getParametres();

	
	public ArrayList<DSCondition> getConditions();

	
	public ArrayList<DSCondition> getEffects();

	
	public int getMinTime();

}
