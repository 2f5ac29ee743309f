/*
 * Checks that each TYPET value maps to a T_MODULES name and back, checks the names of rp and ds,
 * and expects null for a name it does not know.
 */
package pelea.planning_task.common.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pelea.atpa.common.enums.Enums;

/**
 * Planner module names.
 */
public class T_MODULESTest {

	@Test
	public void pairsNamesWithTypes() {
		for (Enums.TYPET t : Enums.TYPET.values())
			assertEquals(t, T_MODULES.getOrdinal(T_MODULES.getName(t)));
		assertEquals("reactive-planner", T_MODULES.getName(Enums.TYPET.rp));
		assertEquals(Enums.TYPET.ds, T_MODULES.getOrdinal("anytime-plan-adaptation"));
		assertEquals(null, T_MODULES.getOrdinal("lpg-adapt"));
	}
}
