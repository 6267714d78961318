// Stand-in for the Umeng SDK's start-up call made in MainActivity.onCreate: no network, it does nothing.
package com.umeng.b;

import android.content.Context;

public final class b
{
	public static void a(Context context)
	{
	}
}
