/*
 * Stand-in for the Siemens device API (com.siemens.mp.game.Vibrator), which no registry serves.
 * It holds only the member Platform calls; a phone's vibrator is a device, so this stand-in only
 * records the last request, which is what a test or a run can see of it.
 */
package com.siemens.mp.game;

public class Vibrator {
    /** Duration of the last vibration asked for, in milliseconds; 0 before any. */
    public static int lastDuration;
    /** How many vibrations were asked for. */
    public static int count;

    public static void triggerVibrator(int duration) {
        lastDuration = duration;
        count++;
    }
}
