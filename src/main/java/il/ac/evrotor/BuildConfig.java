package il.ac.evrotor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "il.ac.evrotor";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.14";
}
