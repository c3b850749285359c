package com.renvivex.fridayreport.internal.crash.anr;

import com.renvivex.fridayreport.util.StringUtils;

import java.util.HashMap;

/**
 * One process's entry in an ANR trace file, as ANRTraceParser reads it, with the messages that
 * ANRWatchDog adds from the process error state.
 */
public class ANRTrace {
    private long pid;
    private long timeStamp;
    private String processName;
    private HashMap<String, String[]> threadStacks;
    private String shortMsg;
    private String longMsg;

    /** A trace names a process and its pid. */
    public boolean isValid() {
        return pid > 0 && !StringUtils.isBlank(processName);
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    /** Thread name → {state, stack, tid}. */
    public HashMap<String, String[]> getThreadStacks() {
        return threadStacks;
    }

    public void setThreadStacks(HashMap<String, String[]> threadStacks) {
        this.threadStacks = threadStacks;
    }

    public String getShortMsg() {
        return shortMsg;
    }

    public void setShortMsg(String shortMsg) {
        this.shortMsg = shortMsg;
    }

    public String getLongMsg() {
        return longMsg;
    }

    public void setLongMsg(String longMsg) {
        this.longMsg = longMsg;
    }

    @Override
    public String toString() {
        return "ANRTrace{pid=" + pid + ", timeStamp=" + timeStamp + ", processName=" + processName
                + ", shortMsg=" + shortMsg + "}";
    }
}
