package pelea.planning_task.service;

import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import org.junit.Test;

import pelea.planning_task.common.enums.T_FAILURE;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.service.parser.ParserImpTest;

/**
 * Jobs 11 and 12: simulated execution and simulated failures.
 */
public class SimulationTest {

	// drive has an over-all condition; it must still count as supported from the initial state
	@Test(timeout = 10000)
	public void failureByActionAppliesDurativeActions() {
		PlanningProblemImp p = ParserImpTest.example();
		String before = p.getInitialState().toString();
		p.simulateFailure(T_FAILURE.BYACTION, 2, new ArrayList<DSCondition>(), true, 7);
		assertFalse(before.equals(p.getInitialState().toString()));
	}
}
