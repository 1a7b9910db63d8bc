/*
 * Resolves layout and view ids from their resource names in the calling context's package at run
 * time.
 */
package com.renlara.achievemodule.test;

import android.content.Context;

/**
 * Looks resources up by name, so that this screen needs no R class of its own.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		// getIdentifier answers 0 when no resource of that name exists.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
