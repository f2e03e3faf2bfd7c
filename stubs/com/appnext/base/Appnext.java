// Stand-in for the Appnext ad SDK, which is not rebuilt here: init does nothing and reaches no
// network.
package com.appnext.base;

import android.content.Context;

public final class Appnext {

	public static void init(Context context) {
	}
}
