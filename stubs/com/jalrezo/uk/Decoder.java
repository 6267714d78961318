// Stand-in for the string decoder that the app's outside code hides its strings with.
// It decodes nothing: it hands back the text it is given.
package com.jalrezo.uk;

public final class Decoder
{
	public static String decode(String text)
	{
		return text;
	}
}
