package pelea.planning_task.service.pddl;

import java.util.ArrayList;

import pelea.planning_task.common.pddl.DSAction;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.DSDuration;

/**
 * This class refers to an action of the planning problem.
 * 
 */
public class NAction implements DSAction  {
	private String name;
	private ArrayList<String> parametres = null;
	private DSDuration duration;
	private ArrayList<DSCondition> conditions = null;
	private ArrayList<DSCondition> effects = null;
	private int minTime;
	protected String string = null;
	protected int hashCode = 0;

	/**
	 * Constructor of the class NAction.java.
	 * @param name: name of this action.
	 * @param minTime: minimum time that the action takes to be executed.
	 * @param params: parameterized values of the action.
	 * @param precs: preconditions to be satisfied to execute the action.
	 * @param effs: effects of the action.
	 * @param dur: duration of the action.
	 */
	public NAction(String name, int minTime, String[] params, ArrayList<DSCondition> precs, ArrayList<DSCondition> effs, DSDuration dur) 	{
		this.name = name;
		this.minTime = minTime;
		this.duration = dur;
		// A null argument leaves the matching list null rather than empty, so the getters for
		// parameters, conditions and effects may return null.
		if (params!=null)	{
			this.parametres = new ArrayList<String>(params.length);
			// Inputs are copied into new lists, so later edits to the caller's array or lists do
			// not reach this action. The DSCondition objects themselves are shared.
			for (int i=0; i<params.length; i++) this.parametres.add(params[i]);
		}
		if (precs!=null) 	{
			this.conditions = new ArrayList<DSCondition>(precs.size());
			for (int i=0; i<precs.size(); i++) this.conditions.add(precs.get(i));
		}
		if (effs!=null)	{
	    	this.effects = new ArrayList<DSCondition>(effs.size());
			for (int i=0; i<effs.size(); i++) this.effects.add(effs.get(i));
	    }
	}
	
	public String getName()	{
		return name;
	}
	public ArrayList<String> getParametres()	{
		return parametres;
	}
	public ArrayList<DSCondition> getConditions() 	{
		return conditions;
	}
	public ArrayList<DSCondition> getEffects()	{
		return effects;
	}
	public int getMinTime()	{
		return minTime;
	}
	public DSDuration getDuration() 	{
		return duration;
	}
	
	@Override
	public String toString() {
		// Cached after the first call. Name and parameters are not reassigned after construction.
		if(this.string != null) 
			return this.string;
	
		this.string = this.name + " ";
		if(this.parametres != null) {
			for(String s : this.parametres) 
				this.string += s + " ";
		}
		// trim drops the trailing space. For example, "drive" with parameters "auto1", "A" gives
		// "drive auto1 A".
		this.string = this.string.trim();
		return this.string;
	}
	
	@Override
	public int hashCode() {
		// 0 means "not yet computed". If the real hash is 0, it is recomputed on every call with
		// the same result.
		if(this.hashCode == 0) 
			this.hashCode = genericHash(this.toString().hashCode());
		return this.hashCode;
	}
	
	private int genericHash(final int... fieldHashes) {
		int result = 1;
		for (int hash : fieldHashes) {
			// With the single field used here, the result is 37 + the hash of toString().
			result = ((37 * result) + hash);
		}
		return result;
	}
}
