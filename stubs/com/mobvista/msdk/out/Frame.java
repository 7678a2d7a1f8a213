/* Stand-in for the Mobvista SDK (not the real library): only the members this project calls. */
package com.mobvista.msdk.out;

/** A frame of campaigns; the stand-in never loads frames. */
public class Frame {
}
