package pelea.planning_task.service.parser;

import org.agreement_technologies.ground.ParserPddl;

import pelea.planning_task.common.parser.ParserAbstract;
import pelea.planning_task.service.PlanningProblemImp;

/**
 * This class implements the ParserAbstract and creates an instance of PlanningProblemImp.
 * 
 */
public class ParserImp extends ParserAbstract 	{
	/**
	 * Constructor of the class ParserImp.java.
	 * @param domainProblem: List with the files (domain, problem) to parse.
	 * @param own_actions: Indicates which actions the agent owns.
	 */
    public ParserImp(String[] domainProblem, boolean own_actions) 	{
    	// The two-argument form passes the fixed agent name "test_agent" to ParserAbstract, so
    	// only actions carrying that prefix are selected.
    	super(domainProblem, "test_agent", own_actions);
    }
    /**
	 * Constructor of the class ParserImp.java.
	 * @param domainProblem: List with the files (domain, problem) to parse.
	 * @param agent: actions whose name starts with the prefix of identification (agent) are added to the 
	 * 		planning problem.
	 * @param own_actions: Indicates which actions the agent owns.
	 */
    public ParserImp(String[] domainProblem, String agent, boolean own_actions)	{
    	super(domainProblem, agent, own_actions);
    }
		
    /**
     * Binds this parser to PlanningProblemImp: whatever this method stores in planningProblem is
     * the problem the parser hands out.
     */
    protected void create_planning_problem(ParserPddl parserPddl)	{
    	planningProblem = new PlanningProblemImp(parserPddl);
    }
    
}
