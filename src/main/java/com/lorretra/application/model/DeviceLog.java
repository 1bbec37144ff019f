package com.lorretra.application.model;

/**
 * A log entry the watch sends (section, flag, time stamp and text), posted as an event object.
 */
public class DeviceLog {
    private int sect;
    private int fage;
    private long time;
    private String content;

    /**
     * The fields have no getters, so toString is the only way to read an entry's contents.
     */
    public DeviceLog(int sect, int fage, long time, String content) {
        this.sect = sect;
        this.fage = fage;
        this.time = time;
        this.content = content;
    }

    @Override
    public String toString() {
        return "DeviceLog{" +
                "sect=" + sect +
                ", fage=" + fage +
                ", time=" + time +
                ", content='" + content + '\'' +
                '}';
    }
}
