package pelea.planning_task.common.pddl;

public interface DSDuration {
	public DSVariables getFunction();
	public DSValueExpression getValueExpression();
	public int getCondition();
	public int getTime();
	public int getProducers();
	public String toPddlValueExpression();
	public double toDouble();
}
