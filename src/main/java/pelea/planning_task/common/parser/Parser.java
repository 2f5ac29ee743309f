/*
 * Gives access to the planning problem a parser has built.
 */
package pelea.planning_task.common.parser;

import pelea.planning_task.common.PlanningProblem;

public interface Parser{
	
	public PlanningProblem getPlanningProblem();

}
