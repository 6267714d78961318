// Stand-in for a vendor start-up SDK's bootstrap: it does nothing, so that the splash runs.
package sdk.startup.core;

public final class SdkBootstrap
{
	public static void start()
	{
	}
}
