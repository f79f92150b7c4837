package melmevio.lwp.lighthousetrueweather;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
