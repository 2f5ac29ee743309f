/*
 * One grounded condition or effect: a variable, a value expression, an operator code, a time tag
 * and a producer count that setProducers can change.
 */
package pelea.planning_task.common.pddl;

public interface DSCondition {

	/**
	 * Operator codes returned by getCondition, numbered 0 to 17.
	 */
	static final int EQUAL=0;
	static final int DISTINCT=1;
	static final int MEMBER=2;
	static final int NOT_MEMBER=3;
	static final int ASSIGN=4;
	static final int ADD=5;
	static final int DEL=6;
	static final int INCREASE=7;
	static final  int DECREASE=8;
	static final int MORE_EQUAL=9;
	static final int LESS_EQUAL=10;
	static final int MORE=11;
	static final int LESS=12;
	static final int NOT_ASSIGN=13;
	static final int NOT_MORE_EQUAL=14;
	static final int NOT_LESS_EQUAL=15;
	static final int NOT_MORE=16;
	static final int NOT_LESS=17;
	//tipos de tiempo
	static final int TT_NONE=0;
	/**
	 * Time tags returned by getTime; TT_NONE is 0 like EQUAL, so each code set is only meaningful
	 * for its own getter.
	 */
	static final int TT_AT_START=1;
	static final int TT_AT_END=2;
	static final int TT_OVER_ALL=3;
	
		public DSVariables getFunction();
		public DSValueExpression getValueExpression();
		
		public void setValueExpression(DSValueExpression v);
		public String getValue();
		public String toPddlValueExpression();
		public int getCondition();
		public int getTime();
		public int getProducers();
		public void setProducers(int producers);
		public String toPddl21();



}
