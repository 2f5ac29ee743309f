// Stand-in for the outside grounding library (not served by any registry): only the members this project calls.
package org.agreement_technologies.common.map_grounding;

public interface GroundedEff {
	GroundedVar getVar();
	ValueExpression getValueExpression();
	int getCondition();
	int getTimeSpecifier();
}
