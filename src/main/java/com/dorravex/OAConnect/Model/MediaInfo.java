/*
 * Wraps one long duration, which reads 0 until setDuration is called.
 */
package com.dorravex.OAConnect.Model;

public class MediaInfo {
    private long duration;

    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }
}
