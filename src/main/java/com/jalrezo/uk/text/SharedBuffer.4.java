package com.jalrezo.uk.text;

import com.jalrezo.uk.Decoder;

public class SharedBuffer {
    
    /**Shared text buffer.*/
    public static StringBuffer buffer = new StringBuffer(Decoder.decode(""));
}
