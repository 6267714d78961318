// Stand-in for a vendor start-up SDK's entry point: it does nothing, so that the splash runs.
package sdk.startup.core;

import android.content.Context;

public final class CoreInitializer
{
	public static void init(Context context)
	{
	}
}
