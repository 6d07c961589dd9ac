/*
 * Loads the stored preferences into the form, lets the user change them, and writes them back only
 * when Save is pressed, then closes the screen. Colours, font size and the no-ads expiry live in
 * fields until then; the shared editor is filled in the save handler and committed in one go. Ads
 * run side by side: a banner is requested unless ads are off, and a rewarded video is preloaded;
 * only its successful load enables the no-ads box. Ticking the box opens a dialog whose OK plays
 * that video, and the reward sets a 14-day expiry.
 */
package uk.tallatia.csgogamestateintegrationbombtimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import es.dmoral.coloromatic.ColorOMaticDialog;
import es.dmoral.coloromatic.IndicatorMode;
import es.dmoral.coloromatic.OnColorSelectedListener;
import es.dmoral.coloromatic.colormode.ColorMode;

public class SettingsActivity extends AppCompatActivity {
  EditText ctdtime;
  EditText alert1time;
  EditText alert2time;
  Button alert1picker;
  Button alert2picker;
  /**
   * Colours picked in the dialogs are kept here and reach the preferences only on Save, so leaving
   * by Back discards them.
   */
  int alert1color;
  int alert2color;
  int fontsize;
  CheckBox score;
  CheckBox screenon;
  CheckBox player;
  CheckBox grenades;
  CheckBox meonly;
  CheckBox darktheme;
  CheckBox roundalert;
  CheckBox textonly;
  CheckBox noads;
  SeekBar seek_fontsize;
  /**
   * Opened in onCreate from the private "csgoprefs" store; the editor below is created from it
   * once and reused by the save handler.
   */
  SharedPreferences prefs;
  SharedPreferences.Editor editor;
  /**
   * Null until the preload succeeds, and set back to null on load failure or after the video is
   * dismissed.
   */
  RewardedAd rewardedAd = null;
  /**
   * Lets the anonymous listeners and dialogs use this activity as their Context.
   */
  Context mContext;
  Boolean darktheme_checked;
  /**
   * Milliseconds since the epoch until which ads stay off; 0 when never set.
   */
  long noads_expire;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    mContext = this;
    prefs = getSharedPreferences("csgoprefs", MODE_PRIVATE);
    // The theme is read before super.onCreate and setContentView because a theme must be applied
    // before the layout is inflated.
    darktheme_checked = prefs.getBoolean("darktheme", false);
    if (darktheme_checked) {
      setTheme(R.style.AppThemeDark);
    } else {
      setTheme(R.style.AppTheme);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    editor = prefs.edit();

    ctdtime = findViewById(R.id.et_ctdtime);
    alert1picker = findViewById(R.id.button_alert1picker);
    alert1time = findViewById(R.id.et_alert1time);
    alert2picker = findViewById(R.id.button_alert2picker);
    alert2time = findViewById(R.id.et_alert2time);
    seek_fontsize = findViewById(R.id.seek_fontsize);
    score = findViewById(R.id.cb_score);
    screenon = findViewById(R.id.cb_screenon);
    player = findViewById(R.id.cb_player);
    grenades = findViewById(R.id.cb_grenades);
    meonly = findViewById(R.id.cb_meonly);
    darktheme = findViewById(R.id.cb_darktheme);
    roundalert = findViewById(R.id.cb_roundalert);
    textonly = findViewById(R.id.cb_textonly);
    noads = findViewById(R.id.cb_noads);

    // The text-only box is hidden, yet its stored value is still loaded and saved below.
    textonly.setVisibility(View.GONE);

    ctdtime.setText(Integer.toString(prefs.getInt("ctdtime", 40)));

    alert1time.setText(Integer.toString(prefs.getInt("alert1time", 10)));
    alert2time.setText(Integer.toString(prefs.getInt("alert2time", 5)));

    // Stored colours are ARGB ints; the defaults come from the app's colour resources.
    alert1color = prefs.getInt("alert1color", getResources().getColor(R.color.orange));
    alert2color = prefs.getInt("alert2color", getResources().getColor(R.color.red));
    alert1picker.setBackgroundColor(alert1color);
    alert2picker.setBackgroundColor(alert2color);

    // Masking with 0xFFFFFF drops the alpha byte so the label shows six hex digits, e.g.
    // 0xFFFF8800 becomes "#FF8800".
    alert1picker.setText(String.format("#%06X", (0xFFFFFF & alert1color)));
    alert2picker.setText(String.format("#%06X", (0xFFFFFF & alert2color)));

    fontsize = prefs.getInt("fontsize", 72);
    // The seek-bar listener is attached later, so this initial setProgress does not pass through
    // it.
    seek_fontsize.setProgress(fontsize);

    score.setChecked(prefs.getBoolean("score",false));
    screenon.setChecked(prefs.getBoolean("screenon",false));
    player.setChecked(prefs.getBoolean("player",true));
    grenades.setChecked(prefs.getBoolean("grenades",true));
    meonly.setChecked(prefs.getBoolean("meonly",false));
    darktheme.setChecked(prefs.getBoolean("darktheme",false));
    roundalert.setChecked(prefs.getBoolean("roundalert",false));
    textonly.setChecked(prefs.getBoolean("textonly",false));
    noads.setChecked(prefs.getBoolean("noads",false));
    // Kept disabled until the rewarded video has loaded, so the box cannot be ticked without an ad
    // to play.
    noads.setEnabled(false);

    noads_expire = prefs.getLong("noads_expire", 0);
    // A stored tick counts only while its expiry is in the future; with the default expiry of 0
    // the box is always cleared here.
    if (noads_expire < System.currentTimeMillis()) {
      Log.e("noads", "expired, unchecking");
      noads.setChecked(false);
    }

    // The banner is requested only while ads are not switched off.
    if (!noads.isChecked()) {
      AdView mAdView = findViewById(R.id.adViewSettings);
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    }

    AdRequest adRequest = new AdRequest.Builder().build();
    // Preloads the rewarded video; the callbacks keep the checkbox enabled only while an ad is
    // actually in hand.
    RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id), adRequest, new RewardedAdLoadCallback() {
      @Override
      public void onAdLoaded(@NonNull RewardedAd ad) {
        Log.d("ad_preload", "loaded");
        rewardedAd = ad;
        noads.setEnabled(true);
      }

      @Override
      public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        noads.setEnabled(false);
        Log.d("ad_preload", "failed loading");
        rewardedAd = null;
      }
    });

    // The wake lock is a static field on MainActivity shared across screens; it is created once
    // and reused, and released only if currently held.
    screenon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
          if (MainActivity.awl == null) {
            MainActivity.awl = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "csgogsi:bombscreenon");
          }
          MainActivity.awl.acquire();
        } else if (MainActivity.awl != null) {
          if (MainActivity.awl.isHeld()) {
            MainActivity.awl.release();
          }
        }
      }
    });

    // The theme is applied only in onCreate, so changing it here has no effect until the activity
    // is created again.
    darktheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          Toast.makeText(buttonView.getContext(), "Close and restart the app to change theme", Toast.LENGTH_LONG).show();
      }
    });

    player.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          Toast.makeText(buttonView.getContext(), "Sorry, not implemented yet", Toast.LENGTH_SHORT).show();
      }
    });

    meonly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          Toast.makeText(buttonView.getContext(), "Sorry, not implemented yet", Toast.LENGTH_SHORT).show();
      }
    });

    noads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unticking does nothing here; the new state is only stored on Save.
        if (isChecked) {
          AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
          alertDialog.setTitle("Turn off ads");
          alertDialog.setMessage("By watching a video you can turn off ads on this device for 14 days. After 14 days the ads on the main screen will be turned back on again");
          alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Log.d("noadsclick","OK clicked");
              // After one showing the ad is dismissed and cleared, so another attempt in the same
              // screen takes the else branch.
              if (rewardedAd != null) {

                rewardedAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                      @Override
                      public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Toast.makeText(mContext, "Error showing video", Toast.LENGTH_LONG).show();
                        // Clearing the box on a show failure means no unearned expiry is saved.
                        noads.setChecked(false);
                        Log.d("reward", "Ad failed to show");
                      }

                      @Override
                      public void onAdShowedFullScreenContent() {
                        Log.d("reward", "Ad was shown");
                      }

                      @Override
                      public void onAdDismissedFullScreenContent() {
                        Log.d("reward", "Ad was dismissed");
                        rewardedAd = null;
                      }
                    });
                rewardedAd.show(SettingsActivity.this, new OnUserEarnedRewardListener() {
                  @Override
                  public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.e("noads", "Reward earned");
                    noads.setChecked(true);
                    // 86400000 ms is one day, so this adds 1,209,600,000 ms (14 days), which still
                    // fits in an int. The expiry is only held in the field until Save writes it.
                    noads_expire = System.currentTimeMillis() + 86400000*14;
                    Toast.makeText(mContext, "Don't forget to save",Toast.LENGTH_SHORT).show();
                  }
                });
              } else {
                Toast.makeText(mContext, "Error showing video", Toast.LENGTH_LONG).show();
              }
            }
          });
          alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Log.d("noadsclick","Cancel clicked");
              noads.setChecked(false);
            }
          });
          alertDialog.show();
        }
      }
    });

    alert1picker.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the picker at the current colour; the selected colour updates the field, button
        // background and hex label together, but nothing is stored until Save.
        new ColorOMaticDialog.Builder()
            .initialColor(alert1color)
            .colorMode(ColorMode.RGB)
            .indicatorMode(IndicatorMode.HEX)
            .onColorSelected(new OnColorSelectedListener() {
              @Override
              public void onColorSelected(@ColorInt int color) {
                alert1color = color;
                alert1picker.setBackgroundColor(alert1color);
                alert1picker.setText(String.format("#%06X", (0xFFFFFF & alert1color)));
              }
            })
            .showColorIndicator(true)
            .create().show(getSupportFragmentManager(), "ColorOMaticDialog");
      }
    });

    alert2picker.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new ColorOMaticDialog.Builder()
            .initialColor(alert2color)
            .colorMode(ColorMode.RGB)
            .indicatorMode(IndicatorMode.HEX)
            .onColorSelected(new OnColorSelectedListener() {
              @Override
              public void onColorSelected(@ColorInt int color) {
                alert2color = color;
                alert2picker.setBackgroundColor(alert2color);
                alert2picker.setText(String.format("#%06X", (0xFFFFFF & alert2color)));
              }
            })
            .showColorIndicator(true)
            .create().show(getSupportFragmentManager(), "ColorOMaticDialog");
      }
    });

    seek_fontsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBarView, int progress, boolean fromUser) {
        // Tracks every change, so the value saved is simply the bar's final position.
        fontsize = progress;
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBarView) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBarView) {

      }
    });

    Button save_btn = findViewById(R.id.button_save);

    save_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reused first for the countdown value and later as the swap temporary.
        Integer tmp;

        // An invalid countdown only skips that key; the rest of the settings are still saved.
        tmp = tryParse(ctdtime.getText().toString());

        if (tmp != null) {
          editor.putInt("ctdtime", tmp);
        } else {
          Toast.makeText(v.getContext(), "Countdown time must be an integer, not saving new value", Toast.LENGTH_LONG).show();
        }
        Integer tmp1 = tryParse(alert1time.getText().toString());
        Integer tmp2 = tryParse(alert2time.getText().toString());
        // Both alert times must parse before either is written, so one bad entry leaves both times
        // and both colours unchanged.
        if (tmp1 != null && tmp2 != null) {
          // Keep the earlier alert (larger time) first, swapping colours along with the times
          if (tmp1 < tmp2) {
            tmp = tmp2;
            tmp2 = tmp1;
            tmp1 = tmp;
            tmp = alert2color;
            alert2color = alert1color;
            alert1color = tmp;
          }
          editor.putInt("alert1color", alert1color);
          editor.putInt("alert2color", alert2color);
          editor.putInt("alert1time", tmp1);
          editor.putInt("alert2time", tmp2);
        } else {
          Toast.makeText(getApplicationContext(), "Invalid alert time entered, not changing", Toast.LENGTH_LONG).show();
        }

        editor.putInt("fontsize", fontsize);
        editor.putBoolean("score", score.isChecked());
        editor.putBoolean("screenon", screenon.isChecked());
        editor.putBoolean("player", player.isChecked());
        editor.putBoolean("grenades", grenades.isChecked());
        editor.putBoolean("meonly", meonly.isChecked());
        editor.putBoolean("darktheme", darktheme.isChecked());
        editor.putBoolean("roundalert", roundalert.isChecked());
        editor.putBoolean("textonly", textonly.isChecked());
        editor.putBoolean("noads", noads.isChecked());
        editor.putLong("noads_expire", noads_expire);
        // commit writes synchronously before finish closes the screen.
        editor.commit();
        finish();
      }
    });
  }

  /**
   * Returns null for anything Integer.parseInt rejects, such as an empty string, decimals or
   * values beyond the int range like "99999999999".
   */
  public static Integer tryParse(String text) {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
