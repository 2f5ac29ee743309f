/*
 * Pairs a variable index with a value, naming one variable assignment.
 */
package pelea.planning_task.common.pddl;

public interface Fluent {

	public int getIndexVariable();
	public String getValue();
}
