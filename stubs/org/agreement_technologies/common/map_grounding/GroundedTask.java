// Stand-in for the outside grounding library (not served by any registry): only the members this project calls.
package org.agreement_technologies.common.map_grounding;

import java.util.ArrayList;

public interface GroundedTask {
	String getAgentName();
	String[] getAgentNames();
	String getDomainName();
	String getProblemName();
	String[] getRequirements();
	String[] getTypes();
	String[] getObjects();
	String[] getObjectTypes(String obj);
	String[] getParentTypes(String type);
	GroundedVar[] getVars();
	ArrayList<Action> getActions();
	ArrayList<GroundedCond> getGlobalGoals();
	GroundedCond[] getInitialState();
	GroundedMetric[] getMetrics();
}
