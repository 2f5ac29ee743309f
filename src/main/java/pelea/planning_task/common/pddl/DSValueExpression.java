/*
 * A value-expression tree tagged by the kind codes below. Binary kinds 5 to 8 take their operands
 * from the left and right sub-expressions, while the other kinds carry a variable or an int value.
 */
package pelea.planning_task.common.pddl;

public interface DSValueExpression {
	public static final int NONE=-1;
	public static final int CONSTANT_OBJECT=0;
	public static final int NUMBER=1;
	public static final int VARIABLE=2;
	public static final int FUNCTION=3;
	public static final int INSTANTIATE=4;
	//binary valued expression
	public static final int MULT=5;
	public static final int DIV=6;
	public static final int PLUS=7;
	public static final int MIN=8;
	
	public DSVariables getVar();
	public int getValue();
	public int getType();
	public DSValueExpression getLeftExpression();
	public DSValueExpression getRightExpression();
	
	public String toPddl();
}
