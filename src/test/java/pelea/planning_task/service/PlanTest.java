/*
 * Exercises plans built from action indices on the parsed transport example: their start times,
 * gaps, text and XML forms, time shifts, sorting and hashing. It also covers how PlanningProblem
 * preprocesses plans, keeps them, picks a best plan and a plan head, reports running actions and
 * writes plans to files. The helpers turn ground names into indices, with null marking a gap, and
 * build the five-step delivery plan that most checks share.
 */
package pelea.planning_task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pelea.planning_task.common.PlanningProblem;
import pelea.planning_task.common.enums.T_SORT;
import pelea.planning_task.common.plan.DSPlan;
import pelea.planning_task.common.plan.DSPlanAction;
import pelea.planning_task.service.parser.ParserImpTest;
import pelea.planning_task.service.plan.NPlan;
import pelea.planning_task.service.plan.NPlanAction;

/**
 * Building, using and keeping plans.
 */
public class PlanTest {
	/**
	 * Each test gets a fresh folder that is removed afterwards, so printPlan output with a prefix
	 * stays out of the working tree.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static ArrayList<Integer> indices(PlanningProblem p, String... names) {
		ArrayList<Integer> r = new ArrayList<Integer>();
		for (String n : names)
			r.add(n == null ? -1 : p.getActionsIndex().get(n));
		return r;
	}

	// load (1), a gap (1), drive (1.5), drive (2), unload (1)
	static DSPlan deliver(PlanningProblem p, int now) {
		// The starts are 0, 1, 2, 3.5 and 5.5, so the plan ends at 6.5. The text forms print only
		// whole parts: drive t1 l2 l3 appears as start 3 with duration 2, and the XML execution
		// time is 6.
		return p.creating_plan(indices(p, "load p1 t1 l1", null, "drive t1 l1 l2", "drive t1 l2 l3", "unload p1 t1 l3"),
				0, 0, now).get(0);
	}

	static String lpg(String... lines) {
		// LPG-td text is the version header line, one line per action, and a trailing newline.
		return "; Version LPG-td-1.0\n" + String.join("\n", lines) + "\n";
	}

	@Test
	public void creatingPlanKeepsFractionalStartTimes() {
		PlanningProblem p = ParserImpTest.example();
		// Worked example: the drive of 1.5 starts at 0, the gap starts at 1.5 and lasts 1, and the
		// second drive starts at 2.5 and ends at 2.5 + 2 = 4.5.
		DSPlan plan = p.creating_plan(indices(p, "drive t1 l1 l2", null, "drive t1 l2 l3"), 0, 0, 0).get(0);
		ArrayList<DSPlanAction> a = plan.getActionPlan();
		assertEquals(0, a.get(0).getStartTime(), 0);
		assertEquals(1.5, a.get(1).getStartTime(), 0);
		assertEquals(2.5, a.get(2).getStartTime(), 0);
		assertEquals(2, a.get(2).getDuration(), 0);
		assertEquals(Arrays.asList(p.getActionsIndex().get("drive t1 l1 l2"), -1, p.getActionsIndex().get("drive t1 l2 l3")),
				plan.to_list_int());
		assertEquals("dummyaction", a.get(1).getName());
		assertEquals(4.5, plan.getFinalTime(), 0);
		assertEquals(4.5, plan.getMakeSpan(), 0);
		assertEquals("deliver-p1", plan.getProblem());
	}

	@Test
	public void usesAPlan() {
		PlanningProblem p = ParserImpTest.example();
		DSPlan plan = deliver(p, 0);
		String xml = plan.toXml();
		assertTrue(xml.contains("<plan execution_time=\"6\" start_time=\"0\" n_actions=\"5\" problem=\"deliver-p1\" domain=\"transport\""));
		assertTrue(xml.contains("<action-plan duration=\"2\" start=\"3\" index=\"3\" name=\"drive\">\n\t<term name=\"t1\" />\n\t<term name=\"l2\" />"));
		assertEquals(lpg("0: (load p1 t1 l1) [1]", "1: (dummyaction) [1]", "2: (drive t1 l1 l2) [1]",
				"3: (drive t1 l2 l3) [2]", "5: (unload p1 t1 l3) [1]"), plan.toLPG_TD());
		assertEquals(5, plan.getTotalActions(), 0);
		assertEquals(6.5, plan.getFinalTime(), 0);

		// from time 2.5 on, two actions are left, and a step of 4 writes the first 1.5 -> 1 actions
		plan.changeCurrentTime(2.5);
		assertEquals(2, plan.getTotalActions(), 0);
		assertEquals(lpg("0: (load p1 t1 l1) [1]"), plan.toLPG_TD(4));

		DSPlan other = p.creating_plan(indices(p, "drive t1 l1 l2", "drive t1 l1 l2", "drive t1 l2 l1"), 0, 0, 0).get(0);
		assertEquals(1, other.getStability(plan), 0);

		// Sorting by start, largest first, returns the end time 6.5 and reverses the order, so
		// unload comes first and load last. Sorting back smallest first restores the original
		// text.
		assertEquals(6.5, plan.sort(T_SORT.MAYOR_MENOR, T_SORT.BURBUJA), 0);
		assertEquals("unload p1 t1 l3", plan.getActionPlan().get(0).getName());
		assertEquals("load p1 t1 l1", plan.getActionPlan().get(4).getName());
		plan.sort(T_SORT.MENOR_MAYOR, T_SORT.BURBUJA);
		assertEquals(deliver(p, 0).toLPG_TD(), plan.toLPG_TD());
		// With ASC_ALFABETIC the returned value is expected to be 0.0, not an end time.
		assertEquals(0.0, plan.sort(T_SORT.MENOR_MAYOR, T_SORT.ASC_ALFABETIC), 0);
		// the end time is the earlier action's when that one ends later
		ArrayList<DSPlanAction> two = new ArrayList<DSPlanAction>();
		two.add(new NPlanAction("drive t1 l1 l2", 0, 10, 0, 0, 0, DSPlanAction.NOT));
		two.add(new NPlanAction("drive t1 l2 l3", 1, 1, 1, 1, 0, DSPlanAction.NOT));
		// The first action runs from 0 to 10 and the second from 1 to 2, so the returned end time
		// is 10, not the last action's 2.
		assertEquals(10, new NPlan("transport", "deliver-p1", 0, 0, two, 0, 2).sort(T_SORT.MENOR_MAYOR, T_SORT.BURBUJA), 0);

		// actions built apart with one name are one key
		assertTrue(new HashSet<DSPlanAction>(plan.getActionPlan()).contains(deliver(p, 0).getActionPlan().get(0)));
	}

	@Test
	public void keepsPlans() throws Exception {
		PlanningProblem p = ParserImpTest.example();
		// a plan read back from a planner: times and grounding indices are rebuilt
		ArrayList<DSPlanAction> read = new ArrayList<DSPlanAction>();
		read.add(new NPlanAction("drive t1 l1 l2 ", 5.0, 1.5, 0, null, 0, DSPlanAction.NOT));
		// The stray spaces and the null fields are deliberate. Preprocessing matches the names
		// after trimming, refills the grounding index, and restarts the times so the second drive
		// begins at 0 + 1.5.
		read.add(new NPlanAction(" drive t1 l2 l3", 9.0, 2.0, 1, null, 0, DSPlanAction.NOT));
		DSPlan longer = deliver(p, 2);
		DSPlan other = new NPlan("transport", "other", 0, 0, new ArrayList<DSPlanAction>(), 0, 0);
		p.preprocess_plan(new ArrayList<DSPlan>(Arrays.asList(longer, new NPlan("transport", "deliver-p1", 0, 0, read, 0, 2), other)));
		assertEquals(1.5, read.get(1).getStartTime(), 0);
		assertEquals(p.getActionsIndex().get("drive t1 l2 l3"), read.get(1).getIndexGroundingAction());
		// All three plans are kept, including the one for another problem.
		assertEquals(3, p.getPlan().size());
		// The expected best plan is the two-action plan read in, down to the very same action list
		// object, not the five-step one.
		assertTrue(p.getBestPlan().getActionPlan() == read);

		p.setPlanHead(longer);
		assertTrue(p.getPlanHead() == longer);

		// preprocessed plans run nothing now; at time 3 drive t1 l1 l2 (2 to 3.5) is running
		assertEquals(0, p.getCurrentOnActions().size());
		DSPlan running = deliver(p, 3);
		p.setPlan(new ArrayList<DSPlan>(Arrays.asList(running, deliver(p, 0))));
		// Only the plans set afterwards are used: the action at position 2 runs from 2 to 3.5,
		// which covers time 3.
		assertEquals(Arrays.asList(running.getActionPlan().get(2)), p.getCurrentOnActions());
		assertTrue(p.getBestPlan() == running);

		p.printPlan(tmp.getRoot().getPath() + File.separator);
		File written = new File(tmp.getRoot(), "results/transport/plan-deliver-p1");
		// The file sits at results/<domain>/plan-<problem> under the given prefix and holds the
		// LPG-td text twice, each copy equal to the running plan's.
		assertEquals(running.toLPG_TD() + running.toLPG_TD(), new String(Files.readAllBytes(written.toPath()), "UTF-8"));

		File own = new File("results/transport/plan-deliver-p1");
		try {
			// Without a prefix the file goes under the working directory. The finally block
			// removes the file and both directories even when the check fails.
			p.printPlan();
			assertEquals(running.toLPG_TD() + running.toLPG_TD(), new String(Files.readAllBytes(own.toPath()), "UTF-8"));
		} finally {
			own.delete();
			own.getParentFile().delete();
			own.getParentFile().getParentFile().delete();
		}

		// no plan for this problem
		p.setPlan(new ArrayList<DSPlan>(Arrays.asList(other)));
		// When no kept plan is for this problem, the best plan is null.
		assertEquals(null, p.getBestPlan());
	}
}
