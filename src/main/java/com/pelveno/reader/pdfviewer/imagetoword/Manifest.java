/*
 * Declares the app's custom messaging permission name as a string constant.
 */
package com.pelveno.reader.pdfviewer.imagetoword;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.pelveno.reader.pdfviewer.imagetoword.permission.C2D_MESSAGE";
    }
}
