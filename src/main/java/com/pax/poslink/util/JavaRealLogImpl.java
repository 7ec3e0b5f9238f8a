/*
 * Writes log lines through java.util.logging to one file per calendar day and deletes dated files
 * older than a retention count. Directory, file name and retention days come from the
 * SubLogSetting given to the constructor, or from the static LogSetting when there is none.
 * configure() builds the path directory/name+yyyyMMdd.log, creates the directory and file if
 * missing and swaps in a new appending FileHandler. Each info or error call first compares today's
 * date with logDate and calls configure() again when the day has changed. deleteExpiredFiles reads
 * the eight date digits before ".log" in each matching file name and removes files past the
 * retention days.
 */
package com.pax.poslink.util;

import com.pax.poslink.LogSetting;
import com.pax.poslink.log.SubLogSetting;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class JavaRealLogImpl implements RealLog {

    // 日志记录器
    private volatile Logger logger = Logger.getLogger("POSLink");
    // log文件输出对象
    private volatile FileHandler fileHandler = null;
    // 上次输出日志的日期，年月日的字符串表示如：20160812
    private String logDate = "";
    /**
     * Null when the no-arg constructor was used, which makes the three getters below fall back to
     * the static LogSetting values.
     */
    private SubLogSetting logSetting;


    public JavaRealLogImpl() {
        // Records also pass to the parent handlers, such as the root logger's console handler,
        // besides the day file.
        logger.setUseParentHandlers(true);
    }

    /**
     * 检查系统当前时间，判断是否需要分割日志
     */
    private void rotateIfNewDay() {
        // Only the yyyyMMdd string is compared, so a new file starts at the first log call after
        // local midnight, not at midnight itself.
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sf.format(date);
        // 发现新的一天开始
        if (!logDate.equals(currentDate)) {
            // 更新日志
            configure();
        }
    }

    /**
     * 获取log文件保留时间
     *
     * @return days of log file should be stored
     */
    private String getLogDays() {
        if (logSetting != null) {
            return logSetting.getLogDays();
        }
        return LogSetting.getLogDays();
    }

    /**
     * 获取log文件名
     *
     * @return log File Name
     */
    private String getLogFileName() {
        if (logSetting != null) {
            return logSetting.getLogFileName();
        }
        return LogSetting.getLogFileName();
    }

    /**
     * 获取日志文件的输出目录
     *
     * @return LogDirectory
     */
    private String getLogDirectory() {
        if (logSetting != null) {
            return logSetting.getLogFilePath();
        }
        return LogSetting.getOutputPath();
    }

    /***
     * 计算两个日期之间相差的天数
     * @param smdate 较小的时间
     * @param bdate  较大的时间
     * @return 相差天数
     */

    public static int getGapCount(Date smdate, Date bdate) {
        // Both dates are cut to local midnight so whole calendar days are counted: 23:59 three
        // days ago against 00:01 today gives 3, not 2. The result is negative when smdate is the
        // later date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time1 = cal.getTimeInMillis();
        cal = Calendar.getInstance();
        cal.setTime(bdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time2 = cal.getTimeInMillis();
        // 86,400,000 ms per day, rounded, as a day across a daylight-saving change has 23 or 25
        // hours.
        long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));

        return (int) between_days;
    }

    /**
     * 生成log文件并指定log文件路径
     */
    @Override
    public synchronized void configure() {
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        // logDate is set before the file is opened, so if opening fails no new attempt is made
        // until the date changes.
        logDate = sf.format(date);
        // 根据当前系统时间生成log文件: 文件名+'yyyyMMdd'.log
        String logPath = getLogDirectory() + "/" + getLogFileName() + logDate + ".log";
        File logFile = new File(logPath);
        if (!logFile.exists()) {
            File file = new File(getLogDirectory());
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                // A failure here is only printed; the FileHandler below still tries to open the
                // same path.
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 如果已存在旧的文件句柄，先移除并关闭
        if (fileHandler != null) {
            // Removing before closing stops the logger from handing records to a closed handler.
            logger.removeHandler(fileHandler);
            fileHandler.close();
        }
        // 创建log文件
        try {
            // 采用追加模式
            fileHandler = new FileHandler(logPath, 0, 1, true);
        } catch (Throwable ex) {
            System.err.println("POSLink: the storage is not available");
            ex.printStackTrace();
            // On failure no new handler is added, so records reach only the parent handlers until
            // the next successful configure().
            return;
        }
        fileHandler.setLevel(Level.ALL);
        fileHandler.setFormatter(new LogFormatter());
        logger.addHandler(fileHandler);
    }

    /**
     * 删除配置文件中设定的log保留时间之前的所有log文件
     */
    @Override
    public void deleteExpiredLog() {
        // Scans the same directory configure() writes to.
        deleteExpiredFiles(new File(getLogDirectory()));
    }

    /**
     * 将info信息记录到log文件
     *
     * @param msg message
     */
    @Override
    public void info(String msg) {
        // The rotation check comes before the write so a message logged after midnight lands in
        // the new day's file.
        rotateIfNewDay();
        logger.log(Level.INFO, msg);
    }

    /**
     * 将错误信息 msg - throwable 记录到log文件
     *
     * @param msg       message
     * @param throwable 异常
     */
    @Override
    public void error(String msg, Throwable throwable) {
        rotateIfNewDay();
        logger.log(Level.SEVERE, msg, throwable);
    }


    /**
     * 将错误信息记录到log
     */
    @Override
    public void error(String msg) {
        rotateIfNewDay();
        logger.log(Level.SEVERE, msg);
    }

    /**
     * 销毁当前资源
     */
    @Override
    protected void finalize() throws Throwable {
        // Detaches and closes the handler when the object is collected, releasing the file.
        if (fileHandler != null) {
            logger.removeHandler(fileHandler);
            fileHandler.close();
        }
        super.finalize();
    }

    /**
     * log文件定义格式
     */
    private static class LogFormatter extends Formatter {

        /**
         * Writes only the time of formatting and record.getMessage(); level, logger name and any
         * attached throwable do not appear in the file. A SimpleDateFormat is made per call
         * because instances are not thread-safe.
         */
        @Override
        public String format(LogRecord record) {
            StringBuilder sb = new StringBuilder();
            Date date = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String logDate = sf.format(date);
            sb.append("[").append(logDate).append("]");
            sb.append(record.getMessage()).append(System.lineSeparator());
            return sb.toString();

        }
    }


    /**
     * 删除dir中超过保留天数的log文件
     */
    private void deleteExpiredFiles(File dir) {
        if (dir.isDirectory()) {

            Date date1 = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
            String logName = getLogFileName();
            // Integer.parseInt throws NumberFormatException for a non-numeric setting; a value of
            // 0 turns deletion off.
            int days = Integer.parseInt(getLogDays());
            Date date2 = null;
            String date = null;
            if (days == 0)
                return;
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    // Only plain files whose name starts with the configured log name and ends in
                    // ".log" are considered.
                    if (files[i].getName().startsWith(logName)) {
                        if (files[i].getName().endsWith(".log")) {
                            // Takes the eight characters just before ".log": for "Logyyyymmdd.log"
                            // that is the yyyymmdd part.
                            date = files[i].getName().substring(files[i].getName().length() - 12, files[i].getName().length() - 4);
                            try {
                                date2 = sf.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                date2 = null;
                            }
                            // 文件名中的日期无法解析时跳过
                            if (date2 == null) {
                                continue;
                            }
                            int gap = getGapCount(date2, date1);
                            // With days 7, a file dated exactly 7 days ago is kept and one dated 8
                            // days ago is deleted; the result of delete() is not checked.
                            if (gap > days) {
                                files[i].delete();
                            }

                        }
                    }

                }
            }
        }
    }

    /**
     * logSetting must be non-null here; the logger is named by path plus file name, so two
     * instances with the same path and name share one Logger and its handlers.
     */
    public JavaRealLogImpl(SubLogSetting logSetting) {
        logger.setUseParentHandlers(true);
        this.logSetting = logSetting;
        logger = Logger.getLogger(logSetting.getLogFilePath() + logSetting.getLogFileName());
    }
}
