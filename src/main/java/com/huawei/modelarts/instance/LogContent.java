package com.huawei.modelarts.instance;

import java.util.Arrays;

/**
 * Log content
 *
 */
public class LogContent {
    private String logName;

    private String[] content;

    private String endLine;

    private int lines;

    /**
     * Starts with endLine empty and lines at zero. content stays null until setContent is called.
     */
    public LogContent(String logName) {
        this.logName = logName;
        this.endLine = "";
        this.lines = 0;
    }

    /**
     * Get content.
     *
     * @return value of content
     */
    public String[] getContent() {
        // Returns a copy, so callers cannot change the stored array. This needs content to have
        // been set first.
        return Arrays.copyOf(content, content.length);
    }

    /**
     * Set content.
     *
     * @param content content.
     */
    public void setContent(String[] content) {
        // Stores a copy, so later changes to the caller's array do not show up here.
        this.content = Arrays.copyOf(content, content.length);
    }

    /**
     * Get endLine.
     *
     * @return value of endLine
     */
    public String getEndLine() {
        return endLine;
    }

    /**
     * Set endLine.
     *
     * @param endLine endLine.
     */
    public void setEndLine(String endLine) {
        this.endLine = endLine;
    }

    /**
     * Get logName.
     *
     * @return value of logName
     */
    public String getLogName() {
        return logName;
    }

    /**
     * Set logName.
     *
     * @param logName logName.
     */
    public void setLogName(String logName) {
        this.logName = logName;
    }

    /**
     * Get lines.
     *
     * @return value of lines
     */
    public int getLines() {
        return lines;
    }

    /**
     * Set lines.
     *
     * @param lines lines.
     */
    public void setLines(int lines) {
        this.lines = lines;
    }
}
