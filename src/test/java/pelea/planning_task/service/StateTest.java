/*
 * Checks mutex and effect-conflict tests between ground actions, whether an action's effects and
 * conditions support regressing a goal, regression through single, grouped and planned actions,
 * forward progression with and without false effects, and partial states that join an agent's own
 * fluents with another agent's. Most cases use the logistics problem in the test resources; the
 * durative transport example covers regression of plans with timed conditions.
 */
package pelea.planning_task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import pelea.atpa.common.enums.Enums;
import pelea.planning_task.common.PlanningProblem;
import pelea.planning_task.common.pddl.DSAction;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.partial_state.PS;
import pelea.planning_task.common.plan.DSPlan;
import pelea.planning_task.service.parser.ParserImp;
import pelea.planning_task.service.parser.ParserImpTest;
import pelea.planning_task.service.pddl.partial_state.PSImp;

/**
 * Mutex checks, regression, progression and partial states.
 */
public class StateTest {
	/**
	 * The path is relative to the working directory, which must be the project root.
	 */
	static final String DIR = "src/test/resources/logistics/";

	static PlanningProblemImp logistics() {
		return (PlanningProblemImp) new ParserImp(new String[] {DIR + "domain.pddl", DIR + "problem.pddl"}, false)
				.getPlanningProblem();
	}

	static DSAction move(PlanningProblem p, String args) {
		// args must complete a ground key exactly, for example p1 a1 a2 c1.
		return p.getActions().get(p.getActionsIndex().get("move " + args));
	}

	static PS state(ArrayList<DSCondition> fluents) {
		// The fluents are copied so the partial state does not share the problem's list.
		return new PSImp(new ArrayList<DSCondition>(fluents), null);
	}

	@Test
	public void checksActionsAgainstEachOther() {
		PlanningProblem p = logistics();
		DSAction a1a2 = move(p, "p1 a1 a2 c1"), a1a3 = move(p, "p1 a1 a3 c1"), a3a2 = move(p, "p1 a3 a2 c1");
		// Two moves of p1 out of a1 to different places are mutex, while a move of p2 in another
		// city is not.
		assertTrue(p.mutex(a1a2, a1a3));
		assertFalse(p.mutex(a1a2, move(p, "p2 b1 b2 c2")));
		// pos-p1 a2 against a3 conflicts; increases and equal values do not
		assertTrue(p.conflicts(a1a2.getEffects(), a1a3.getEffects()));
		assertFalse(p.conflicts(a1a2.getEffects(), a1a2.getEffects()));
		ArrayList<Integer> c1 = new ArrayList<Integer>(), c2 = new ArrayList<Integer>();
		for (DSCondition c : a1a2.getEffects())
			c1.add(p.getIndexCondition(c));
		for (DSCondition c : a1a3.getEffects())
			c2.add(p.getIndexCondition(c));
		// The same conflict check on condition indices gives the same answers as on condition
		// objects.
		assertTrue(p.conflicts(c1, c2));
		assertFalse(p.conflicts(c1, c1));

		ArrayList<DSCondition> goal = p.getGlobalGoalState();
		// Only the move that sets pos-p1 to a3, the goal value, supports regression. Moving to a2,
		// moving another package and having null effects all give false.
		assertTrue(p.supports_regression(goal, move(p, "p1 a2 a3 c1").getEffects(), move(p, "p1 a2 a3 c1").getConditions()));
		assertFalse(p.supports_regression(goal, a3a2.getEffects(), a3a2.getConditions()));
		assertFalse(p.supports_regression(goal, move(p, "p2 b1 b2 c2").getEffects(), move(p, "p2 b1 b2 c2").getConditions()));
		assertFalse(p.supports_regression(goal, null, a1a2.getConditions()));
	}

	@Test
	public void regresses() {
		PlanningProblem p = logistics();
		PS goal = state(p.getGlobalGoalState());
		// The goal fluent is replaced by the move's conditions: p1 at a2 and ready, and both
		// places in c1.
		assertEquals("[<in-city-a2-c1,true>, <in-city-a3-c1,true>, <pos-p1,a2>, <ready-p1,true>]",
				p.regress(goal, move(p, "p1 a2 a3 c1")).getFluents().toString());

		// a grouped action regresses through its first, then its second action
		int g = p.addGroupedAction(new int[] {p.getActionsIndex().get("move p1 a2 a3 c1"),
				p.getActionsIndex().get("move p1 a1 a2 c1")}, "both", new String[] {"p1"}, new ArrayList<Integer>(),
				new ArrayList<Integer>(Arrays.asList(p.getIndexCondition(goal.getFluents().get(0)))), "2");
		assertEquals("[<in-city-a1-c1,true>, <in-city-a2-c1,true>, <in-city-a3-c1,true>, <pos-p1,a1>, <ready-p1,true>]",
				p.regress(goal, p.getActions().get(g)).getFluents().toString());

		DSPlan plan = p.creating_plan(PlanTest.indices(p, "move p1 a1 a2 c1", null, "move p1 a2 a3 c1"), 0, 0, 0).get(0);
		// Worked example: three steps give states 0 to 3. State 3 is the goal, the gap at step 1
		// leaves state 1 equal to state 2, and state 0 matches the grouped regression at time 0.
		HashMap<Integer, PS> states = p.regress_plan(goal, plan.getActionPlan());
		assertEquals(4, states.size());
		assertEquals("[<pos-p1,a3>]", states.get(3).getFluents().toString());
		assertEquals(states.get(1).getFluents(), states.get(2).getFluents());
		assertTrue(states.get(1).getFluents().toString().contains("<pos-p1,a2>"));
		assertEquals(p.regress(goal, p.getActions().get(g)).getFluents(), states.get(0).getFluents());
		assertEquals(0, states.get(0).getTimeInstant(), 0);

		// on the durative example each step regresses through its own at-start and over-all conditions
		PlanningProblem ex = ParserImpTest.example();
		plan = ex.creating_plan(PlanTest.indices(ex, "load p1 t1 l1", "drive t1 l1 l2", "drive t1 l2 l3", "unload p1 t1 l3"),
				0, 0, 0).get(0);
		states = ex.regress_plan(state(ex.getGlobalGoalState()), plan.getActionPlan());
		// Before the final unload the truck must be at l3 with the package in it, and before the
		// second drive the truck must be at l2.
		assertEquals("[<at-t1,l3>, <where-p1,t1>]", states.get(3).getFluents().toString());
		assertTrue(states.get(2).getFluents().toString().contains("<at-t1,l2>"));
	}

	@Test
	public void progressesLeavingOutFalseEffects() {
		PlanningProblem p = logistics();
		PS init = state(p.getInitialState());
		// With APP_POS_EFFECTS the expected state has p1 at a2 and holds no ready-p1 fluent. With
		// a null approach, ready-p1 false is kept.
		String positive = p.forward(move(p, "p1 a1 a2 c1"), init, Enums.APPROACH.APP_POS_EFFECTS).getFluents().toString();
		assertEquals("[<in-city-a3-c1,true>, <in-city-b1-c2,true>, <in-city-b2-c2,true>, <pos-p1,a2>, <pos-p2,b1>, "
				+ "<ready-p2,true>]", positive);
		String all = p.forward(move(p, "p1 a1 a2 c1"), init, null).getFluents().toString();
		assertTrue(all.contains("<ready-p1,false>"));
	}

	@Test
	public void partialStates() {
		PlanningProblem p = logistics();
		ArrayList<DSCondition> init = p.getInitialState();
		// the other agent's fluents lose those this agent already has
		PSImp ps = new PSImp(new ArrayList<DSCondition>(init.subList(5, 7)),
				new ArrayList<DSCondition>(init.subList(6, 9)));
		assertEquals("[<pos-p1,a1>, <pos-p2,b1>, <ready-p1,true>, <ready-p2,true>]", ps.getFluents().toString());
		// toPddl writes the two characters backslash and n, not real line breaks.
		assertEquals("own[\\n<pos-p1,a1>\\n<pos-p2,b1>\\n]\\nother[\\n<ready-p1,true>\\n<ready-p2,true>\\n]", ps.toPddl());
		assertTrue(ps.toString().startsWith("\nG0.0\n\tstate=own[\\n<pos-p1,a1>"));

		// only fluents on variables the state does not hold yet are added
		ps.addToOwnGoalState(new ArrayList<DSCondition>(Arrays.asList(init.get(0), p.getGlobalGoalState().get(0))), p);
		assertEquals(3, ps.getOwnFluents().size());
		assertEquals("<in-city-a1-c1,true>", ps.getOwnFluents().get(2).toString());
		assertEquals(init.get(5), ps.getGoalStateHashMap().get(init.get(5).getFunction()));
		assertEquals(init.get(8), ps.getGoalStateHashMap().get(init.get(8).getFunction()));
		assertEquals(5, ps.getGoalStateHashMap().size());
	}
}
