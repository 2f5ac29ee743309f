/*
 * A one-unit named action whose index is its truncated start time.
 */
package pelea.planning_task.service.plan;

public class GPlanAction extends NPlanAction {

	public GPlanAction(String name, int index_grounding, double start) {
		super(name, start, 1.0, (int) start, index_grounding, 0, NOT);
	}
}
