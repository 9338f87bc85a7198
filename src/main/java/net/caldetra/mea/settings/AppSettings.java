package net.caldetra.mea.settings;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class AppSettings {
    /**
     * 10 * 60 * 1000 = 600000 ms, that is ten minutes.
     */
    public static final int poolingDelay = 10 * 60 * 1000;
    public static final boolean debug = false;
    /**
     * Read once, when the class loads.
     */
    public static final int maxCores = Runtime.getRuntime().availableProcessors();
    /**
     * True only when os.name is exactly "qnx". The comparison is case-sensitive.
     */
    public static final boolean isBlackBerryOS = System.getProperty("os.name").equals("qnx");
    public static int screenWidth;
    public static int screenHeight;
    public static int defaultRotation;
    public static float density;
    public static String densityName;
    public static File rootDir;
    public static File externalRootDir;
    public static SQLiteDatabase db;
    public static SQLiteDatabase marketDb;

    public static final boolean resetWhenTooLongInBackground = false;
    /*
    Handles the config values of the App. Please note the following:
    -max cores is the amount of Cores the CPU has
    */
}
