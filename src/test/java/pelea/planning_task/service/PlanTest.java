package pelea.planning_task.service;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import pelea.planning_task.common.PlanningProblem;
import pelea.planning_task.common.plan.DSPlan;
import pelea.planning_task.service.parser.ParserImpTest;

/**
 * Jobs 5 to 7: building, using and keeping plans.
 */
public class PlanTest {

	static ArrayList<Integer> indices(PlanningProblem p, String... names) {
		ArrayList<Integer> r = new ArrayList<Integer>();
		for (String n : names)
			r.add(n == null ? -1 : p.getActionsIndex().get(n));
		return r;
	}

	@Test
	public void creatingPlanKeepsFractionalStartTimes() {
		PlanningProblem p = ParserImpTest.example();
		DSPlan plan = p.creating_plan(indices(p, "drive t1 l1 l2", "drive t1 l2 l3"), 0, 0, 0).get(0);
		assertEquals(0, plan.getActionPlan().get(0).getStartTime(), 0);
		assertEquals(1.5, plan.getActionPlan().get(1).getStartTime(), 0);
		assertEquals(3.5, plan.getFinalTime(), 0);
		assertEquals(3.5, plan.getMakeSpan(), 0);
	}
}
