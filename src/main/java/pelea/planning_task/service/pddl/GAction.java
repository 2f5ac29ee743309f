package pelea.planning_task.service.pddl;

import java.util.ArrayList;

import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.DSDuration;

/** 
 * This class refers to a lifted or parameterized action, which is a class that contains a follow of 
 * actions connected through the propositional variables. For example: (drive auto1 A) is instantiated 
 * with offered "auto1" and a "B" having the preconditions is in (auto1, A) and being in (auto1, A), 
 * and effects being in (auto1, B) and not being in (auto1, A).
 * 
 */
public class GAction extends NAction	{
    /**
     * The array is stored as passed and returned as is by getIndex, so changes made by the caller
     * or by a reader show up here.
     */
    private int[] index;

    /**
     * Constructor of the class GAction.java.
     * @param index: index of this action.
     * @param name: name of this action.
     * @param minTime: minimum time that the action takes to be executed.
     * @param params: parameterized values of the action.
     * @param precs: preconditions to be satisfied to execute the action.
     * @param effs: effects of the action.
     * @param dur: duration of the action.
     */
    public GAction(int[] index, String name, int minTime, String[] params, ArrayList<DSCondition> precs, ArrayList<DSCondition> effs, DSDuration dur)	{
        // toString and hashCode are inherited from NAction and use only name and parameters. Two
        // GActions that differ only in index have the same hash.
        super(name, minTime, params, precs, effs, dur);
        this.index = index;
    }

    public int[] getIndex()	{
        return index;
    }
    
}
