/*
 * A static entry point that calls remove() on the AdManager instance for the given context.
 */
package com.nn;

import android.content.Context;

public class VponDestroy {
	public static void remove(Context c){
		AdManager.getInstance(c).remove();		
	}
}
