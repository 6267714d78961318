// Stand-in for a vendor SDK's module initializer: it does nothing, so that the splash runs.
package com.vendor.module;

import android.content.Context;

public final class ModuleInitializer
{
	public static void init(Context context)
	{
	}
}
