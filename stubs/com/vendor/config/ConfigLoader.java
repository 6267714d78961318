// Stand-in for a vendor SDK's remote configuration loader: it loads nothing, so that the splash runs.
package com.vendor.config;

import android.content.Context;

public final class ConfigLoader
{
	public static void load(Context context)
	{
	}
}
