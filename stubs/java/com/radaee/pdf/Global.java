package com.radaee.pdf;

/** Stand-in for the native PDF library's global settings (shrunk names). */
public class Global {
    /** Colour of selected text, ARGB. */
    public static int d = 0x400078FF;
}
