/*
 * Robolectric tests of the settings screen: each test opens SettingsActivity, drives its views as
 * a user would, and then checks what reached the "csgoprefs" shared preferences, toasts, dialogs
 * or static state. Values a test commits to prefs before calling open() are what the next screen
 * shows. Pressing save writes the screen back, and the save helper also requires the screen to
 * close. Two statics outlive a single screen, the wake lock in MainActivity and the stub ad switch
 * in RewardedAd, so the tests that use them set them explicitly.
 */
package uk.tallatia.csgogamestateintegrationbombtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Same preferences file and mode the screen is expected to use, so the test reads exactly what
   * save wrote and can seed values before a screen opens.
   */
  private final SharedPreferences prefs = app.getSharedPreferences("csgoprefs", Context.MODE_PRIVATE);

  /**
   * setup() runs the activity through create, start and resume, so the returned screen has its
   * views filled from prefs and its listeners attached.
   */
  private SettingsActivity open() {
    return Robolectric.buildActivity(SettingsActivity.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
  }

  private void save(SettingsActivity a) {
    a.findViewById(R.id.button_save).performClick();
    // Every save in these tests must also end the screen; a save that kept it open fails here, not
    // in a later assertion.
    assertTrue(a.isFinishing());
  }

  private static int background(View v) {
    // Reads the full ARGB colour behind a colour button; this cast only works while the button's
    // background is a plain colour drawable.
    return ((ColorDrawable) v.getBackground()).getColor();
  }

  @Test
  public void opensWithDefaultsThenStoredValues() {
    SettingsActivity a = open();
    // With empty prefs the screen shows defaults: 40 s countdown, alerts at 10 s and 5 s, orange
    // then red alert colours, font slider at 72.
    assertEquals("40 10 5", a.ctdtime.getText() + " " + a.alert1time.getText() + " " + a.alert2time.getText());
    assertEquals("#FF8800", a.alert1picker.getText().toString());
    assertEquals(0xFFFF8800, background(a.alert1picker));
    assertEquals("#FF0000", a.alert2picker.getText().toString());
    assertEquals(72, a.seek_fontsize.getProgress());
    assertTrue(a.player.isChecked() && a.grenades.isChecked() && !a.score.isChecked());
    assertEquals(View.GONE, a.textonly.getVisibility());

    // commit() writes synchronously, so the screen opened next already reads these values.
    prefs.edit().putInt("ctdtime", 30).putInt("alert2color", 0xFF008800).putInt("fontsize", 50)
        .putBoolean("score", true).putBoolean("player", false).putBoolean("textonly", true).commit();
    a = open();
    assertEquals("30", a.ctdtime.getText().toString());
    // The stored 0xFF008800 shows as "#008800": the text leaves out the alpha byte, while the
    // background keeps the full colour.
    assertEquals("#008800", a.alert2picker.getText().toString());
    assertEquals(0xFF008800, background(a.alert2picker));
    assertEquals(50, a.seek_fontsize.getProgress());
    assertTrue(a.score.isChecked() && !a.player.isChecked() && a.textonly.isChecked());
  }

  @Test
  public void saveSwapsAlertsSoTheLongerComesFirst() {
    SettingsActivity a = open();
    a.ctdtime.setText("45");
    // Alert 1 (3 s) is set below alert 2 (8 s); save is expected to swap the times and their
    // colours, so the default red 0xFFFF0000 ends up as alert 1 and orange as alert 2.
    a.alert1time.setText("3");
    a.alert2time.setText("8");
    save(a);
    assertEquals(45, prefs.getInt("ctdtime", 0));
    assertEquals(8, prefs.getInt("alert1time", 0));
    assertEquals(3, prefs.getInt("alert2time", 0));
    assertEquals(0xFFFF0000, prefs.getInt("alert1color", 0));
    assertEquals(0xFFFF8800, prefs.getInt("alert2color", 0));
  }

  @Test
  public void saveKeepsStoredTimesThatAreNotIntegers() {
    prefs.edit().putInt("ctdtime", 30).putInt("alert1time", 12).commit();
    SettingsActivity a = open();
    // "4.5" is not an integer, so the stored 30 must survive; the empty alert 2 time makes the
    // alert pair invalid, so even the valid "20" is dropped and neither alert time nor colour is
    // written.
    a.ctdtime.setText("4.5");
    a.alert1time.setText("20");
    a.alert2time.setText("");
    a.score.setChecked(true);
    save(a);
    assertTrue(ShadowToast.showedToast("Countdown time must be an integer, not saving new value"));
    assertTrue(ShadowToast.showedToast("Invalid alert time entered, not changing"));
    assertEquals(30, prefs.getInt("ctdtime", 0));
    assertEquals(12, prefs.getInt("alert1time", 0));
    assertFalse(prefs.contains("alert2time") || prefs.contains("alert1color"));
    // Settings unrelated to the bad times are still saved in the same pass.
    assertTrue(prefs.getBoolean("score", false));
  }

  @Test
  public void pickedAlertColourShowsAndIsSaved() {
    SettingsActivity a = open();
    a.alert1picker.performClick();
    // The click only schedules the dialog fragment; idling the main looper runs that transaction
    // so the fragment can be found by its tag.
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ColorOMaticDialog");
    View root = picker.getDialog().getWindow().getDecorView();
    ((SeekBar) root.findViewWithTag("Red")).setProgress(0x12);
    ((SeekBar) root.findViewWithTag("Green")).setProgress(0x34);
    ((SeekBar) root.findViewWithTag("Blue")).setProgress(0x56);
    ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Lets the OK callback's effect on the button settle before reading its text and colour.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("#123456", a.alert1picker.getText().toString());
    assertEquals(0xFF123456, background(a.alert1picker));
    save(a);
    assertEquals(0xFF123456, prefs.getInt("alert1color", 0));
  }

  @Test
  public void fontSizeSliderIsSaved() {
    SettingsActivity a = open();
    a.seek_fontsize.setProgress(30);
    save(a);
    assertEquals(30, prefs.getInt("fontsize", 0));
  }

  @Test
  public void screenOnHoldsTheWakeLockUntilUnticked() {
    // The lock lives in a static field that outlives each screen, so it is cleared first; the
    // isHeld checks then see the lock this screen's box created.
    MainActivity.awl = null;
    SettingsActivity a = open();
    a.screenon.setChecked(true);
    assertTrue(MainActivity.awl.isHeld());
    a.screenon.setChecked(false);
    assertFalse(MainActivity.awl.isHeld());
  }

  @Test
  public void darkThemeAsksForRestartAndAppliesOnNextOpening() {
    SettingsActivity a = open();
    a.darktheme.setChecked(true);
    assertEquals("Close and restart the app to change theme", ShadowToast.getTextOfLatestToast());
    save(a);
    TypedValue light = new TypedValue();
    // A freshly opened screen resolving isLightTheme to 0 shows that the saved dark theme is
    // applied on the next opening only.
    open().getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
    assertEquals(0, light.data);
  }

  @Test
  public void playerAndMeOnlyAreNotImplementedButSaved() {
    SettingsActivity a = open();
    a.player.setChecked(false);
    a.meonly.setChecked(true);
    // One toast per changed box: unticking player and ticking "me only" each warn, yet both values
    // are still saved below.
    assertEquals(2, ShadowToast.shownToastCount());
    assertEquals("Sorry, not implemented yet", ShadowToast.getTextOfLatestToast());
    a.grenades.setChecked(false);
    a.roundalert.setChecked(true);
    save(a);
    assertFalse(prefs.getBoolean("player", true) || prefs.getBoolean("grenades", true));
    assertTrue(prefs.getBoolean("meonly", false) && prefs.getBoolean("roundalert", false));
  }

  @Test
  public void bannerShowsUnlessAdsAreOffAndUnexpired() {
    // The stub banner only shows "Ad" once loadAd is called, so "Ad" means the screen requested an
    // ad and "" means it did not.
    assertEquals("Ad", ((TextView) open().findViewById(R.id.adViewSettings)).getText().toString());
    // An expiry 60 000 ms in the future keeps ads off: the box shows ticked and is locked. At 1 ms
    // in the past the box opens unticked and the banner returns.
    prefs.edit().putBoolean("noads", true).putLong("noads_expire", System.currentTimeMillis() + 60000).commit();
    SettingsActivity a = open();
    assertTrue(a.noads.isChecked());
    assertFalse(a.noads.isEnabled());
    assertEquals("", ((TextView) a.findViewById(R.id.adViewSettings)).getText().toString());
    prefs.edit().putLong("noads_expire", System.currentTimeMillis() - 1).commit();
    a = open();
    assertFalse(a.noads.isChecked());
    assertEquals("Ad", ((TextView) a.findViewById(R.id.adViewSettings)).getText().toString());
  }

  private void tickNoAdsAndAnswer(SettingsActivity a, int button) {
    // Unticking first makes the following tick a real change, so the box's listener fires even if
    // the box was already ticked.
    a.noads.setChecked(false);
    a.noads.setChecked(true);
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void rewardedVideoTurnsAdsOffFor14Days() {
    // Makes the stub load succeed, and showing the ad earns its reward at once; the finally block
    // resets the switch so later tests get failing loads again.
    RewardedAd.servedForTests = true;
    try {
      SettingsActivity a = open();
      assertTrue(a.noads.isEnabled());
      long before = System.currentTimeMillis();
      tickNoAdsAndAnswer(a, AlertDialog.BUTTON_POSITIVE);
      assertTrue(a.noads.isChecked());
      assertEquals("Don't forget to save", ShadowToast.getTextOfLatestToast());
      // A second request on the same screen is expected to end in the error toast instead of a
      // second reward.
      tickNoAdsAndAnswer(a, AlertDialog.BUTTON_POSITIVE);
      assertEquals("Error showing video", ShadowToast.getTextOfLatestToast());
      save(a);
      assertTrue(prefs.getBoolean("noads", false));
      // Fourteen days is 14 × 86 400 000 = 1 209 600 000 ms; removing it from the stored expiry
      // gives the moment of the reward, which must fall between before and now.
      long expiry = prefs.getLong("noads_expire", 0) - 14 * 86400000L;
      assertTrue(expiry >= before && expiry <= System.currentTimeMillis());

      a = open();
      // On a new screen, answering No to the prompt leaves the box unticked.
      tickNoAdsAndAnswer(a, AlertDialog.BUTTON_NEGATIVE);
      assertFalse(a.noads.isChecked());
    } finally {
      RewardedAd.servedForTests = false;
    }
  }
}
