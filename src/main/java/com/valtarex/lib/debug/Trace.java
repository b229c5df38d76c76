/*
 * Provides a static debug log that writes formatted lines to the console, to a file, or to both,
 * as configured from a Properties set. startLogging first calls stopLogging, then reads each
 * setting into the shared TraceDestination, TraceLevel, TraceFormat and TraceFilter objects, opens
 * the writers and logs a banner. logInfo, logFine and logError each check the destination, their
 * level and the filter before handing off to write. write builds the line from the enabled fields
 * and prints it to each open, enabled writer, switching to a new file under a class-wide lock once
 * the size limit is reached. The string table is built by decode when the class is initialized,
 * before any other static field.
 */
package com.valtarex.lib.debug;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Trace provides logging facilities that are intended for debugging purposes.
 *
 * Entries are written to the console and/or a log file as set up by a
 * Properties configuration given to startLogging. Entries may carry the date,
 * time, thread name and context, may be filtered by context and message
 * strings, and the log file may be rotated once it reaches a size limit.
 */

public class Trace
{

    // Encoded string constants, decoded by the "decode" method below
    // when the class is initialized.
    private static final String[] strings = new String[]
        {
            decode(toXorChars("")),
            "Trace stopped: ", // 1
            "Stopping trace", // 2
            "<", // 3
            decode(toXorChars("")),
            ".log", // 5
            decode(toXorChars("")),
            decode(toXorChars("")),
            "rw", // 8
            "..", // 9
            "] ", // 10
            "ERROR: ", // 11
            decode(toXorChars("")),
            ".log", // 13
            "  file append     = ", // 14
            "  fine            = ", // 15
            "inclusive", // 16
            "trace.filter.message", // 17
            "trace.file", // 18
            "trace.error", // 19
            decode(toXorChars("")),
            "  filter kind     = ", // 21
            "exclusive", // 22
            "trace.properties", // 23
            decode(toXorChars("")),
            "false", // 25
            "none", // 26
            "  info            = ", // 27
            "  context filter  = ", // 28
            "context", // 29
            decode(toXorChars("")),
            "  file output     = ", // 31
            "inclusive", // 32
            "trace.context.width", // 33
            "os.name", // 34
            "  file size limit = ", // 35
            "trace.info", // 36
            "false", // 37
            "  error           = ", // 38
            "false", // 39
            "  stack trace     = ", // 40
            "date", // 41
            "trace.file.append", // 42
            "trace.stacktrace", // 43
            "os.version      = ", // 44
            "false", // 45
            "Trace started: ", // 46
            "java.vendor", // 47
            "false", // 48
            "java.version", // 49
            "Starting trace", // 50
            "trace.asserts", // 51
            "thread", // 52
            decode(toXorChars("")),
            "Invalid stream pattern: ", // 54
            "  stream pattern  = ", // 55
            "user.dir", // 56
            "user.dir        = ", // 57
            "trace.filter.context", // 58
            "trace.streams", // 59
            "trace.console", // 60
            "false", // 61
            "  file count limit = ", // 62
            decode(toXorChars("")),
            "  message filter  = ", // 64
            "trace.file.count", // 65
            "  console output  = ", // 66
            "false", // 67
            "trace.fields", // 68
            "date time context", // 69
            "os.version", // 70
            decode(toXorChars("")),
            "time", // 72
            "java.version    = ", // 73
            "os.name         = ", // 74
            "false", // 75
            "trace.fine", // 76
            "trace.file.size", // 77
            "java.vendor     = ", // 78
            "yyyy-MM-dd", // 79
            "exclusive", // 80
            "HH:mm:ss.SSS", // 81
            "Settings:", // 82
            "  filter          = ", // 83
            decode(toXorChars("")),
            "trace.filter", // 85
            ".log" // 86
        };

    // private fields

    private static TraceDestination destination = new TraceDestination();

    /**
     * Chooses which of date, time, thread name and bracketed context lead each line, and the
     * column width the context is fitted to.
     */
    private static TraceFormat format = new TraceFormat();

    /**
     * Separate on/off switches for info, fine and error entries and for adding stack traces; the
     * info switch also gates the internal log lines and isTraceEnabled.
     */
    private static TraceLevel level = new TraceLevel();

    /**
     * Holds the filter mode and the context and message substrings that isFiltered tests against.
     */
    private static TraceFilter filter = new TraceFilter();

    /**
     * Created once, over System.out with autoflush, and reused on later starts; stopLogging only
     * drops the reference and never closes it, so System.out stays open.
     */
    private static PrintWriter consoleWriter = null;

    /**
     * Replaced on each rotation and set to null by close, stopLogging, or a failed open; write
     * returns before any file output while it is null.
     */
    private static PrintWriter fileWriter = null;

    /**
     * Created lazily by startLogging and kept across restarts; format() locks on it for each use.
     */
    private static SimpleDateFormat dateFormat = null;

    private static SimpleDateFormat timeFormat = null;

    /**
     * Compiled from trace.streams; when that property is absent or invalid the earlier pattern is
     * kept, and while it is null isStreamLogged returns false.
     */
    private static Pattern messagePattern = null;

    /**
     * Used only by getFullStreamName; format() locks on it like the other formats.
     */
    private static SimpleDateFormat streamNameFormat =
        new SimpleDateFormat("yyyyMMdd-HHmmss");

    /**
     * Makes trace.file.size count in units of one million bytes, so a value of 5 gives a threshold
     * of 5 * 1000000 - 100 = 4,999,900 bytes.
     */
    private static int bytesPerUnit = 1000000;

    /**
     * Zero turns size checks and rotation off.
     */
    private static int fileSizeLimit = 0;

    /**
     * Number of files in the rotation cycle, counting the base file.
     */
    private static int fileCountLimit = 0;

    /**
     * Suffix number of the current rotated file; 0 means the base file.
     */
    private static int fileIndex = 0;

    /**
     * Rotated file names are built from this base name, not from the file name given to
     * startLogging.
     */
    private static String logBaseName =
        "trace";

    /**
     * Held so write can check the file length before each line.
     */
    private static File logFile = null;

    // Public counter, not used by this class.
    public static int count = 0;

    /**
     * Applies a full configuration: each flag is read with a default of false, limits and fields
     * are parsed, writers are opened, and a banner with the runtime properties and settings is
     * logged. Any exception raised after the configuration is loaded is swallowed, which leaves
     * whatever was set up before it in place.
     */
    public static void startLogging(String fileName, Properties logConfig)
    {
        boolean doAsserts = Assert.traceAsserts;
        Boolean isConsoleOutput = null;
        Boolean isFileOutput = null;
        Boolean isFileAppend = null;
        Boolean isInfoEnabled = null;
        Boolean isFineEnabled = null;
        Boolean isErrorEnabled = null;
        Boolean isStackTraceEnabled = null;
        String fileSizeStr = null;
        String fileCountStr = null;
        Boolean isAssertEnabled = null;
        String traceFields = null;
        String contextWidthStr = null;

        try
        {
            // Closes the previous file and disables both destinations, so a failed load below
            // leaves tracing off.
            stopLogging();

            /*
             * If the logConfig is null, try to load the logging configuration
             * from the default property file.
             */
            if (logConfig == null)
            {
                // The relative name resolves against the working directory; if it is missing or
                // unreadable the method returns with nothing enabled.
                try
                {
                    File cfgFile = new File(strings[23]);
                    FileInputStream fis = new FileInputStream(cfgFile);

                    logConfig = new Properties();
                    logConfig.load(fis);
                    fis.close();
                } catch (Exception e)
                {
                    // Nothing.
                    return;
                }
            }

            /*
             * Set up the enable states one at a time, each with a default
             * value.
             */
            isConsoleOutput = new Boolean(logConfig.getProperty(strings[60],
                strings[39]).trim());
            // The Boolean string constructor yields true only for "true" in any case, so a typo
            // such as "yes" disables the output.
            destination.enableConsoleOutput(isConsoleOutput);

            isFileOutput = new Boolean(logConfig.getProperty(strings[18],
                strings[25]).trim());
            isFileAppend = new Boolean(logConfig.getProperty(strings[42],
                strings[48]).trim());
            // Records the append flag together with the file switch; it also decides below whether
            // the opened file is truncated.
            destination.enableFileOutput(isFileOutput, isFileAppend);
            isInfoEnabled = new Boolean(logConfig.getProperty(strings[36],
                strings[67]).trim());
            level.enableInfo(isInfoEnabled);
            isFineEnabled = new Boolean(logConfig.getProperty(strings[76],
                strings[61]).trim());
            level.enableFine(isFineEnabled);
            isErrorEnabled = new Boolean(logConfig.getProperty(strings[19],
                strings[45]).trim());
            level.enableError(isErrorEnabled);
            isStackTraceEnabled = new Boolean(logConfig.getProperty(
                strings[43], strings[37]).trim());
            level.enableStackTrace(isStackTraceEnabled);
            // An absent key gives "" here, which fails the digit check below and becomes 0.
            fileSizeStr = logConfig.getProperty(strings[77], "").trim();
            try
            {
                // At most nine digits keeps the value below 1,000,000,000, so the Integer parse
                // cannot overflow; signs, spaces inside and letters all fall back to 0.
                if ((fileSizeStr == null) || !fileSizeStr.matches("\\d{1,9}")) // default
                {
                    fileSizeStr = "0";
                }
            } catch (Exception e)
            {
                throw (e);
            }

            // For example "25" gives a limit of 25 units, that is about 25,000,000 bytes before
            // rotation.
            fileSizeLimit = (new Integer(fileSizeStr)).intValue();
            fileCountStr = logConfig.getProperty(strings[65], "").trim();
            try
            {
                if ((fileCountStr == null) || !fileCountStr.matches("\\d{1,9}")) // default
                {
                    fileCountStr = "0";
                }
            } catch (Exception e)
            {
                throw (e);
            }
            // Parsed the same way as the size limit; 0 is kept as is and affects how rotation
            // numbers files.
            fileCountLimit = (new Integer(fileCountStr)).intValue();
            isAssertEnabled = new Boolean(logConfig.getProperty(strings[51],
                strings[75]).trim());
            // The assert setting is passed on to Assert; doAsserts above is read but not consulted
            // afterwards.
            Assert.setEnabled(isAssertEnabled);
            // Defaults to date, time and context, leaving out the thread name.
            traceFields = logConfig.getProperty(strings[68], strings[69])
                .trim();
            contextWidthStr = logConfig.getProperty(strings[33], "").trim();
            try
            {
                // An empty or non-numeric width throws and is ignored, leaving the previous width
                // unchanged.
                format.setContextWidth(Integer.parseInt(contextWidthStr));
            } catch (Exception e)
            {
            }
            try
            {
                // The field words are found by substring, so "datetime" enables both date and time
                // and order does not matter.
                if (traceFields.indexOf(strings[41]) != -1)
                {
                    format.enableDate(true);
                } else
                {
                    format.enableDate(false);
                }
            } catch (Exception e)
            {
                throw (e);
            }
            try
            {
                if (traceFields.indexOf(strings[72]) != -1)
                {
                    format.enableTime(true);
                } else
                {
                    format.enableTime(false);
                }
            } catch (Exception e)
            {
                throw (e);
            }
            try
            {
                if (traceFields.indexOf(strings[52]) != -1)
                {
                    format.enableThread(true);
                } else
                {
                    format.enableThread(false);
                }
            } catch (Exception e)
            {
                throw (e);
            }
            try
            {
                if (traceFields.indexOf(strings[29]) != -1)
                {
                    format.enableContext(true);
                } else
                {
                    format.enableContext(false);
                }
            } catch (Exception e)
            {
                throw (e);
            }
            boolean isFiltered = false;
            boolean isFilterExclusive = false;
            // Only "inclusive" or "exclusive" in any case switches filtering on; the default
            // "none" and any other text leave it off.
            String filterType = (logConfig.getProperty(strings[85],
                strings[26])).trim();
            try
            {
                if (filterType.equalsIgnoreCase(strings[16]))
                {
                    isFiltered = true;
                    isFilterExclusive = false;
                } else if (filterType.equalsIgnoreCase(strings[80]))
                {
                    isFiltered = true;
                    isFilterExclusive = true;
                }
            } catch (Exception e)
            {
                throw (e);
            }
            // Context and message filter strings are stored even when filtering is off, but
            // isFiltered ignores them then.
            filter.enableFilter(isFiltered, isFilterExclusive);
            filter.setContextFilter(logConfig.getProperty(strings[58], "")
                .trim());
            filter.setMessageFilter(logConfig.getProperty(strings[17], "")
                .trim());
            // The stream pattern is taken untrimmed, unlike the other settings.
            String messageFilterPattern = logConfig.getProperty(strings[59]);
            try
            {
                if (messageFilterPattern != null)
                {
                    // Reported through log when invalid, and only appears if info output and a
                    // writer are already active.
                    messagePattern = Pattern.compile(messageFilterPattern);
                }
            } catch (PatternSyntaxException e)
            {
                /*
                 * Report the invalid pattern.
                 */
                log(strings[54] + e);
            }
            try
            {
                // The existing console writer is reused on restart rather than replaced.
                if ((isConsoleOutput.booleanValue())
                    && (consoleWriter == null))
                {
                    /*
                     * If the caller wants to write to the output console, make
                     * it so.
                     */
                    java.io.OutputStreamWriter ow = new java.io.OutputStreamWriter(
                        System.out);
                    java.io.BufferedWriter cow = new java.io.BufferedWriter(ow);

                    // Autoflush makes each println reach System.out at once.
                    consoleWriter = new PrintWriter(cow, true);
                }
            } catch (Exception e)
            {
                throw (e);
            }
            try
            {
                // A file writer still open here is reused, but stopLogging has already closed it
                // at the start of this method.
                if ((isFileOutput.booleanValue()) & (fileWriter == null))
                {
                    try
                    {
                        /*
                         * If the caller wants to write to a log file, open it.
                         */
                        logFile = new File(fileName);

                        // With append false an existing file of that name is truncated.
                        FileOutputStream fos = new FileOutputStream(logFile,
                            isFileAppend.booleanValue());
                        BufferedOutputStream ofw = new BufferedOutputStream(fos);

                        // Rotation numbering restarts so the next rotated file is suffixed 1.
                        fileIndex = 0;
                        // Autoflush pushes each line through the buffered stream, so a crash loses
                        // at most a partial line.
                        fileWriter = new PrintWriter(ofw, true);
                    } catch (Exception e)
                    {
                        /*
                         * There was a problem with the file output; disable
                         * file output.
                         */
                        fileWriter = null;
                    }
                }
            } catch (Exception e)
            {
                throw (e);
            }
            try
            {
                // Kept across restarts; its pattern gives a date such as four-digit year, month
                // and day joined by dashes.
                if (dateFormat == null)
                {
                    dateFormat = new SimpleDateFormat(strings[79],
                        Locale.getDefault());
                }
            } catch (Exception e)
            {
                throw (e);
            }
            try
            {
                if (timeFormat == null)
                {
                    timeFormat = new SimpleDateFormat(strings[81],
                        Locale.getDefault());
                }
            } catch (Exception e)
            {
                throw (e);
            }
            // Banner lines go through log, so they appear only when info output is enabled and
            // bypass the filters.
            log(strings[50]);
            Date d = new Date();
            try
            {
                /*
                 * Log additional information for context.
                 */
                log(strings[46] + format(dateFormat, d));
                log(strings[30]);
                log(strings[24]);
                log(strings[71]);
                log(strings[73] + System.getProperty(strings[49]));
                log(strings[78] + System.getProperty(strings[47]));
                log(strings[74] + System.getProperty(strings[34]));
                log(strings[44] + System.getProperty(strings[70]));
                log(strings[57] + System.getProperty(strings[56]));
                // An empty message still passes the null check in write and prints the line prefix
                // alone.
                log("");
                log(strings[84]);
                log(strings[82]);
                log(strings[66] + isConsoleOutput.toString());
                log(strings[31] + isFileOutput.toString());
                log(strings[14] + isFileAppend.toString());
                log(strings[27] + isInfoEnabled.toString());
                log(strings[15] + isFineEnabled.toString());
                log(strings[38] + isErrorEnabled.toString());
                log(strings[40] + isStackTraceEnabled.toString());
                log(strings[35] + fileSizeLimit);
                log(strings[62] + fileCountLimit);
                log(strings[83] + filter.isEnabled());
                // The filter kind and strings are shown only when filtering is on.
                if (filter.isEnabled())
                {
                    String kind = null;
                    if (filter.isFilterExclusive())
                    {
                        kind = strings[22];
                    } else
                    {
                        kind = strings[32];
                    }
                    log(strings[21] + kind);
                    log(strings[28] + filter.getContextFilter());
                    log(strings[64] + filter.getMessageFilter());
                }
                // An empty value here means no stream pattern has been set.
                log(strings[55]
                    + ((messagePattern == null) ? "" : messagePattern.pattern()));
                log(strings[20]);
                log(strings[63]);
                log(strings[53]);
            } catch (Exception e)
            {
                throw (e);
            }
        } catch (Exception e)
        {
            // Nop.
        }
    }

    /**
     * The file name used is the base name plus ".log", which is also the name rotation wraps back
     * to.
     */
    public static void startLogging(Properties logConfig)
    {
        Trace.startLogging(Trace.logBaseName + strings[86], logConfig);
    }

    /**
     * The timestamp from streamNameFormat is appended with no separator, so a tag of 42 with
     * prefix "conn" gives "conn-42" followed directly by the digits of date and time.
     */
    public static String getFullStreamName(String prefix, Object tag)
    {
        return (streamName(prefix, tag) + format(streamNameFormat, new java.util.Date()));
    }

    /**
     * Builds the name that isStreamLogged matches: the prefix alone for a null tag,
     * prefix-local:port-remote:port for a Socket, and otherwise prefix, a dash and the tag's
     * toString.
     */
    private static String streamName(String prefix, Object tag)
    {
        /*
         * If tag is null, return the prefix alone.
         */
        if (tag == null)
        {
            return (prefix);
        }
        /*
         * If the tag is a socket, include the socket endpoint addresses.
         */
        if (tag instanceof Socket)
        {
            Socket socket = (Socket) tag;
            InetAddress localAddr = socket.getLocalAddress();
            // getInetAddress returns the remote end, and getPort the remote port used below.
            InetAddress remoteAddr = socket.getInetAddress();
            String localName = localAddr.getHostAddress();
            String remoteName = remoteAddr.getHostAddress();

            return (prefix + "-" + localName + ":"
                + socket.getLocalPort() + "-"
                + remoteName + ":"
                + socket.getPort());
        }
        /*
         * For all other cases, return the default prefix value that
         * concatenates all arguments.
         */
        return (prefix + "-" + tag);
    }

    /**
     * Checked in order: tracing on, context not filtered, a pattern set, and a full match of the
     * stream name. The message is passed as "", so a non-empty message filter counts as not
     * matching it. For example, pattern "conn-.*" with context "conn" and tag 7 gives "conn-7",
     * which matches.
     */
    public static boolean isStreamLogged(String context, Object tag)
    {
        /*
         * Return true if tracing is enabled, the context is not filtered and
         * the stream name built from the prefix and tag matches the
         * configured pattern.
         */
        if (!isTraceEnabled())
        {
            return (false);
        }
        if (isFiltered(context, ""))
        {
            return (false);
        }
        if (messagePattern == null)
        {
            return (false);
        }
        // matches() requires the whole name to fit the pattern, not just a part of it.
        if (messagePattern.matcher(streamName(context, tag)).matches())
        {
            return (true);
        }
        return (false);
    }

    /**
     * Logs the closing lines while the outputs are still enabled, then closes the file, drops the
     * console writer and turns both destinations off.
     */
    public static void stopLogging()
    {
        try
        {
            /*
             * Log closing information for context.
             */
            log(strings[2]);
            Date d = new Date();

            try
            {
                log(strings[1] + format(dateFormat, d));
                log(strings[0]);
                log("");
                if (fileWriter != null)
                {
                    fileWriter.close();
                    fileWriter = null;
                }
            } catch (Exception e)
            {
                throw (e);
            }
            try
            {
                if (consoleWriter != null)
                {
                    consoleWriter = null;
                }
            } catch (Exception e)
            {
                throw (e);
            }
            // Repeated after the catch so both destinations end up disabled even when an exception
            // skips this part.
            destination.enableConsoleOutput(false);
            destination.enableFileOutput(false, false);
        } catch (Exception e)
        {
            // Nothing.
        }
        destination.enableConsoleOutput(false);
        destination.enableFileOutput(false, false);
    }

    /**
     * Writes one entry when a destination is enabled and both strings are non-null. The prefix
     * fields come first, then the message, escaped and for errors uppercased with an optional
     * stack trace on a following line. All exceptions are swallowed so logging never throws to the
     * caller.
     */
    private static void write(String context,
                              String message,
                              boolean isError,
                              Throwable e)
    {
        try
        {
            if (!destination.isEnabled())
            {
                /*
                 * If there is no place to write, don't try.
                 */
                return; // YIELD ==>
            }
            if ((context == null) || (message == null))
            {
                return; // YIELD ==>
            }
            // One Date is shared so the date and time fields of a line agree.
            Date d = new Date();
            StringBuffer logBuf = new StringBuffer();

            if (format.isDateEnabled())
            {
                logBuf.append(format(dateFormat, d));
                logBuf.append(" ");
            }
            if (format.isTimeEnabled())
            {
                logBuf.append(format(timeFormat, d));
                logBuf.append(" ");
            }
            if (format.isThreadEnabled())
            {
                logBuf.append(Thread.currentThread().getName());
                logBuf.append(" ");
            }
            if (format.isContextEnabled())
            {
                int cw = format.getContextWidth();

                // Widths of 5 or less leave the context as given. With width 8, "NETWORKING"
                // becomes "NETWOR.." (8 chars) and "IO" is padded to "IO" plus six spaces.
                if (cw > 5)
                {
                    if (context.length() > cw)
                    {
                        context = context.substring(0, cw - 2)
                            + strings[9];
                    }
                    while (context.length() < cw)
                    {
                        context = context + " ";
                    }
                }
                logBuf.append("[");
                logBuf.append(context);
                logBuf.append(strings[10]);
            }

            String stackInfo = "";
            if (isError)
            {
                /*
                 * Error entries are logged in uppercase.
                 */
                logBuf.append(strings[11]);
                // Uppercasing happens before escaping, so the hex escapes come out the same either
                // way.
                logBuf.append(Trace.escapeNonPrintable(message.toUpperCase()));
                logBuf.append(strings[4]);
                if (level.isStackTraceEnabled())
                {
                    /*
                     * If stack tracing is enabled, include the stack trace
                     * within the log output.
                     */
                    StringWriter stackTrace = new StringWriter();
                    PrintWriter stackPrint = new PrintWriter(stackTrace);

                    if (e == null)
                    {
                        // With no exception given, a new Throwable records the caller's current
                        // stack, including the logging calls themselves.
                        e = new Throwable();
                    }
                    e.printStackTrace(stackPrint);
                    stackInfo = strings[6] + stackTrace.toString()
                        + strings[7];
                }
            } else
            {
                logBuf.append(strings[12]);
                logBuf.append(Trace.escapeNonPrintable(message));
            }

            // Console output needs both the writer and the switch, since stopLogging disables the
            // switch while keeping no writer.
            if (consoleWriter != null)
            {
                if (destination.isConsoleOutputEnabled())
                {
                    consoleWriter.println(logBuf.toString());
                    if (stackInfo.length() > 0)
                    {
                        consoleWriter.println(stackInfo);
                    }
                }
            }
            if (fileWriter == null)
            {
                return; // YIELD ==>
            }
            if (!destination.isFileOutputEnabled())
            {
                return; // YIELD ==>
            }

            /*
             * When the log file reaches a maximum size, create a new file with
             * an incremental index. When the index reaches the value of the
             * fileCountLimit, wrap around to the base file name.
             */
            if (fileSizeLimit != 0)
            {
                // The lock covers the length check, reopen and index change, so two threads cannot
                // rotate at once or write to a closed writer.
                synchronized (Trace.class)
                {
                    /*
                     * Test the file length prior to writing. If the file
                     * length reaches fileSizeLimit times bytesPerUnit, open a
                     * new file.
                     *
                     * The test is actually that (fileLength >= (limit -
                     * guard)) so that successive log records will not exceed
                     * the maximum file size as much.
                     */
                    if (logFile.length() >= (fileSizeLimit * bytesPerUnit - 100))
                    {
                        // Closing first flushes the old file so its length is final before the new
                        // file is opened.
                        close();
                        // With a count limit of 3 files go trace.log, trace1.log, trace2.log, then
                        // the index reaches 3 and wraps to trace.log at index 0. With a limit of 0
                        // the incremented index never equals it, so suffixes keep rising.
                        fileIndex++;
                        try
                        {
                            /*
                             * If the file index now reaches the count, use the
                             * base file as the current file.
                             */
                            if (fileIndex == fileCountLimit)
                            {
                                logFile = new File(logBaseName + strings[5]);
                                fileIndex = 0;
                            } else
                            {
                                // Rotated names use logBaseName and the ".log" suffix, not the
                                // name first passed to startLogging.
                                logFile = new File(logBaseName + fileIndex
                                    + strings[13]);
                            }
                            /*
                             * An extra step is taken here to ensure that the
                             * log file will exist, but will contain no data.
                             */
                            RandomAccessFile dummy = new RandomAccessFile(
                                logFile, strings[8]);
                            // Opening in "rw" mode creates the file if absent; the stream opened
                            // next with append false truncates it.
                            dummy.close();
                            FileOutputStream fos = new FileOutputStream(logFile,
                                false);
                            BufferedOutputStream ofw = new BufferedOutputStream(
                                fos, 10);
                            // Autoflush with println flushes the small 10-byte buffer after every
                            // line.
                            fileWriter = new PrintWriter(ofw, true);
                        } catch (IOException eio)
                        {
                            // After a failed reopen fileWriter stays null, so every later file
                            // write returns early until startLogging runs again.
                            eio.printStackTrace();
                            fileWriter = null;
                            return;
                        }
                    }
                }
            }
            // Writing under the same lock as rotation keeps the entry line and its stack trace
            // together in one file.
            synchronized (Trace.class)
            {
                fileWriter.println(logBuf.toString());
                if (stackInfo.length() > 0)
                {
                    fileWriter.println(stackInfo);
                }
            }
        } catch (Exception ignore)
        {
        }
    }

    /**
     * Safe to call repeatedly, since it does nothing once the writer is null; rotation also uses
     * it to end the current file.
     */
    public static void close()
    {
        if (fileWriter != null)
        {
            fileWriter.flush();
            fileWriter.close();
            fileWriter = null;
        }
    }

    /**
     * Each gate returns early, so a disabled destination or level costs no filter check or
     * formatting.
     */
    public static void logInfo(String context, String message)
    {
        if (!destination.isEnabled())
        {
            return; // YIELD ==>
        }
        if (!level.isInfoEnabled())
        {
            return; // YIELD ==>
        }
        if (isFiltered(context, message))
        {
            return; // YIELD ==>
        }
        write(context, message, false, null);
    }

    /**
     * Same gates as logInfo but on the fine switch; the entry is formatted identically, with no
     * level marker.
     */
    public static void logFine(String context, String message)
    {
        if (!destination.isEnabled())
        {
            return; // YIELD ==>
        }
        if (!level.isFineEnabled())
        {
            return; // YIELD ==>
        }
        if (isFiltered(context, message))
        {
            return; // YIELD ==>
        }
        write(context, message, false, null);
    }

    /**
     * Error entries also need the error switch and pass the filter before the uppercase line and
     * any stack trace are written.
     */
    public static void logError(String context,
                                String message,
                                Throwable e)
    {
        if (!destination.isEnabled())
        {
            return; // YIELD ==>
        }
        if (!level.isErrorEnabled())
        {
            return; // YIELD ==>
        }
        if (isFiltered(context, message))
        {
            return; // YIELD ==>
        }
        write(context, message, true, e);
    }

    /**
     * Passes a null Throwable, so a stack trace, if enabled, shows the current call stack.
     */
    public static void logError(String context, String message)
    {
        logError(context, message, null);
    }

    /**
     * Internal banner output: empty context, gated only on the info switch, and never filtered.
     */
    private static void log(String message)
    {
        if (level.isInfoEnabled())
        {
            write("", message, false, null);
        }
    }

    /**
     * Locking on the format object serializes each use, since date and time formats are shared by
     * all threads.
     */
    private static String format(SimpleDateFormat dateTimeFormat, Date d)
    {
        // A SimpleDateFormat is not safe for use by several threads at once
        synchronized (dateTimeFormat)
        {
            return (dateTimeFormat.format(d));
        }
    }

    // private methods

    private static boolean isFiltered(String context, String message)
    {
        if (!filter.isEnabled())
        {
            return (false); // Nothing to filter
        }
        // Matching is case-insensitive substring search on trimmed text, so filter "net" matches
        // context " Network ".
        String ctx = filter.getContextFilter().trim().toUpperCase();
        String msg = filter.getMessageFilter().trim().toUpperCase();
        boolean isExclusive = filter.isFilterExclusive();
        boolean isCtxMatch = false;
        boolean isMsgMatch = false;

        if (ctx.length() > 0)
        {
            if (context.trim().toUpperCase().indexOf(ctx) != -1)
            {
                isCtxMatch = true;
            }
        }
        if (msg.length() > 0)
        {
            if (message.trim().toUpperCase().indexOf(msg) != -1)
            {
                isMsgMatch = true;
            }
        }
        // When both strings are set, exclusive mode drops a record only if both match; one match
        // alone lets it through.
        if (isExclusive)
        {
            /*
             * If the filter is exclusive, records that match the filter
             * strings are dropped.
             */
            if ((ctx.length() > 0) && (msg.length() > 0))
            {
                if (isCtxMatch && isMsgMatch)
                {
                    return (true); // Filter record.
                }
                return (false); // Allow to pass.
            }
            if (ctx.length() > 0)
            {
                if (isCtxMatch)
                {
                    return (true);
                }
                return (false);
            }
            if (msg.length() > 0)
            {
                if (isMsgMatch)
                {
                    return (true);
                }
                return (false);
            }
            return (false); // No filter strings, no filtering.
        }
        /*
         * If the filter is inclusive, the context or message must match the
         * patterns. If the filter strings do not match, the data will be
         * dropped.
         */
        if ((ctx.length() > 0) && (msg.length() > 0))
        {
            if (isCtxMatch && isMsgMatch)
            {
                return (false); // Match.
            }
            return (true); // No match.
        }
        if (ctx.length() > 0)
        {
            if (isCtxMatch)
            {
                return (false); // Match.
            }
            return (true); // No match.
        }
        if (msg.length() > 0)
        {
            if (isMsgMatch)
            {
                return (false); // Match.
            }
            return (true); // No match.
        }
        return (false); // No filtering.
    }

    /**
     * Keeps printable ASCII 32 to 126 and replaces every other char with its uppercase hex in
     * angle brackets, padded to two digits. A newline (10) gives "a", padded to "0a", printed as
     * "<0A>", and a char of value 0x263A becomes "<263A>".
     */
    private static String escapeNonPrintable(String msg)
    {
        StringBuffer safeMsg = new StringBuffer();

        for (int i = 0; i < msg.length(); i++)
        {
            int value = msg.charAt(i);

            if ((value >= 32) && (value < 127))
            {
                safeMsg.append(msg.charAt(i));
            } else
            {
                String s = Integer.toHexString(value);

                if (s.length() == 1)
                {
                    s = "0" + s;
                }
                safeMsg.append(strings[3]);
                safeMsg.append(s.toUpperCase());
                safeMsg.append(">");
            }
        }
        return (safeMsg.toString());
    }

    /**
     * isStreamLogged uses this; it checks the info switch, not fine or error.
     */
    public static boolean isTraceEnabled()
    {
        if (!destination.isEnabled())
        {
            return (false);
        }
        if (!level.isInfoEnabled())
        {
            return (false);
        }
        return (true);
    }

    /**
     * Helper method to load constant string values. This method takes a string
     * and returns it as a character array, with the first character xor-ed
     * when the string is shorter than two characters.
     *
     * @param xs The string value to convert.
     * @return The character array form of the value.
     */
    private static char[] toXorChars(String xs)
    {
        // Only a one-char input is changed; longer and empty inputs are returned unchanged as
        // arrays.
        char[] xor = xs.toCharArray();

        if (xor.length == 1)
        {
            // Combined with the XOR of 112 that decode applies at position 0, a one-char input
            // ends up XORed with 112 ^ 16 = 96 in total.
            xor[0] = (char) (xor[0] ^ 16);
        }
        return (xor);
    }

    /**
     * Helper method to decode constant string values. This method takes a
     * character array containing the xor-ed string and returns the
     * corresponding decoded string value.
     *
     * @param chars
     *            The encoded characters; decoded in place.
     * @return The decoded string value.
     */
    private static String decode(char[] chars)
    {
        for (int i = 0, n = chars.length; i < n; i++)
        {
            // The key cycles every five positions, so for example index 7 gives 7 % 5 = 2 and uses
            // 48, and index 10 returns to 112.
            switch (i % 5)
            {
                case 0:
                    chars[i] = (char) (chars[i] ^ 112);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 61);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 48);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 102);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 16);
                    break;
            }
        }
        // Interning makes equal decoded values share one String instance.
        return (new String(chars).intern());
    }
}
