/*
 * Parses a domain and problem pair from the directory given as the first argument, or from
 * examples, and prints the grounded problem. It then maps four ground action names to their
 * indices, builds a plan from them and prints it as LPG-td text. Next it regresses the goal state
 * back through the plan and prints the partial state before each step. Last, it prints the problem
 * as PDDL.
 */
import java.util.ArrayList;
import java.util.HashMap;

import pelea.planning_task.common.PlanningProblem;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.partial_state.PS;
import pelea.planning_task.common.plan.DSPlan;
import pelea.planning_task.service.parser.ParserImp;
import pelea.planning_task.service.pddl.partial_state.PSImp;

/**
 * Parses examples/domain.pddl and examples/problem.pddl, builds a plan from action indices,
 * prints it as LPG-td text, regresses the goals over it and prints the problem as PDDL.
 */
public class Example {
	public static void main(String[] args) {
		String dir = args.length > 0 ? args[0] : "examples";
		PlanningProblem problem = new ParserImp(new String[] {dir + "/domain.pddl", dir + "/problem.pddl"}, false)
				.getPlanningProblem();
		System.out.println(problem);

		ArrayList<Integer> indices = new ArrayList<Integer>();
		// Each name must match a key of the actions index exactly: the action name, then its
		// objects, separated by single spaces.
		for (String a : new String[] {"load p1 t1 l1", "drive t1 l1 l2", "drive t1 l2 l3", "unload p1 t1 l3"})
			indices.add(problem.getActionsIndex().get(a));
		// creating_plan returns a list of plans, and only the first is used.
		DSPlan plan = problem.creating_plan(indices, 0, 0, 0).get(0);
		System.out.println(plan.toLPG_TD());

		// The goal fluents are copied into a new list, and null leaves the partial state without
		// another agent's part.
		PS goals = new PSImp(new ArrayList<DSCondition>(problem.getGlobalGoalState()), null);
		HashMap<Integer, PS> states = problem.regress_plan(goals, plan.getActionPlan());
		// regress_plan holds one more state than there are actions, so four actions give keys 0 to
		// 4 and the loop bound is inclusive.
		for (int step = 0; step <= indices.size(); step++)
			System.out.println("before step " + step + ": " + states.get(step).getFluents());

		System.out.println(problem.toPddl21());
	}
}
