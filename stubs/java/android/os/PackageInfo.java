// Stands in for the HK board's android.os.PackageInfo: the package that InfoUtilApi.addProtection
// hands to info_service, built with the five values it is given.
package android.os;

public class PackageInfo {
    public final String pkName;
    public final String appName;
    public final boolean isSystem;
    public final String apkPath;
    public final String isSelect;

    public PackageInfo(String pkName, String appName, boolean isSystem, String apkPath, String isSelect) {
        this.pkName = pkName;
        this.appName = appName;
        this.isSystem = isSystem;
        this.apkPath = apkPath;
        this.isSelect = isSelect;
    }
}
