package quaridor.oursurat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
