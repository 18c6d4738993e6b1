package hu.belnenia.miluklub;

import hu.belnenia.miluklub.enums.FlavorType;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hu.belnenia.miluklub";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorProduction";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2";
  public static final String SERVER_URL = "https://app-server.example/api/";
  public static final String DEEP_LINK_URL = "app-server.example";
  public static final FlavorType type = FlavorType.PRODUCTION;
  public static final String facebook_app_id = "YOUR_FACEBOOK_APP_ID";
  public static final String APP_CENTER_KEY = "YOUR_APP_CENTER_KEY";
  public static final String facebook_protocol_scheme = "YOUR_FACEBOOK_APP_ID";
}
