/*
 * Grounds the PDDL domain and problem on construction and leaves subclasses to turn the grounded
 * parser into a PlanningProblem. Both constructors go through defaultValues, which then calls
 * create_planning_problem, the hook that must assign planningProblem.
 */
package pelea.planning_task.common.parser;

import org.agreement_technologies.ground.ParserPddl;

import pelea.planning_task.common.PlanningProblem;

public abstract class ParserAbstract implements Parser{

	protected PlanningProblem planningProblem = null;
	

	/**
	 * Constructor.
	 * 
	 * @param domain_files
	 *            dominio.
	 */
	public ParserAbstract(String[] domain_files, boolean only_own_actions){
		// Uses a fixed agent name and, unlike the other constructor, does not call setAgentName.
		defaultValues(domain_files, "test_agent", only_own_actions);		
	}

	/*
	 * Constructor
	 */
	public ParserAbstract(String[] domain_files, String agent_name, boolean only_own_actions){
		defaultValues(domain_files, agent_name,only_own_actions);
		// Runs after create_planning_problem, so that hook must have set planningProblem or this
		// throws NullPointerException.
		planningProblem.setAgentName(agent_name);
	}

	private void defaultValues(String[] domain_files,
			String agent_name, boolean only_own_actions) {
		
		ParserPddl pPddl = new ParserPddl();
		// domain_files needs at least two entries: index 0 is the domain, index 1 the problem.
		// These are static fields shared by every ParserPddl user and must be set before
		// instantiate.
		ParserPddl.domain=domain_files[0];
		ParserPddl.problem=domain_files[1];
		ParserPddl.name=agent_name;
		ParserPddl.only_own_actions=only_own_actions;
		pPddl.instantiate();
		create_planning_problem(pPddl);
	}
	
	protected abstract void create_planning_problem(ParserPddl pPddl);
	
	@Override
	public PlanningProblem getPlanningProblem() {
		return planningProblem;
	}


}
