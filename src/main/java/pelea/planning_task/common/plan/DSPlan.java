/*
 * A plan for a named domain and problem: its timed actions, makespan, action count and planner
 * time, with XML and LPG-TD text output. It keeps a current time that changeCurrentTime shifts,
 * can be sorted by a T_SORT order and algorithm, and measures its stability against another plan.
 */
package pelea.planning_task.common.plan;

import java.util.ArrayList;
import java.util.List;

import pelea.planning_task.common.enums.T_SORT;

public interface DSPlan {
	public ArrayList<DSPlanAction> getActionPlan();

	public String getDomain();

	public String getProblem();

	public double getMakeSpan();

	public double getTotalActions();

	public double getExecutionTimePlanner();
	
	public double getStartTime();

	public String toXml();

	public String toLPG_TD();
	public String toLPG_TD(int start_time);
	public double getStability(DSPlan is);
	public Double sort(T_SORT order,T_SORT algo);
	public void changeCurrentTime(double delta_t);
	public double getCurrentTime();
	public double getFinalTime();

	/**
	 * Devuelve la lista de acciones del plan, formateadas en un lista.
	 */
	public List<Integer> to_list_int();
}
