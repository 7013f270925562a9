/*
 * Lets a fragment answer, through allowBackPress, whether a back press may proceed.
 */
package com.bravimex.interfaces;

public interface OnFragmentBackPressedListener {

	public boolean allowBackPress();
}
