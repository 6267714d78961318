// Stand-in for the Umeng analytics agent: no network. It times the session between resume and
// pause and logs its length.
package com.umeng.a;

import android.content.Context;
import android.util.Log;

final class d
{
	private long resumedAt;

	void a(Context context)
	{
	}

	/** Pause work, run by e with mode 0. */
	synchronized void b(Context context)
	{
		if(resumedAt != 0)
			Log.d("MobclickAgent", "session of " + (System.currentTimeMillis() - resumedAt) + " ms ended");
		resumedAt = 0;
	}

	/** Resume work, run by e with mode 1. */
	synchronized void c(Context context)
	{
		resumedAt = System.currentTimeMillis();
	}
}
