package pelea.atpa.common.enums;

/**
 * Enums: planner module types (T_MODULES pairs its names with TYPET by position) and approaches.
 */
public class Enums {
	public enum TYPET {
		rp, ds
	}

	public enum APPROACH {
		APP_POS_EFFECTS
	}
}
