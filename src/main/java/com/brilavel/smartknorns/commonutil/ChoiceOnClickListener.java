package com.brilavel.smartknorns.commonutil;

import android.content.DialogInterface;

/**
 * Remembers the row picked in a single-choice dialog; 0 until another row is picked.
 */
public class ChoiceOnClickListener implements DialogInterface.OnClickListener {

	private int which = 0;

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.which = which;
	}

	public int getWhich() {
		return which;
	}

	public void setWhich(int which) {
		this.which = which;
	}
}
