package pelea.planning_task.common.enums;

/**
 * T_FAILURE: Tipos de fallo.
 * 
 */
public enum T_FAILURE {
	/**
	 * Three separate constants; BYACT_AND_TRGS is not a combination of the other two values.
	 */
	BYACTION,BYVALUE,BYACT_AND_TRGS
}
