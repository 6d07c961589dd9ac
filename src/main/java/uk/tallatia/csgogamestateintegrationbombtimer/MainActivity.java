package uk.tallatia.csgogamestateintegrationbombtimer;

import android.os.PowerManager;

/**
 * Holds the app's screen-on wake lock, which the settings screen's "keep screen on" box creates
 * once, acquires and releases. The main screen itself is not part of this code.
 */
public class MainActivity {
  static PowerManager.WakeLock awl;
}
