/*
 * Bonus tier with an id, an integer mount and a percent; BonusComparator sorts by mount.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

public class PerformanceBonus {

	@SerializedName("bonus_id")
	public int bonusId;
	
	public int mount;
	public int percent;
}
