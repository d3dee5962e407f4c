package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * The APK is either one full path, or a directory (apkPath) and a file name (apkName).
 */
public class CmdInstallAPK implements SDKParsable {
    private String mApkPath;
    private String mApkName;
    private boolean mSilent;

    public CmdInstallAPK(String apkPath, boolean silent) {
        this(apkPath, null, silent);
    }

    public CmdInstallAPK(String apkPath, String apkName, boolean silent) {
        mApkPath = apkPath;
        mApkName = apkName;
        mSilent = silent;
    }

    public String getApkPath() {
        return mApkPath;
    }

    public String getApkName() {
        return mApkName;
    }

    public boolean isSilent() {
        return mSilent;
    }
}
