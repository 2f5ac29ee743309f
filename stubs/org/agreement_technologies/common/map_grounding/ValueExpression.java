// Stand-in for the outside grounding library (not served by any registry): only the members this project calls.
package org.agreement_technologies.common.map_grounding;

public interface ValueExpression {
	int getType();
	String getValue();
	GroundedVar getVar();
	ValueExpression getLeftExpression();
	ValueExpression getRightExpression();
}
