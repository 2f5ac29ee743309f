/*
 * Checks how the transport example describes itself as text and as PDDL 2.1, and how it is edited.
 * The edits cover looking up, adding and removing conditions, variables and objects, sorting a
 * state, and adding, copying and removing regular, fictitious and grouped actions. Throughout, the
 * table of producer actions per variable index is checked. The helpers find a variable index or
 * condition index by its text form and return -1 when nothing matches.
 */
package pelea.planning_task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import pelea.planning_task.common.PlanningProblem;
import pelea.planning_task.common.enums.T_SORT;
import pelea.planning_task.common.pddl.DSAction;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.DSValueExpression;
import pelea.planning_task.common.pddl.DSVariables;
import pelea.planning_task.service.parser.ParserImpTest;
import pelea.planning_task.service.pddl.FAction;
import pelea.planning_task.service.pddl.GAction;

/**
 * Describing and editing the problem, adding and removing actions.
 */
public class ProblemTest {

	static int var(PlanningProblem p, String name) {
		// Keys are compared by their text form, and the first match wins.
		for (DSVariables v : p.getVariablesIndex().keySet())
			if (v.toString().equals(name))
				return p.getVariablesIndex().get(v);
		return -1;
	}

	static int cond(PlanningProblem p, String text) {
		for (int i = 0; i < p.getConditions().size(); i++)
			if (p.getConditions().get(i).toString().equals(text))
				return i;
		return -1;
	}

	@Test
	public void describesTheProblem() {
		PlanningProblem p = ParserImpTest.example();
		String s = p.toString();
		// The objects list also holds true and false.
		assertTrue(s.contains("domain: transport\nproblems: deliver-p1\nObjects:  t1 p1 l1 l2 l3 true false"));
		assertTrue(s.contains("where  p1 -  location truck\ninitial value: l1\nfalse value:  t1 l2 l3"));
		assertTrue(s.contains("drive  t1 l1 l2 [dur: ?duration() = 1.5 - distance-l1-l2 ]"));
		assertTrue(s.contains("<link-l1-l2,true> - true"));

		String pddl = p.toPddl21();
		assertTrue(pddl, pddl.startsWith("(define (problem deliver-p1)\n\t(:domain transport)\n\t(:objects \n\tt1 - truck"));
		// The true and false objects are not written into the PDDL objects section.
		assertFalse(pddl.contains("\n\ttrue"));
		assertTrue(pddl.contains("(:init\n\t(link l1 l2)\n\t(link l2 l3)\n\t(link l2 l1)\n\t(free t1)\n\t(at t1 l1)"));
		assertTrue(pddl.endsWith("(:goal (and\n\t(where p1 l3)\n\t))\n)"));
		((PlanningProblemImp) p).createNewObject("crate", new String[] {"truck", "package"});
		assertTrue(p.toPddl21().contains("\n\tcrate - (either truck package)\n"));
	}

	@Test
	public void editsVariablesConditionsAndObjects() {
		PlanningProblem p = ParserImpTest.example();
		DSCondition goal = p.getGlobalGoalState().get(0);
		assertTrue(p.containCondition(goal));
		// the goal is also the effect of unload p1 t1 l3
		assertEquals(p.getIndexCondition(goal), p.getEffects().get(goal));
		assertEquals((int) p.getIndexCondition(goal), p.getIndexEffects(goal));
		// A condition that was never registered has index -1, yet creating its value expression
		// adds l9 to the end of the objects list.
		DSCondition unknown = p.createGroundedCondition(DSCondition.EQUAL, goal.getFunction(), p.createValueExpression("l9", DSValueExpression.CONSTANT_OBJECT));
		assertEquals(-1, (int) p.getIndexCondition(unknown));
		assertEquals(-1, p.getIndexEffects(unknown));
		assertEquals("l9", p.getObjects().get(p.getObjects().size() - 1));

		DSVariables v = p.addVariable("lamp", "on", false);
		// Adding the same variable and value again returns the existing instance, while a new
		// variable takes the last index.
		assertTrue(v == p.addVariable("lamp", "on", false));
		assertEquals(p.getVariablesIndex().size() - 1, (int) p.getVariablesIndex().get(v));

		int o = ((PlanningProblemImp) p).createNewObject("p2", new String[] {"package", "nothing"});
		assertEquals("p2", p.getObjects().get(o));
		// The type name nothing is unknown, so only package is kept for p2.
		assertEquals("[package]", Arrays.toString(p.getObjectTypes("p2")));

		ArrayList<DSCondition> state = new ArrayList<DSCondition>(p.getInitialState());
		Collections.reverse(state);
		((PlanningProblemImp) p).sortVarBurbuja(state, T_SORT.MENOR_MAYOR);
		// Sorting smallest first puts the reversed copy back in initial-state order. Sorting
		// largest first puts distance-l2-l1, the last fluent of the initial state, at the front.
		assertEquals(p.getInitialState(), state);
		((PlanningProblemImp) p).sortVarBurbuja(state, T_SORT.MAYOR_MENOR);
		assertEquals("<distance-l2-l1,1.5>", state.get(0).toString());

		// "Aa" and "BB" share a String hash, yet name other variables and values
		DSVariables aa = p.addVariable("Aa", "on", false);
		assertFalse(aa == p.addVariable("BB", "on", false));
		assertFalse(p.createGroundedCondition(DSCondition.EQUAL, aa, p.createValueExpression("Aa", DSValueExpression.CONSTANT_OBJECT))
				.equals(p.createGroundedCondition(DSCondition.EQUAL, aa, p.createValueExpression("BB", DSValueExpression.CONSTANT_OBJECT))));
		// type 4 holds an object index, as 0 and 1 do
		assertEquals("l1", p.createValueExpression("l1", DSValueExpression.INSTANTIATE).toString());
		assertEquals("l1", p.createValueExpression("l1", DSValueExpression.INSTANTIATE).toPddl());
	}

	@Test
	public void removeConditionByIndexRemovesConditionAndVariable() {
		PlanningProblem p = ParserImpTest.example();
		int conditions = p.getConditions().size(), variables = p.getVariablesIndex().size();
		// The true flag makes a variable whose name starts with var-unknown, and the returned
		// value is the new condition's index.
		int i = p.addCondition("door", "open", true);
		DSCondition c = p.getConditions().get(i);
		assertEquals("<var-unknowndoor,open>", c.toString());
		assertTrue(p.getVariablesIndex().containsKey(c.getFunction()));

		// Removing by index drops both the condition and its variable, so both counts return to
		// their earlier values.
		p.removeCondition(i);
		assertFalse(p.containCondition(c));
		assertEquals(conditions, p.getConditions().size());
		assertFalse(p.getVariablesIndex().containsKey(c.getFunction()));
		assertEquals(variables, p.getVariablesIndex().size());
		assertFalse(p.getVariables().contains(c.getFunction()));
	}

	@Test
	public void removeRegisteredConditionAndVariable() {
		PlanningProblem p = ParserImpTest.example();
		DSVariables v = p.addVariable("lamp", "on", false);
		DSCondition c = p.createGroundedCondition(DSCondition.EQUAL, v, p.createValueExpression("on", DSValueExpression.CONSTANT_OBJECT));
		int i = p.addCondition(c);
		assertEquals(i, (int) p.getIndexCondition(c));

		// The first removal returns true and the second returns false, because the condition is no
		// longer registered.
		assertTrue(p.removeCondition(c));
		assertEquals(-1, (int) p.getIndexCondition(c));
		assertFalse(p.getConditions().contains(c));
		assertFalse(p.removeCondition(c));
		p.removeVariable(v);
		assertFalse(p.getVariables().contains(v));
	}

	@Test
	public void addsActionsAndRegistersProducers() {
		PlanningProblem p = ParserImpTest.example();
		int at = var(p, "at-t1"), where = var(p, "where-p1");
		ArrayList<Integer> precs = new ArrayList<Integer>(Arrays.asList(cond(p, "<at-t1,l1>")));
		ArrayList<Integer> effs = new ArrayList<Integer>(Arrays.asList(cond(p, "<where-p1,l3>"), cond(p, "<at-t1,l3>")));

		// a regular action produces every effect's variable
		int r = p.addRegularAction("teleport", new String[] {"t1"}, precs, effs, "4");
		DSAction teleport = p.getActions().get(r);
		assertEquals(r, (int) p.getActionsIndex().get("teleport t1"));
		assertEquals(4, teleport.getDuration().toDouble(), 0);
		assertTrue(p.getHashProducersVar().get(at).contains(r));
		assertTrue(p.getHashProducersVar().get(where).contains(r));
		// An action with no effects is not added, and -1 is returned.
		assertEquals(-1, (int) p.addRegularAction("idle", new String[0], precs, new ArrayList<Integer>(), "1"));
		// This overload takes condition objects instead of condition indices, and the producers
		// table is filled the same way.
		int r2 = p.addRegularAction("hop", new String[] {"t1"}, teleport.getConditions(), teleport.getEffects(), "2");
		assertTrue(p.getHashProducersVar().get(where).contains(r2));

		// fictitious and grouped actions produce the last effect's variable only
		int f = p.addFictitiousAction("fict", new String[0], precs, effs, "1");
		assertTrue(p.getActions().get(f) instanceof FAction);
		assertTrue(p.getHashProducersVar().get(at).contains(f));
		assertFalse(p.getHashProducersVar().get(where).contains(f));
		int f2 = p.addFictitiousAction("fict2", new String[0], teleport.getConditions(), teleport.getEffects(), "1");
		assertTrue(p.getHashProducersVar().get(at).contains(f2));
		assertFalse(p.getHashProducersVar().get(where).contains(f2));
		// The first argument holds the indices of the actions being grouped, here actions 0 and 1.
		int g = p.addGroupedAction(new int[] {0, 1}, "grouped", new String[0], teleport.getConditions(),
				teleport.getEffects(), "2");
		assertTrue(p.getActions().get(g) instanceof GAction);
		assertTrue(p.getHashProducersVar().get(at).contains(g));
		assertFalse(p.getHashProducersVar().get(where).contains(g));
		int g2 = p.addGroupedAction(new int[] {0, 1}, "grouped2", new String[0], precs, effs, "2");
		assertTrue(p.getHashProducersVar().get(at).contains(g2));

		// createAction takes a numeric duration and an existing action's index, registers the copy
		// under the key copy t1 and names its duration function ?duration.
		DSAction copy = p.createAction("copy", new String[] {"t1"}, teleport.getConditions(), teleport.getEffects(), 3.0,
				p.getActionsIndex().get("drive t1 l1 l2"));
		assertEquals(3.0, copy.getDuration().toDouble(), 0);
		assertEquals("?duration", copy.getDuration().getFunction().getName());
		assertTrue(p.getActions().get(p.getActionsIndex().get("copy t1")) == copy);

		// removing an action drops it from the producers of its fictitious effects' variables
		int door = p.addCondition("door", "open", true);
		int d = p.addFictitiousAction("opener", new String[0], precs, new ArrayList<Integer>(Arrays.asList(door)), "1");
		int doorVar = p.getVariablesIndex().get(p.getConditions().get(door).getFunction());
		assertEquals(Arrays.asList(d), p.getHashProducersVar().get(doorVar));
		// The opener action was added last, so removing it brings the number of actions back to d,
		// and the door variable is left with no producers.
		p.removeAction(d);
		assertEquals(0, p.getHashProducersVar().get(doorVar).size());
		assertEquals(null, p.getActionsIndex().get("opener"));
		assertEquals(d, p.getActions().size());
	}
}
