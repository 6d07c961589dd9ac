/*
 * Bundles a profile bitmap with its Steam id, profile link and VAC and game ban counts, all set
 * once by the constructor.
 */
package uk.tallatia.csgogamestateintegrationbombtimer;

import android.graphics.Bitmap;

public class SteamBitmap {
  String steamid;
  Bitmap bitmap;
  String profileurl;
  Integer vacbans;
  Integer gamebans;

  public SteamBitmap(String steamid, Bitmap bitmap, String profileurl, Integer vacbans, Integer gamebans) {
    this.steamid = steamid;
    this.bitmap = bitmap;
    this.profileurl = profileurl;
    this.vacbans = vacbans;
    this.gamebans = gamebans;
  }
}
