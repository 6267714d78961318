// Stand-in for the Umeng analytics worker thread: it runs the agent's pause (mode 0) or resume
// (mode 1) work off the caller's thread.
package com.umeng.a;

import android.content.Context;

final class e extends Thread
{
	private final d agent;
	private final Context context;
	private final int mode;

	e(d agent, Context context, int mode)
	{
		this.agent = agent;
		this.context = context;
		this.mode = mode;
	}

	@Override
	public void run()
	{
		if(mode == 0)
			agent.b(context);
		else
			agent.c(context);
	}
}
