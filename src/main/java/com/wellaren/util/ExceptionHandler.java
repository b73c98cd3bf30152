/*
 * Logs an exception at error level under the tag ExceptionHandler.
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionHandler {

	public static void handle(Exception ex) {
		Log.e("ExceptionHandler", String.valueOf(ex.getMessage()), ex);
	}
}
