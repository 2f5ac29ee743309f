package pelea.planning_task.service.pddl.partial_state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pelea.planning_task.common.PlanningProblem;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.DSVariables;
import pelea.planning_task.common.pddl.partial_state.PS;
import pelea.planning_task.common.plan.DSPlanAction;

/**
 * This class implements the interface PS.java.
 * 
 */
public class PSImp implements PS	{
	public int state;
	public double time_instant; //Instant which is associated to this partial state.
	protected ArrayList<DSCondition> own_fluents = null;
	protected ArrayList<DSCondition> other_ag_fluents = null;
	protected HashMap<DSVariables,Integer> goal_state_index;
	private ArrayList<DSPlanAction> operator;
	private boolean fictitious = false;

	/**
	 * Constructor of the class PSImp.java.
	 * @param own_fluents: own fluents of this partial state.
	 * @param other_agent_fluent: other fluents of this partial state.
	 */
	public PSImp(ArrayList<DSCondition> own_fluents, ArrayList<DSCondition> other_agent_fluent)	{
		this.initial(own_fluents, other_agent_fluent);	
	}
	/**
	 * Constructor of the class PSImp.java.
	 * @param own_fluents: own fluents of this partial state.
	 * @param other_agent_fluent: other fluents of this partial state.
	 * @param operator: operator of this partial state.
	 * @param state: current state.
	 * @param time_instant: time instant.
	 * @param isFictitious: indicates wheter this partial state is fictitious or not.
	 */
	public PSImp(ArrayList<DSCondition> own_fluents, ArrayList<DSCondition> other_agent_fluent, DSPlanAction operator, int state, int time_instant, boolean isFictitious)	{
		// The int time instant is widened to double, and a single operator is wrapped in a
		// one-element list.
		this.initial(own_fluents, other_agent_fluent, operator, state, time_instant, isFictitious);	
	}
	/**
	 * Constructor of the class PS.java.
	 * @param own_fluents: own fluents of this partial state.
	 * @param other_agent_fluent: other fluents of this partial state.
	 * @param operator: operator of this partial state.
	 * @param state: current state.
	 * @param time_instant: time instant.
	 * @param isFictitious: indicates wheter this partial state is fictitious or not.
	 */
	public PSImp(ArrayList<DSCondition> own_fluents, ArrayList<DSCondition> other_agent_fluent, ArrayList<DSPlanAction> operator, int state, double time_instant, boolean isFictitious)	{
		this.initial(own_fluents, other_agent_fluent, operator, state, time_instant, isFictitious);	
	}
	
	/**
	 * It initializes this class.
	 * @param own_fluents: own fluents of this partial state.
	 * @param other_agent_fluent: other fluents of this partial state.
	 * @param operator: operator of this partial state.
	 * @param state: current state.
	 * @param time_instant: time instant.
	 * @param isFictitious: indicates wheter this partial state is fictitious or not.
	 */
	private void initial(ArrayList<DSCondition> own_fluents, ArrayList<DSCondition> other_agent_fluent, DSPlanAction operator, int state, int time_instant, boolean isFictitious)	{
		// Fluents and the goal index must be set first. The other initial overloads only add
		// operator, state, time and the fictitious flag on top.
		this.initial(own_fluents, other_agent_fluent);
		// A null operator leaves the field null. getOperator then returns a new empty list, and
		// addOperator creates one.
		if (operator!=null)	{
			this.operator = new ArrayList<DSPlanAction>(1);
			this.operator.add(operator);
		}	
				
		this.state = state;
		this.time_instant = time_instant;
		this.fictitious = isFictitious;
	}
	/**
	 * It initializes this class.
	 * @param own_fluents: own fluents of this partial state.
	 * @param other_agent_fluent: other fluents of this partial state.
	 * @param operator: operator of this partial state.
	 * @param state: current state.
	 * @param time_instant: time instant.
	 * @param isFictitious: indicates wheter this partial state is fictitious or not.
	 */
	private void initial(ArrayList<DSCondition> own_fluents, ArrayList<DSCondition> other_agent_fluent, ArrayList<DSPlanAction> operator, int state, double time_instant, boolean isFictitious)	{
		this.initial(own_fluents, other_agent_fluent);
		
		if (operator!=null)	{			
			this.operator = new ArrayList<DSPlanAction>(operator.size());
			this.operator.addAll(operator);
		}		
		this.state = state;		
		this.time_instant = time_instant;
		this.fictitious = isFictitious;
	}
	/**
	 * It initializes this class.
	 * @param own_fluents: own fluents of this partial state.
	 * @param other_agent_fluent: other fluents of this partial state.
	 */
	private void initial(ArrayList<DSCondition> own_fluents, ArrayList<DSCondition> other_agent_fluent)	{
		// own_fluents is kept by reference and must be non-null: the loop below and setHashMap
		// read its size.
		this.own_fluents = own_fluents;
		if (other_agent_fluent!=null)	{
			// Check if any goal state predicates appears also as a predicates of this agent. In order for an agent to be able to check the satisfaction of 
			// its own goal state we removed its own predicates from the other agents goal state. 
			for (DSCondition f : this.own_fluents) { 
				int index = -1;
				for (int i=0;i<other_agent_fluent.size();i++) {
					if (other_agent_fluent.get(i).toString().toLowerCase().equals(f.toString().toLowerCase())) {
						index = i;
						break;
					}					
				}
				if (index!=-1) other_agent_fluent.remove(index);
			}
		} 
		this.other_ag_fluents = other_agent_fluent;
		setHashMap();
	}

	public void setHashMap()	{
		// total is only the initial capacity of the index map.
		int total = own_fluents.size() + (other_ag_fluents==null?0:other_ag_fluents.size());	
		goal_state_index = null;		

		goal_state_index = new HashMap<DSVariables,Integer>(total);
		for (int i=0;i<own_fluents.size();i++) {
			// The first fluent per variable wins, and own fluents go in first, so they take
			// precedence over other agents' fluents on the same variable.
			if (!goal_state_index.containsKey(own_fluents.get(i).getFunction()))
				goal_state_index.put(own_fluents.get(i).getFunction(),i);
		}

		if (other_ag_fluents!=null)
			for (int i=0;i<other_ag_fluents.size();i++) {
				// Positions here restart at 0 in the other list, so a stored Integer does not say
				// which list it points into.
				if (!goal_state_index.containsKey(other_ag_fluents.get(i).getFunction()))
					goal_state_index.put(other_ag_fluents.get(i).getFunction(), i);
			}
	}

	/**
	 * goal_state_index is not rebuilt here. It keeps describing the previous list until setHashMap
	 * runs.
	 */
	public void setOwnGoalState(ArrayList<DSCondition> newGoalState)	{
		this.own_fluents = newGoalState;
	}

	/**
	 * A new map on each call. As in setHashMap, the own fluent wins when both lists hold the same
	 * variable.
	 */
	public HashMap<DSVariables,DSCondition> getGoalStateHashMap()	{
		HashMap<DSVariables,DSCondition> result = new HashMap<DSVariables,DSCondition>();
	
		for (DSCondition f : own_fluents) 
			if (!result.containsKey(f.getFunction())) result.put(f.getFunction(), f);

		if (this.other_ag_fluents!=null)
			for (DSCondition f : other_ag_fluents) 
				if (!result.containsKey(f.getFunction())) result.put(f.getFunction(), f);

		return result;
	}

	/**
	 * operator must be non-null. The internal list is created on first use.
	 */
	public void addOperator(ArrayList<DSPlanAction> operator)	{
		if (this.operator == null) this.operator = new ArrayList<DSPlanAction>();
		this.operator.addAll(operator);
	}

	public void addToOwnGoalState(ArrayList<DSCondition> addToGoalState, PlanningProblem planningProblem) {
		// The check covers own and other fluents, so a variable already held by another agent is
		// not added. The map is not updated inside the loop, so two new fluents on one variable
		// are both added.
		HashMap<DSVariables,DSCondition> nextgoals = getGoalStateHashMap();
		boolean added = false;
		for (DSCondition fluent : addToGoalState) {
			if(!nextgoals.containsKey(fluent.getFunction())) {
				DSCondition goal = planningProblem.createGroundedCondition(fluent.getCondition(), fluent.getFunction(), fluent.getValueExpression());
				this.own_fluents.add(goal);					
				added = true;
			}
		}
		nextgoals = null;
		// The index is rebuilt only when something was appended.
		if(added) setHashMap();
	}
	
	public String toPddl() {		
		// "\\n" is a backslash followed by n, not a line break, so the result is one line with
		// literal \n markers.
		String pre = "own[\\n";
		for (DSCondition precondition : own_fluents) {			
			// Only conditions whose code is 0 or 4 are written. Every other condition is left out
			// of the text.
			if (precondition.getCondition() == DSCondition.EQUAL || precondition.getCondition() == DSCondition.ASSIGN)
				pre += precondition.toString()+"\\n";		
		}
		pre += "]";
		if (other_ag_fluents!=null)	{
			pre += "\\nother[\\n";
			for (DSCondition precondition : other_ag_fluents) {
				if (precondition.getCondition() == DSCondition.EQUAL || precondition.getCondition() == DSCondition.ASSIGN)
					pre += precondition.toString()+"\\n";		
			}
			pre += "]";
		}		
		return pre;
	}	
	
	public boolean containsFictitious() {		
		return this.fictitious;
	}
	public String toString()	{
		// For example, time 2.0 starts with "G2.0". Unlike toPddl, this uses real line breaks.
		return "\nG"+this.time_instant+"\n\tstate="+this.toPddl()+"\n\taction="+this.operator;
	}
	
	public List<DSCondition> getFluents() 		{	
		// A new list, own fluents first. Edits to it do not touch this state.
		ArrayList<DSCondition> all_fluents = new ArrayList<DSCondition>(own_fluents);
		if (other_ag_fluents!=null) all_fluents.addAll(other_ag_fluents);
		return all_fluents;
	}
	public List<DSCondition> getOwnFluents() 	{	
		// Returns the live list, so edits to it change this state without rebuilding
		// goal_state_index.
		return own_fluents;	
	}
	public List<DSCondition> getOtherFluents()	{		
		return other_ag_fluents;	
	}
	public double getTimeInstant() 				{	
		return time_instant;	
	}		
	public int getState() 						{	
		return state;		
	}
	public ArrayList<DSPlanAction> getOperator() 		{	
		// When operator is null, the empty list returned here is fresh, so anything added to it is
		// not kept.
		if (operator==null) return new ArrayList<DSPlanAction>(0);
		return operator;	
	}

}
