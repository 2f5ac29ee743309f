/*
 * Checks that ParserImp reads the transport example and grounds it. The checks cover domain,
 * problem and agent names, objects and types, variables with their initial values, which ground
 * actions are kept and the earliest step of each, the initial state, goal and metric, the
 * producers of each variable, grounding limited to one agent's actions, and the error for a
 * missing file. example() and action() are reused by the other test classes.
 */
package pelea.planning_task.service.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import pelea.planning_task.common.PlanningProblem;
import pelea.planning_task.common.pddl.DSAction;
import pelea.planning_task.common.pddl.DSMetric;
import pelea.planning_task.common.pddl.DSVariables;
import pelea.planning_task.service.PlanningProblemImp;

/**
 * Parsing and grounding the example's files through ParserImp.
 */
public class ParserImpTest {
	/**
	 * Both paths are relative to the project root.
	 */
	static final String[] FILES = {"examples/domain.pddl", "examples/problem.pddl"};

	/** The example's problem, as ParserImp builds it. */
	public static PlanningProblemImp example() {
		return (PlanningProblemImp) new ParserImp(FILES, false).getPlanningProblem();
	}

	public static DSAction action(PlanningProblem p, String name) {
		return p.getActions().get(p.getActionsIndex().get(name));
	}

	@Test
	public void groundsTheExample() {
		PlanningProblem p = new ParserImp(FILES, false).getPlanningProblem();
		assertEquals("transport", p.getDomainName());
		assertEquals("deliver-p1", p.getProblemName());
		assertEquals("test_agent", p.getAgentName());
		// Objects include true, false and the numeric constants, kept as text.
		assertEquals(Arrays.asList("t1", "p1", "l1", "l2", "l3", "true", "false", "1", "1.5", "2", "0.001"), p.getObjects());
		assertEquals("[truck]", Arrays.toString(p.getObjectTypes("t1")));
		assertEquals("[locatable, object]", Arrays.toString(p.getParentTypes("truck")));

		ArrayList<String> vars = new ArrayList<String>();
		for (DSVariables v : p.getVariables())
			vars.add(v + "=" + v.getInitialTrueValue());
		assertEquals(Arrays.asList("link-l1-l2=true", "link-l2-l3=true", "link-l2-l1=true", "free-t1=true", "at-t1=l1",
				"where-p1=l1", "distance-l1-l2=1.5", "distance-l2-l3=2", "distance-l2-l1=1.5", "total-time=null"), vars);
		// Variable 5 is where-p1, whose false values are every other value it can take: t1, l2 and
		// l3.
		assertEquals("[t1, l2, l3]", p.getVariables().get(5).getInitialFalseValues().toString());

		// drive t1 l1 l3 is never applicable: (link l1 l3) is false and nothing makes it true
		assertEquals(9, p.getActions().size());
		assertEquals(null, p.getActionsIndex().get("drive t1 l1 l3"));
		DSAction drive = action(p, "drive t1 l1 l2");
		assertEquals("[<at-t1,l1>, <free-t1,true>, <link-l1-l2,true>]", drive.getConditions().toString());
		// Both the at-start effect free false and the at-end effect free true are listed.
		assertEquals("[<free-t1,false>, <at-t1,l2>, <free-t1,true>]", drive.getEffects().toString());
		assertEquals(1.5, drive.getDuration().toDouble(), 0);
		assertEquals("distance-l1-l2", drive.getDuration().toPddlValueExpression());
		assertEquals(0, drive.getMinTime());
		assertEquals(1, action(p, "drive t1 l2 l3").getMinTime());
		assertEquals(2, action(p, "unload p1 t1 l3").getMinTime());
		// Worked example: drive t1 l1 l2 can come at step 0, drive t1 l2 l3 at step 1 after
		// reaching l2, unload at l3 at step 2, and load at l3 only at step 3.
		assertEquals(3, action(p, "load p1 t1 l3").getMinTime());

		assertEquals(9, p.getInitialState().size());
		assertTrue(p.getInitialState().toString().contains("<where-p1,l1>"));
		assertEquals("[<where-p1,l3>]", p.getGlobalGoalState().toString());
		assertEquals(DSMetric.MINIMIZE, p.getGlobalMetrics().get(0).getCondition());
		assertEquals("total-time", p.getGlobalMetrics().get(0).getValueExpression().toPddl());
	}

	@Test
	public void producersPerVariable() {
		PlanningProblem p = example();
		// The fifth fluent of the initial state is at-t1, so its variable's index is looked up
		// through it.
		int at = p.getVariablesIndex().get(p.getInitialState().get(4).getFunction());
		assertEquals("at-t1", p.getVariables().get(at).toString());
		ArrayList<Integer> drives = new ArrayList<Integer>();
		for (String d : new String[] {"drive t1 l1 l2", "drive t1 l2 l1", "drive t1 l2 l3"})
			drives.add(p.getActionsIndex().get(d));
		// Exactly the three drive actions produce at-t1, in this order, and the variable reports
		// three producers.
		assertEquals(drives, p.getHashProducersVar().get(at));
		assertEquals(3, p.getVariables().get(at).getProducers());
	}

	@Test
	public void ownActionsKeepsTheAgentsActions() {
		// With an agent name and true, only actions of that name are grounded and the name becomes
		// the agent name. The other constructor uses test_agent.
		PlanningProblem p = new ParserImp(FILES, "drive", true).getPlanningProblem();
		assertEquals("drive", p.getAgentName());
		assertEquals(3, p.getActions().size());
		for (DSAction a : p.getActions())
			assertEquals("drive", a.getName());
	}

	@Test
	public void missingFileIsNamed() {
		try {
			new ParserImp(new String[] {"examples/domain.pddl", "examples/nowhere.pddl"}, false);
			fail();
		} catch (RuntimeException e) {
			// A missing file ends the constructor with a RuntimeException whose message names the
			// path.
			assertTrue(e.getMessage(), e.getMessage().contains("examples/nowhere.pddl"));
		}
	}
}
