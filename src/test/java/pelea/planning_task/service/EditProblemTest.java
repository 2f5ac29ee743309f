package pelea.planning_task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pelea.planning_task.common.PlanningProblem;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.DSVariables;
import pelea.planning_task.service.parser.ParserImpTest;

/**
 * Job 3: editing the problem's variables and conditions.
 */
public class EditProblemTest {

	@Test
	public void removeConditionByIndexRemovesConditionAndVariable() {
		PlanningProblem p = ParserImpTest.example();
		int conditions = p.getConditions().size(), variables = p.getVariablesIndex().size();
		int i = p.addCondition("door", "open", true);
		DSCondition c = p.getConditions().get(i);
		assertEquals("<var-unknowndoor,open>", c.toString());
		assertTrue(p.getVariablesIndex().containsKey(c.getFunction()));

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
		DSCondition c = p.createGroundedCondition(0, v, p.createValueExpression("on", 0));
		int i = p.addCondition(c);
		assertEquals(i, (int) p.getIndexCondition(c));

		assertTrue(p.removeCondition(c));
		assertEquals(-1, (int) p.getIndexCondition(c));
		assertFalse(p.getConditions().contains(c));
		assertFalse(p.removeCondition(c));
		p.removeVariable(v);
		assertFalse(p.getVariables().contains(v));
	}
}
