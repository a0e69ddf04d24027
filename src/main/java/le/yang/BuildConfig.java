package le.yang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
