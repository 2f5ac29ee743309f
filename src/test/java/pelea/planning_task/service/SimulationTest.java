package pelea.planning_task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import pelea.planning_task.common.enums.T_FAILURE;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.plan.DSPlan;
import pelea.planning_task.service.parser.ParserImpTest;

/**
 * Simulated execution and simulated failures.
 */
public class SimulationTest {

	static String value(PlanningProblemImp p, String var) {
		for (DSCondition c : p.getInitialState())
			if (c.getFunction().toString().equals(var))
				return c.getValue();
		return null;
	}

	@Test
	public void simulatesExecution() {
		PlanningProblemImp p = StateTest.logistics();
		DSPlan plan = p.creating_plan(PlanTest.indices(p, "move p1 a1 a2 c1", "move p1 a2 a3 c1"), 0, 0, 0).get(0);
		p.setPlan(new ArrayList<DSPlan>(Arrays.asList(plan)));

		// the actions starting now change the initial state, and time moves on by one
		p.simulateExecution();
		assertEquals("a2", value(p, "pos-p1"));
		assertEquals("false", value(p, "ready-p1"));
		assertEquals(1.0, plan.getCurrentTime(), 0);
		assertTrue(p.toPddl21().contains("(pos p1 a2)"));
		assertFalse(p.toPddl21().contains("(ready p1)"));
		p.simulateExecution();
		assertEquals("a3", value(p, "pos-p1"));

		ArrayList<DSCondition> state = new ArrayList<DSCondition>(StateTest.logistics().getInitialState());
		assertTrue(state == p.simulateExecution(state, plan.getActionPlan().get(0)));
		assertEquals("<pos-p1,a2>", state.get(5).toString());
		p.simulateExecution(state, p.getActionsIndex().get("move p2 b1 b2 c2"));
		assertEquals("<pos-p2,b2>", state.get(6).toString());
		assertEquals("<ready-p2,false>", state.get(8).toString());
	}

	// drive has an over-all condition; it must still count as supported from the initial state
	@Test(timeout = 10000)
	public void failureByActionAppliesDurativeActions() {
		PlanningProblemImp p = ParserImpTest.example();
		String before = p.getInitialState().toString();
		p.simulateFailure(T_FAILURE.BYACTION, 2, new ArrayList<DSCondition>(), true, 7);
		assertFalse(before.equals(p.getInitialState().toString()));
	}

	// only actions with an effect on a variable of the given conditions are applied
	@Test(timeout = 10000)
	public void failureByActionAndTriggers() {
		PlanningProblemImp p = ParserImpTest.example();
		p.simulateFailure(T_FAILURE.BYACT_AND_TRGS, 1, p.getGlobalGoalState(), true, 3);
		assertFalse("l1".equals(value(p, "where-p1")));
		assertEquals("l1", value(p, "at-t1"));
	}

	// a plain domain: a condition of the plan's first action takes another of its variable's values
	@Test(timeout = 10000)
	public void failureByValue() {
		PlanningProblemImp p = ParserImpTest.example();
		p.setPlan(p.creating_plan(PlanTest.indices(p, "load p1 t1 l1", "drive t1 l1 l2"), 0, 0, 0));
		p.simulateFailure(T_FAILURE.BYVALUE, 1, null, true, 5);
		String where = value(p, "where-p1"), at = value(p, "at-t1");
		assertTrue(where + " " + at, "l1".equals(where) != "l1".equals(at));
		assertTrue(Arrays.asList("t1", "l2", "l3", "l1").contains(where));
		assertTrue(Arrays.asList("l2", "l3", "l1").contains(at));
	}

	// logistics: a location changes only to another location of the same city
	@Test(timeout = 10000)
	public void failureByValueInLogistics() {
		for (int seed = 0; seed < 4; seed++) {
			PlanningProblemImp p = StateTest.logistics();
			p.setPlan(p.creating_plan(PlanTest.indices(p, "move p1 a1 a2 c1"), 0, 0, 0));
			p.simulateFailure(T_FAILURE.BYVALUE, 1, null, true, seed);
			assertTrue(Arrays.asList("a2", "a3").contains(value(p, "pos-p1")));
		}
	}
}
