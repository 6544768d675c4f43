/*
 * Holds one conversion job as a mutable record that DatabaseHandler reads and writes. The id,
 * source path and target format are fixed at construction. The target path, status, url and the
 * two progress values have setters, so a job moves through its states by changing this object and
 * writing it back with updateConversion.
 */
package com.pelveno.reader.pdfviewer.imagetoword.model;

/**
 * One conversion job as stored by DatabaseHandler. Status: "0" failed, "1" to convert,
 * "2" uploading, "3" downloading, "4" done. To: 0 for .doc, 1 for .docx.
 */
public class ConversionsModelClass {
    private int id;
    private String fromPath;
    private String toPath;
    /**
     * A string code, so comparisons need equals, as in status().equals("4") in the tests.
     */
    private String status;
    private int to;
    private String url;
    private int uploadProgress;
    private int downloadProgress;

    /**
     * An id of 0 is used for jobs not yet stored; DatabaseHandler ignores it on insert and
     * supplies the real id when reading.
     */
    public ConversionsModelClass(int id, String fromPath, String toPath, String status, int to, String url,
                                 int uploadProgress, int downloadProgress) {
        this.id = id;
        this.fromPath = fromPath;
        this.toPath = toPath;
        this.status = status;
        this.to = to;
        this.url = url;
        this.uploadProgress = uploadProgress;
        this.downloadProgress = downloadProgress;
    }

    public int getId() {
        return id;
    }

    public String getFromPath() {
        return fromPath;
    }

    public String getToPath() {
        return toPath;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTo() {
        return to;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
