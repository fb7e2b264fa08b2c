/*
 * Work that an alarm broadcast runs with the receiving context.
 */
package com.alrorix.myambrogio.core.receivers;

import android.content.Context;

public interface Callable {

	void _do(Context act);
}
