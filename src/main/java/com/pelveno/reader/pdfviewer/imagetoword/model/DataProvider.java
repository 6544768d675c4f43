/*
 * A plain holder filled field by field while the ad feed is parsed. Only the package name and the
 * app name have getters, because the ad dialog and its install link read those two back.
 */
package com.pelveno.reader.pdfviewer.imagetoword.model;

/**
 * One entry of the ad feed (a photoset photo): the picture's farm, id, server and secret, and the
 * advertised app's package and name taken from the photo's title.
 */
public class DataProvider {
    private String farm, id, serverid, secret, packagename, appname;

    public void setfarm(String farm) {
        this.farm = farm;
    }

    public void setid(String id) {
        this.id = id;
    }

    public void setserverid(String serverid) {
        this.serverid = serverid;
    }

    public void setsecret(String secret) {
        this.secret = secret;
    }

    public String getpackagename() {
        return packagename;
    }

    public void setpackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getappname() {
        return appname;
    }

    public void setappname(String appname) {
        this.appname = appname;
    }
}
