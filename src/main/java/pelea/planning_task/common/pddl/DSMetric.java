/*
 * An optimization metric whose direction codes are NONE, MINIMIZE or MAXIMIZE, with the optimized
 * quantity as a value expression.
 */
package pelea.planning_task.common.pddl;

public interface DSMetric {
	public static final int NONE = -1;
	public static final int MINIMIZE = 0;
	public static final int MAXIMIZE = 1;
	
	public int getCondition();
	public String getValue();
	public DSValueExpression getValueExpression();

}
