/*
 * Static entry points sharing one d instance. a and b each start a new e built from that d, the
 * context and mode 0 or 1; MainActivity and SettingActivity call a on pause and b on resume. c
 * passes the context to d's a method.
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.common.a_2;

public final class a 
{
	private static final d a = new d();

	public static void a(Context context)
	{
		d agent = a;
		// Any exception is caught and logged, so the calling lifecycle method never fails here. A
		// null context is logged rather than passed on.
		try
		{
			if(context == null)
				a_2.b("MobclickAgent", "unexpected null context in onPause");
			else
				(new e(agent, context, 0)).start();
		}
		catch(Exception exception)
		{
			a_2.b("MobclickAgent", "Exception occurred in Mobclick.onRause(). ", exception);
		}
	}

	public static void b(Context context) 
	{
		d agent = a;
		try
		{
			if(context == null)
				a_2.b("MobclickAgent", "unexpected null context in onResume");
			else
				(new e(agent, context, 1)).start();
		}
		catch(Exception exception)
		{
			a_2.b("MobclickAgent", "Exception occurred in Mobclick.onResume(). ", exception);
		}
	}

	public static void c(Context context)
	{
		a.a(context);
	}
}
