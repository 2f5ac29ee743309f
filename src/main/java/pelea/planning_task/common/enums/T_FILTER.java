package pelea.planning_task.common.enums;

/**
 * T_FILTER: tipos de filtros para los valores compartidos por agentes.
 */
public enum T_FILTER {
	/**
	 * A T_FILTER value holds one filter kind; the two cannot be combined in one value.
	 */
	BY_TRGS,BY_REL_VAR
}
