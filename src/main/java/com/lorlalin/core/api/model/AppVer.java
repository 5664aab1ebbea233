/*
 * Turns a dotted version string into up to four integer parts and writes them back out. UNKNOWN,
 * with all parts zero, stands in for any text that cannot be parsed.
 */
package com.lorlalin.core.api.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.Serializable;

/** Simple parser/representation of application version, 2 or more components version */
public class AppVer implements Serializable {

    public static final AppVer UNKNOWN = new AppVer();

    /**
     * Returns UNKNOWN for null or empty text, for fewer than two parts, or for any non-numeric
     * part among the first four; parts after the fourth are ignored. For example, "3.1.7" gives 3,
     * 1, 7, 0, while "3" or "3.x" gives UNKNOWN.
     */
    public static AppVer parse(String s) {
        if (TextUtils.isEmpty(s)) {
            return UNKNOWN;
        }

        String[] split = s.split("\\.");
        if (split.length < 2) {
            return UNKNOWN;
        }

        AppVer ap = new AppVer();
        try {
            ap.mMajorVer = Integer.parseInt(split[0]);
            ap.mMinorVer = Integer.parseInt(split[1]);

            if (split.length > 2) {
                ap.mBuildVer = Integer.parseInt(split[2]);
                if (split.length > 3) {
                    ap.mRevisionVer = Integer.parseInt(split[3]);
                }
            }

            return ap;
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }

    public static AppVer getPackageVer(Context cx) {
        try {
            // A missing entry for the app's own package is rethrown unchecked, and a null
            // versionName passes through parse to UNKNOWN.
            PackageInfo pInfo = cx.getPackageManager().getPackageInfo(cx.getPackageName(), PackageManager.GET_SIGNATURES);
            String verName = pInfo.versionName;
            return parse(verName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private int mMajorVer;
    private int mMinorVer;
    private int mBuildVer;
    private int mRevisionVer;

    private AppVer() {
    }

    public int getMajorVer() {
        return mMajorVer;
    }

    public int getMinorVer() {
        return mMinorVer;
    }

    public int getBuildVer() {
        return mBuildVer;
    }

    public int getRevisionVer() {
        return mRevisionVer;
    }

    @Override
    public String toString() {
        return String.format("%d.%d.%d.%d", mMajorVer, mMinorVer, mBuildVer, mRevisionVer);
    }

    public String format() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%d.%d", mMajorVer, mMinorVer));
        if (mBuildVer > 0) {
            sb.append(String.format(".%d", mBuildVer));
            if (mRevisionVer > 0) {
                sb.append(String.format(".%d", mRevisionVer));
            }
        }
        return sb.toString();
    }
}
