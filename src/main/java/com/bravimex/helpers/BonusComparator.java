/*
 * Orders performance bonuses by their integer mount field, smallest first, for sorting bonus
 * lists.
 */
package com.bravimex.helpers;

import com.bravimex.model.PerformanceBonus;

import java.util.Comparator;

public class BonusComparator implements Comparator<PerformanceBonus> {

	@Override
	public int compare(PerformanceBonus lhs, PerformanceBonus rhs) {
		return Integer.compare(lhs.mount, rhs.mount);
	}

}
