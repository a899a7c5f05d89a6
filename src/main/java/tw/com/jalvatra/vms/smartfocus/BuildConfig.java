package tw.com.jalvatra.vms.smartfocus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
