package pelea.planning_task.service.pddl;

import pelea.planning_task.common.pddl.DSValueExpression;
import pelea.planning_task.common.pddl.Fluent;

/**
 * This class implements a Fluent. For example, position = true, where position is the variable and 
 * true its value.
 * 
 */
public class FluentImp implements Fluent	{
	private int index_var;
	private String var_name;
	private DSValueExpression value;
	protected String fluent_name;
	
	/**
	 * Constructor of the class Fluent.java.
	 * @param variable: Index of this fluent.
	 * @param variable_s: Name of this fluent.
	 * @param value: Value of this fluent.
	 */
	public FluentImp(int variable, String variable_s, DSValueExpression value)	{
		this.index_var = variable;
		this.var_name = variable_s;
		this.value = value;
	}
	
	public int getIndexVariable()	{
		return this.index_var;
	}
	
	public String getValue()	{
		// value must be non-null. getValue, equals, hashCode and toString all read it.
		return this.value.toString();
	}
	
	public String toString()	{
		// Built on first call and cached. The fields are never reassigned after construction, so
		// the cached text stays current.
		if (fluent_name!=null) return fluent_name;
    	return fluent_name = "<"+this.var_name+","+this.value+">";
	}
	
	public boolean equals(Object obj)	{
		// Accepts any Fluent and compares variable index plus value text. A FluentImp can
		// therefore equal another Fluent implementation.
		if (!(obj instanceof Fluent)) return false;
		if (this.index_var == ((Fluent)obj).getIndexVariable() && (this.value.toString().equals(((Fluent)obj).getValue()))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public int hashCode()	{
		int prime = 31;
		int result = 1;
		// For example, index 2 with a value hash of 5 gives 31*1 + 2 + 5 = 38.
		result = prime * result + this.index_var + this.value.hashCode();
		return result;
	}
	
}
