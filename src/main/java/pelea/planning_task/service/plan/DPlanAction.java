/*
 * A one-unit placeholder action named dummyaction with grounding index -1.
 */
package pelea.planning_task.service.plan;

public class DPlanAction extends NPlanAction {

	public DPlanAction(double start) {
		super("dummyaction", start, 1.0, (int) start, -1, 0, NOT);
	}
}
