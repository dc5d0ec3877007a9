/*
 * Keeps an ad-free flag in private shared preferences; it is read once at construction and then
 * cached in a field.
 */
package com.yx.boxinghero;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DoodlePreferences {

	private SharedPreferences prefs;

	private boolean adFree;
	

	public DoodlePreferences(Activity activity) {

		prefs = activity.getSharedPreferences("adFree", Context.MODE_PRIVATE);
		adFree = prefs.getBoolean("adFree", false);
	}

	public void setAdFree(boolean adFree) {
		// The flag only moves from false to true: once it is set, setAdFree(false) is ignored.
		if (!this.adFree && this.adFree != adFree) {
			this.adFree = adFree;

			prefs.edit().putBoolean("adFree", adFree).commit();
		}
	}

	public boolean isAdFree() {
		return adFree;
	}


}
