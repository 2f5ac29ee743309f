package pelea.planning_task.common.enums;

/**
 * T_SORT: lista tipos de ordenación con los que se puede ordenar un plan.
 */
public enum T_SORT {
	/**
	 * DSPlan.sort takes this enum for both order and algorithm.
	 */
	MAYOR_MENOR,MENOR_MAYOR,BURBUJA,ASC_ALFABETIC,DESC_ALFABETIC;

}
