/*
 * Answers platform questions from JVM system properties, with the OS family and architecture fixed
 * at class load. Version and name lookups are lazy and cached in unsynchronized static fields. On
 * Windows the product name is read from the registry through RegistryReader, so Windows 10 and 11
 * are reported even where os.version or os.name differ. On macOS the version comes from running
 * sw_vers, falling back to os.version.
 */
package appmain;

public class OperatingSystem
{
    private static final String  arch              = System.getProperty( "os.arch" ).toLowerCase();
    private static final String  osName            = System.getProperty( "os.name" ).toLowerCase();
    private static String        osVersion;
    private static final boolean windows           = osName.contains( "win" );
    private static final boolean mac               = osName.startsWith( "mac os x" ) || osName.contains( "macos" );
    /**
     * Any system that is neither Windows nor macOS, such as Linux, counts as unix.
     */
    private static final boolean unix              = !windows && !mac;
    private static String        windowsName;

    public static boolean isWindows() {
        return windows;
    }

    public static boolean isMac() {
        return mac;
    }

    public static boolean isWindowsXp() {
        // Matches any Windows version string beginning with 5, for example 5.1 and 5.2.
        return OperatingSystem.isWindows() && getOsVersion().startsWith( "5" );
    }

    public static boolean is64Bit() {
        return arch.contains( "64" );
    }

    public static boolean isPowerPc() {
        return arch.equals( "ppc" );
    }

    public static String getOsVersion() {
        // Windows 10 and 11 are detected by their registry product name rather than os.version.
        String windowsName = getWindowsName();
        if (windowsName != null) {
            if (windowsName.contains( "Windows 10" )) {
                return "10.0";
            }
            else if (windowsName.contains( "Windows 11" )) {
                return "11.0";
            }
        }

        // Reached on non-Windows systems and on Windows releases other than 10 and 11; the first
        // value found is cached and never recomputed.
        if (osVersion == null) {
            if (OperatingSystem.isMac()) {
                try {
                    final ProcessResults swVers = ProcessResults.run( "sw_vers", "-productVersion" );
                    // Only a zero exit code is trusted; a nonzero exit, timeout or exception
                    // leaves osVersion null so the os.version fallback applies.
                    if (swVers.getCode() == 0) {
                        osVersion = swVers.getOutput().trim();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (osVersion == null) {
                    osVersion = System.getProperty( "os.version" );
                }
            }
            else {
                osVersion = System.getProperty( "os.version" );
            }
        }
        return osVersion;
    }

    public static String getOsName() {
        String name = getWindowsName();
        if (name != null) {
            // Any other Windows product name is ignored in favour of the JVM's os.name.
            if (name.contains( "Windows 10" ) || name.contains( "Windows 11" )) {
                return name;
            }
        }
        return System.getProperty( "os.name" );
    }

    private static String getWindowsName() {
        if (!isWindows()) {
            return null;
        }
        // A null result from the registry is not cached, so later calls query again.
        if (windowsName == null) {
            windowsName = queryWindowsName();
        }
        return windowsName;
    }

    private static String queryWindowsName() {
        try {
            try {
                final String curBuild = RegistryReader.readValue( "HKEY_LOCAL_MACHINE\\", "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "CurrentBuild" );
                if (curBuild != null) {
                    int iCurBuild = Integer.parseInt( curBuild );
                    // A build of 22000 or higher, for example "22631", reports Windows 11; a lower
                    // one such as "19045" falls through to ProductName.
                    if (iCurBuild >= 22000) {
                        return "Windows 11";
                    }
                }
            }
            catch (Exception e) {
                Log.error( "Failed to get windows current build so using old method to get ProductName", e );
            }
            // Reached for builds below 22000, a missing CurrentBuild value or a failed build
            // lookup.
            return RegistryReader.readValue( "HKEY_LOCAL_MACHINE\\", "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "ProductName" );
        }
        catch (Exception e) {
            Log.error( "Failed to get windows product name so defaulting to \"Windows 10\"", e );
            // A failed ProductName read reports Windows 10.
            return "Windows 10";
        }
    }

    public static String getPlatform() {
        if (isMac()) {
            return isPowerPc() ? "macppc" : "mac";
        }

        if (isWindows()) {
            return "win";
        }

        // Linux counts as 64-bit whenever os.arch contains "64", as in amd64 or aarch64.
        return is64Bit() ? "linux64" : "linux";
    }
}
