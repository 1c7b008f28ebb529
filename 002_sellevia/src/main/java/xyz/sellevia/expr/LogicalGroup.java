/*
 * Combines a list of Boolean operands with short-circuit AND or OR. The group made by newAll stops
 * at the first FALSE operand and returns FALSE, and the one made by newAny stops at the first TRUE
 * and returns TRUE. negate swaps both outcomes but keeps the value searched for, which gives NAND
 * or NOR.
 */
package xyz.sellevia.expr;

import java.util.List;
import xyz.sellevia.api.flexquery.QueryState;

@SuppressWarnings("unchecked")
final class LogicalGroup extends BooleanOperation {
	private boolean
		expected;

	private Boolean
		ifMatched, ifUnmatched;

	private LogicalGroup(List operands, boolean expected) {
		super(operands);
		this.expected = expected;

		if (expected) {
			ifMatched = Boolean.TRUE;
			ifUnmatched = Boolean.FALSE;
		} else {
			ifMatched = Boolean.FALSE;
			ifUnmatched = Boolean.TRUE;
		}		
	}

	// Invert the matched and unmatched values.
	final void negate() {
		if (ifMatched == Boolean.TRUE) {
			ifMatched = Boolean.FALSE;
			ifUnmatched = Boolean.TRUE;
		} else {
			ifMatched = Boolean.TRUE;
			ifUnmatched = Boolean.FALSE;
		}
	}

	@Override
	public final Object evaluate(QueryState state) {
		boolean currentExpectedValue = expected;

		for (Expression op : operands) {
			if (
				((Boolean) op.evaluate(state)).booleanValue()	== currentExpectedValue
					) 
				return ifMatched;		
		}

		// This is reached when no operand matched, including for an empty list: an all-group gives
		// TRUE and an any-group gives FALSE.
		return ifUnmatched;		
	}
	
	static LogicalGroup newAll(List operands) {
		return new LogicalGroup(operands, false);
	}

	static LogicalGroup newAny(List operands) {
		return new LogicalGroup(operands, true);
	}
}
