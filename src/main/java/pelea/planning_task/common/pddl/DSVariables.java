/*
 * A grounded state variable backed by a GroundedVar: its parameters, value types, initial true
 * value, initial false values and reachable values, plus a changeable producer count and a
 * fictitious flag.
 */
package pelea.planning_task.common.pddl;

import java.util.ArrayList;

import org.agreement_technologies.common.map_grounding.GroundedVar;

public interface DSVariables {

	public String getName();	
	public ArrayList<String> getParams();	
	public ArrayList<String> getValueTypes();	
	public String getInitialTrueValue();	
	public ArrayList<String> getInitialFalseValues();
	public ArrayList<String> getReachableValues();
	public GroundedVar getVariable();
	public void setProducers(int producers);
	public int getProducers();
	public boolean isFictitious();

}
