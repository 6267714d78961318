package com.jalrezo.uk.text;

import com.jalrezo.uk.Decoder;

// Holds a shared static StringBuffer.
public class SharedBuffer {
    public static StringBuffer buffer = new StringBuffer(Decoder.decode(""));

}
