package com.jalrezo.uk.text;

import com.jalrezo.uk.Decoder;

// Holds a shared static StringBuffer.
public class SharedBuffer {
    // Shared static text buffer.
    /**Shared text buffer.*/
    public static StringBuffer buffer = new StringBuffer(Decoder.decode(""));

}
