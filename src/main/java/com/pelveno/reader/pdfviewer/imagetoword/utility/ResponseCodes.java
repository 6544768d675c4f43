/*
 * Holds the message code under which DownLoadGetTask sends both progress and completion.
 */
package com.pelveno.reader.pdfviewer.imagetoword.utility;

/**
 * Message codes that the download task sends to its handler.
 */
public class ResponseCodes {
    public static final int DOWNLOADING = 101;
}
