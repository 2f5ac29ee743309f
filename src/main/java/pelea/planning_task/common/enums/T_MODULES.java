/*
 * Lists planner module kinds and maps long module names to Enums.TYPET constants through two
 * parallel arrays, where position i of sname pairs with position i of snameOriginal.
 */
package pelea.planning_task.common.enums;

import pelea.atpa.common.enums.Enums;

/**
 * T_MODULES: Indica el tipo de planificador a utilizar.
 */
public enum T_MODULES {
	MODULE_REACTIVEPLANNER,MODULE_ANYTIME,MODULE_ALL,
	MODULE_LPG_ADAPT;
	
	private final static String sname[]={"reactive-planner","anytime-plan-adaptation"} ;
	private final static String snameOriginal[]={"rp","ds"} ;
	/**
	 * Indexes sname by ordinal, so only TYPET constants with ordinal 0 or 1 resolve.
	 */
	public static String getName(Enums.TYPET sym){return sname[sym.ordinal()];}
	/**
	 * Exact, case-sensitive match, e.g. "anytime-plan-adaptation" gives TYPET.valueOf("ds"); an
	 * unmatched name returns null.
	 */
	public static Enums.TYPET getOrdinal(String sym){
		for(int i=0;i<sname.length;i++)
			if(sym.compareTo(sname[i])==0)
				return Enums.TYPET.valueOf(snameOriginal[i]);
		return null;
	}
}
