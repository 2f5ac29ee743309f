// Stand-in for the outside grounding library (not served by any registry): only the members this project calls.
package org.agreement_technologies.ground;

import org.agreement_technologies.common.map_grounding.GroundedTask;

/**
 * Reads the domain and problem files named in the static fields, and grounds them (see Grounder).
 */
public class ParserPddl {
	public static String domain;
	public static String problem;
	public static String name;
	public static boolean only_own_actions;

	private GroundedTask task;

	/**
	 * Throws an unchecked exception naming the file when a file cannot be read or is not valid PDDL.
	 */
	public void instantiate() {
		task = new Grounder(domain, problem, name, only_own_actions);
	}

	public GroundedTask getGroundedTask() {
		return task;
	}
}
