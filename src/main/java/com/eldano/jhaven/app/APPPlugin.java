package com.eldano.jhaven.app;

/**
 * The application plug-in's name: the key under which the project data holds its time periods and
 * topics.
 */
public class APPPlugin {

    public static final String APP_NAME = "jhaven";

    public static String appName() {
        return APP_NAME;
    }
}
