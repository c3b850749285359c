package com.renvivex.fridayreport.internal.crash.anr;

import com.renvivex.fridayreport.util.LogUtil;
import com.renvivex.fridayreport.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ANR trace parser from file.
 * This parser can get the information of a android app including:
 * 1. TimeStamp of this trace
 * 2. PID
 * 3. Process Name
 * 4. ThreadName and it's Stack
 */
public class ANRTraceParser {


    // index of start information string. the result is like:
    //"----- pid 10138 at 2015-09-22 10:00:05 -----",it's index is 0
    private static final int MATCHER_RESULT_POS_PATTERN = 0;
    /**
     * Positions in the array returned by matcherPattern: 0 holds the Pattern that matched, 1 the
     * matched line.
     */
    private static final int MATCHER_RESULT_POS_STR = 1;

    /**
     * getThreadState reads exactly this many lines after a thread header.
     */
    private static final int LINE_OF_THREAD_STATE = 3;

    private Pattern mTraceStartPattern;
    private Pattern mTraceEndPattern;
    private Pattern mProcessPattern;
    private Pattern mTracePattern;
    private Pattern mThreadNamePattern;
    private Pattern mTidPattern;
    private SimpleDateFormat mDateFormat;

    public ANRTraceParser() {
        // Patterns are applied with matches(), so each must cover the whole line.
        mTraceStartPattern = Pattern.compile("-{5}\\spid\\s\\d+\\sat\\s\\d+-\\d+-\\d+\\s\\d{2}:\\d{2}:\\d{2}\\s-{5}");
        mTraceEndPattern = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
        mProcessPattern = Pattern.compile("Cmd\\sline:\\s(\\S+)");
        // Matches thread headers like "\"main\" prio=5 tid=1 Native", with an optional "daemon "
        // before prio.
        mTracePattern = Pattern.compile("\".+\"\\s(daemon\\s){0,1}prio=\\d+\\stid=\\d+\\s.*");
        mThreadNamePattern = Pattern.compile("\".+\"");
        mTidPattern = Pattern.compile("tid=\\d+");
        // Locale.US keeps parsing independent of the device locale; times are read in the default
        // time zone. SimpleDateFormat keeps state while parsing, so one parser instance should be
        // used by one thread at a time.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public ANRTrace parse(String traceFilePath, boolean needStacks) {
        // Returns null for a blank path, a missing or unreadable file, or a trace that isValid
        // rejects.
        if(StringUtils.isBlank(traceFilePath)) {
            return null;
        }

        //Parse the input stream
        ANRTrace trace = parseInner(traceFilePath, needStacks);

        if(trace == null || !trace.isValid()) {
            //ANR TRACE is invalid
            LogUtil.e("Parse trace fail!");
            return null;
        }

        return trace;
    }

    private ANRTrace parseInner(String traceFilePath, boolean needStacks) {
        ANRTrace trace = null;
        //Construct a reader
        File f = new File(traceFilePath);

        // length() is logged before the existence check and reads 0 for a missing file.
        LogUtil.d("Start to parse trace, file size:"+f.length());
        if(!f.exists()||!f.canRead()) {
            //The file is invalid
            LogUtil.e("File don't exist or can't read, exists:"+f.exists()+" read:"+f.canRead());
            return null;
        }
        try {
            // The reader is closed through the BufferedReader in findFromReader's finally block;
            // FileReader uses the platform default charset.
            FileReader reader = new FileReader(f);
            trace = findFromReader(reader, needStacks);
        } catch (IOException e) {
            LogUtil.e("IO error", e);
        }
        return trace;
    }


    /**
     * Reads forward only. Each start line opens a new trace; if the file ends before another start
     * line, the last trace built is returned even without its end line.
     */
    private ANRTrace findFromReader(Reader reader, boolean needStacks) {
        ANRTrace trace = null;
        BufferedReader bufferedReader = null;
        try {
            //Construct a BufferedReader
            bufferedReader = new BufferedReader(reader);
            while (true) {
                //1 Start to find "-----pid xx at time -----"
                // find the beginning identifier
                // -----pid ------ which means one trace has begun
                Object[] objs = matcherPattern(bufferedReader, mTraceStartPattern);
                //It means eof, return the last trace found (if any)
                if(objs == null) {
                    return trace;
                }

                //1.2 Get the string
                String str = objs[MATCHER_RESULT_POS_STR].toString();
                // Splitting on whitespace gives "-----", "pid", the pid, "at", the date, the time
                // and "-----", so indexes 2, 4 and 5 are used.
                String[] startStrs = str.split("\\s");
                long pid = Long.parseLong(startStrs[2]);
                // A malformed date ends the whole parse through ParseException, and the last trace
                // built so far is returned.
                long time = mDateFormat.parse(startStrs[4]+" "+startStrs[5]).getTime();

                //2 Find Process Name
                objs = matcherPattern(bufferedReader, mProcessPattern);

                //2.1 Can't Find process name!
                if(objs == null) {
                    // A start line with no later "Cmd line:" line returns null, dropping any
                    // earlier trace.
                    return null;
                }
                Matcher matcher = mProcessPattern.matcher(objs[MATCHER_RESULT_POS_STR].toString());
                matcher.find();

                String process = matcher.group(1);

                //3 OK, construct the instance and wait for Threads
                trace = new ANRTrace();
                trace.setPid(pid);
                trace.setTimeStamp(time);
                trace.setProcessName(process);

                // thread stacks are parsed only when requested
                if (!needStacks) {
                    LogUtil.d("No need to parse stack traces and return");
                    return trace;
                }

                //3 Prepare to find threads
                while(true) {
                    // Thread headers and the end line are searched together; other lines in
                    // between are skipped.
                    objs = matcherPattern(bufferedReader, mTracePattern, mTraceEndPattern);

                    //3.1 Can't find any line, and I have to try the next one
                    if(objs == null) {
                        // At end of file the outer search also finds nothing and returns this
                        // trace.
                        break;
                    }

                    //3.2 I have encountered the mTraceEndPattern!
                    if(objs[MATCHER_RESULT_POS_PATTERN] == mTraceEndPattern) {
                        str = objs[MATCHER_RESULT_POS_STR].toString();
                        startStrs = str.split("\\s");

                        //4 Check if the pid is correct
                        long endPid = Long.parseLong(startStrs[2]);
                        // A pid mismatch or an invalid trace moves on to the next start line
                        // without returning.
                        if(trace.getPid() == endPid) {
                            //...then return the trace

                            if(trace.isValid()) {
                                LogUtil.d("ANR trace is valid and correct, return to client!");
                                return trace;
                            }
                        }

                        //5 I met the mTraceEndPattern, so this trace has come to an end
                        //I have to find the next one, and if there is no more, EOF
                        break;
                    }

                    //3.3 Ah, I have found another thread!
                    str = objs[MATCHER_RESULT_POS_STR].toString();
                    //Get the Thread Name
                    matcher = mThreadNamePattern.matcher(str);
                    matcher.find();
                    String threadName = matcher.group();
                    // Strips the surrounding quotes, so "\"main\"" becomes "main".
                    threadName = threadName.substring(1, threadName.length() - 1);

                    //Get the tid
                    matcher = mTidPattern.matcher(str);
                    matcher.find();
                    String tidStr = matcher.group();
                    // For "tid=12" this gives 12.
                    int tid = Integer.parseInt(tidStr.substring(tidStr.indexOf('=')+1));

                    //Put into the trace
                    //Get the state
                    String state = getThreadState(bufferedReader);

                    //Get the stack
                    String stack = getStackTrace(bufferedReader);

                    //Put these 3 strings into a string array, and then put in the mapping table
                    if(trace.isValid()) {
                        // Entries are stored only while the trace is valid; a later thread with
                        // the same name replaces the earlier entry, and state may be null at end
                        // of file.
                        if(trace.getThreadStacks() == null) {
                            trace.setThreadStacks(new HashMap<String, String[]>());
                        }

                        // Each value is {state, stack, tid as text}.
                        trace.getThreadStacks().put(threadName, new String[]{state,stack,
                                Integer.toString(tid)});
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.e("IO error", e);
        } catch (ParseException e) {
            LogUtil.e("Paste error", e);
        } finally {
            if(bufferedReader!=null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LogUtil.e("Close reader error", e);
                }
            }
        }

        return trace;
    }

    /**
     * Returns {pattern, line} for the first line fully matching any pattern, tried in argument
     * order; earlier lines are consumed. Returns null at end of file.
     */
    private Object[] matcherPattern(BufferedReader reader, Pattern... patterns) throws IOException {
        if(reader == null || patterns == null) {
            return null;
        }

        String str;
        Object []objs = null;
        OUTER:while(true) {
            str = reader.readLine();
            if(str == null) {
                //EOF
                break OUTER;
            }
            for(Pattern p : patterns) {
                if(p.matcher(str).matches()) {
                    objs = new Object[]{p, str};
                    break OUTER;
                }
            }
        }
        return objs;
    }

    private String getThreadState(BufferedReader reader) throws IOException {
        String line;
        StringBuilder state = new StringBuilder();
        for(int i = 0; i <LINE_OF_THREAD_STATE; i++) {
            line = reader.readLine();

            if(line == null) {
                // Null when the file ends within these lines.
                return null;
            }

            state.append(line).append("\n");
        }
        return state.toString();
    }

    private String getStackTrace(BufferedReader reader) throws IOException {
        String line;
        StringBuilder stack = new StringBuilder();
        //Read until an empty line
        while(true) {
            line = reader.readLine();

            // The stack ends at the first blank or whitespace-only line, or at end of file; that
            // line is consumed.
            if(line == null ||line.trim().length()<=0) {
                break;
            }
            stack.append(line).append("\n");
        }

        return stack.toString();
    }
}
