/*
 * Holds one plan (domain, problem, makespan, start time and planner time) over a list of plan
 * actions, and renders it as xPddl XML, as LPG-td text or as a list of grounding indices.
 * current_execution_time starts at the start time and is moved only by changeCurrentTime.
 * getTotalActions and toLPG_TD(int) measure against that current time. sort reorders the same list
 * that getActionPlan returns, so later renders and getFinalTime follow the new order. getStability
 * compares two plans through action equality.
 */
package pelea.planning_task.service.plan;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pelea.planning_task.common.enums.T_SORT;
import pelea.planning_task.common.plan.DSPlan;
import pelea.planning_task.common.plan.DSPlanAction;

public class NPlan implements DSPlan {

	private static Logger logger = Logger.getLogger(NPlan.class);

	private String domain;
	private String problem;
	private double makeSpan;
	/**
	 * Holds the constructor count only until getTotalActions overwrites it.
	 */
	private double totalActions;
	private double startTime;
	private double t_planner;
	private ArrayList<DSPlanAction> plan;

	// Current Time
	private double current_execution_time;

	@Override
	public String toString() {
		return new StringBuilder("Plan [").append(this.domain).append(", ").append(this.problem).append(", startTime=")
				.append(this.startTime).append(", ").append("#actions=").append(this.totalActions).append("]")
				.toString();
	}

	/**
	 * Parses the numeric strings with Double.parseDouble, so non-numeric text throws
	 * NumberFormatException; t_planner stays 0 here.
	 */
	public NPlan(String domain, String problem, String executionTime, String startTime,
			ArrayList<DSPlanAction> planAct, int no_actions) {
		super();
		this.domain = domain;
		this.problem = problem;
		this.makeSpan = Double.parseDouble(executionTime);
		this.totalActions = no_actions;
		this.startTime = Double.parseDouble(startTime);
		this.current_execution_time = Double.parseDouble(startTime);
		this.plan = planAct;
	}

	public NPlan(String domain, String problem, double executionTime, double startTime,
			ArrayList<DSPlanAction> planAct, double t_planner, int no_actions) {
		super();
		this.domain = domain;
		this.problem = problem;
		this.makeSpan = executionTime;
		this.totalActions = no_actions;
		this.startTime = startTime;
		this.current_execution_time = startTime;
		this.t_planner = t_planner;
		this.plan = planAct;

	}

	@Override
	public ArrayList<DSPlanAction> getActionPlan() {
		return plan;
	}

	@Override
	public String getDomain() {
		return domain;
	}

	@Override
	public String getProblem() {
		return problem;
	}

	@Override
	public double getMakeSpan() { 
		return this.makeSpan;
	}

	@Override
	public double getTotalActions() {
		// Counts actions starting at or after the current time, e.g. starts 0, 1, 2 with current
		// time 1 give 2.
		totalActions = 0;
		for (DSPlanAction act : plan) {
			if (act.getStartTime() >= current_execution_time)
				totalActions++;
		}

		return totalActions;
	}

	@Override
	public double getStartTime() {
		return startTime;
	}

	@Override
	public double getFinalTime() {
		// Uses the last list element rather than the largest end time, so the result depends on
		// list order; an empty plan throws IndexOutOfBoundsException.
		return plan.get(plan.size() - 1).getStartTime() + plan.get(plan.size() - 1).getDuration();
	}

	/**
	 * Return the plan in xml
	 */
	@Override
	public String toXml() {
		return toXml(this);
	}

	/**
	 * Return the plan in xml
	 */
	private String toXml(DSPlan input_plan) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<define xmlns=\"http://www.pelea.org/xPddl\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:schemaLocation=\"http://www.pelea.org/xPddl xPddl.xsd\">"

				+ "<plans domain=\"<!DOMAIN!>\" name=\"xPddlPlan\">\n" + "<plan "
				+ "execution_time=\"<!EXECUTION_TIME!>\" " + "start_time=\"<!START_TIME!>\" "
				+ "n_actions=\"<!NR_ACTIONS!>\" " + "problem=\"<!PROBLEM!>\" " + "domain=\"<!DOMAIN!>\" "
				+ "id=\"xPddlPlan\">" 
				+ "<!ACTIONS!>\n" + "</plan>\n" + "</plans>"

				+ "</define>";

		// replaceAll reads each replacement as a regex replacement string, so a $ or \ in a value
		// is interpreted rather than copied; n_actions is the full list size, not getTotalActions.
		xml = xml.replaceAll("<!NR_ACTIONS!>", String.valueOf(input_plan.getActionPlan().size()));
		xml = xml.replaceAll("<!DOMAIN!>", input_plan.getDomain());
		xml = xml.replaceAll("<!START_TIME!>", String.valueOf((int) input_plan.getStartTime()));
		xml = xml.replaceAll("<!EXECUTION_TIME!>", String.valueOf((int) input_plan.getMakeSpan()));
		xml = xml.replaceAll("<!PROBLEM!>", String.valueOf(input_plan.getProblem().toLowerCase()));
		// Actions are inserted last, so placeholder-like text inside action terms is not replaced
		// again.
		xml = xml.replaceAll("<!ACTIONS!>", toXml(input_plan.getActionPlan()));

		return xml;
	}

	private String toXml(ArrayList<DSPlanAction> actionPlan) {
		String xml = "";

		for (DSPlanAction p : actionPlan) {

			// The name is split on single spaces: "move a b" gives name="move" and two term
			// elements.
			String temp[] = p.getName().split(" ");

			xml = xml.concat("\n<action-plan duration=\"" + ((int) p.getDuration()) + "\" start=\""
					+ ((int) p.getStartTime()) + "\" index=\"" + ((int) p.getIndex()) + "\"");
			xml = xml.concat(" name=\"" + temp[0] + "\">");

			for (int i = 1; i < temp.length; i++)
				xml = xml.concat("\n\t" + "<term name=\"" + temp[i] + "\" />");

			xml = xml.concat("\n" + "</action-plan>");
		}

		return xml;
	}

	@Override
	public String toLPG_TD() {
		// Writes one "start: (name) [duration]" line per action, with both numbers truncated to
		// int.
		String xml = "; Version LPG-td-1.0\n";

		for (DSPlanAction p : this.getActionPlan())
			xml = xml.concat(((int) p.getStartTime()) + ": (" + p.getName() + ") [" + (int) p.getDuration() + "]\n");
		return xml;
	}

	@Override
	public List<Integer> to_list_int() {
		List<Integer> plan = new ArrayList<Integer>(this.plan.size());
		for (DSPlanAction p : this.getActionPlan())
			plan.add(p.getIndexGroundingAction());
		return plan;
	}

	@Override
	public String toLPG_TD(int timeStep) {
		// Turns timeStep into an action count relative to the current time, truncated back to int:
		// timeStep 5 at current time 2 allows 3 actions.
		timeStep -= this.current_execution_time;
		String xml = "; Version LPG-td-1.0\n";
		int cont = 0;
		for (DSPlanAction p : this.getActionPlan()) {
			xml = xml.concat(((int) p.getStartTime()) + ": (" + p.getName() + ") [" + (int) p.getDuration() + "]\n");
			// The check runs after writing, so a non-empty plan always gets at least one action
			// line, even when timeStep is 0 or below.
			if (++cont >= timeStep)
				break;
		}
		return xml;
	}

	@Override
	public double getStability(DSPlan dsPlan) {

		int stability = 0;

		ArrayList<DSPlanAction> tmp = new ArrayList<DSPlanAction>(dsPlan.getActionPlan().size());

		logger.info("Plan original: " + dsPlan.toLPG_TD());
		logger.info("Plan : " + this.toLPG_TD());

		// Counts distinct actions of this plan that also appear in dsPlan by equals; tmp makes a
		// repeated action count once.
		for (DSPlanAction p : this.getActionPlan()) {
			if (dsPlan.getActionPlan().contains(p) && !tmp.contains(p)) {
				stability++;
				tmp.add(p);
			}
		}

		return stability;
	}

	/**
	 * @return the T_planner
	 */
	@Override
	public double getExecutionTimePlanner() {
		return t_planner;
	}

	@Override
	public Double sort(T_SORT orderBy, T_SORT algorimth) {

		// Only BURBUJA sorts; any other algorithm returns 0.0 and leaves the list unchanged.
		switch (algorimth) {
		case BURBUJA:
			return sortBurbuja(this.getActionPlan(), orderBy);
		default:
			return 0.0;
		}
	}

	private Double sortBurbuja(ArrayList<DSPlanAction> planActions, T_SORT orden_type) {
		DSPlanAction nActionTemp = null;
		int napTotal = planActions.size();
		DSPlanAction actionPlan_j;
		DSPlanAction actionPlan_j_1;
		Double end_time = 0.0;
		// One action returns 1.0 rather than its end time; an empty list skips the loops and
		// returns 0.0.
		if (napTotal == 1)
			return 1.0;

		// Bubble sort in place on start time: MAYOR_MENOR gives descending order, MENOR_MAYOR
		// ascending, and any other order only scans.
		for (int i = 1; i < napTotal; i++) {
			for (int j = napTotal - 1; j >= i; j--) {
				// ACcion j
				actionPlan_j = planActions.get(j);
				actionPlan_j_1 = planActions.get(j - 1);
				switch (orden_type) {

				case MAYOR_MENOR:
					if (actionPlan_j.getStartTime() > actionPlan_j_1.getStartTime()) {
						nActionTemp = planActions.get(j);
						planActions.set(j, planActions.get(j - 1));
						planActions.set(j - 1, nActionTemp);
					}
					break;
				case MENOR_MAYOR:
					if (actionPlan_j.getStartTime() < actionPlan_j_1.getStartTime()) {
						nActionTemp = planActions.get(j);
						planActions.set(j, planActions.get(j - 1));
						planActions.set(j - 1, nActionTemp);
					}
					break;

				default:
					break;
				}

				// Both references were read before any swap, and the first pass visits every
				// index, so end_time ends as the latest end time of all actions.
				if (end_time < actionPlan_j.getEndTime()) {
					end_time = actionPlan_j.getEndTime();
				}
				if (end_time < actionPlan_j_1.getEndTime())
					end_time = actionPlan_j_1.getEndTime();
			}
		}
		return end_time;
	}

	@Override
	public void changeCurrentTime(double duration) {
		// Sets the current time to the argument itself, not to the current time plus it.
		this.current_execution_time = duration;
	}

	@Override
	public double getCurrentTime() {
		return this.current_execution_time;
	}

}
