// Replacement for the ColorOMatic colour dialog, which no registry here serves.
package es.dmoral.coloromatic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.dmoral.coloromatic.colormode.ColorMode;

/**
 * An RGB colour dialog: one slider (0 to 255) a channel, tagged "Red", "Green" and "Blue", under a
 * strip showing the colour and, as indicator, its "#RRGGBB". OK hands the opaque colour on.
 */
public class ColorOMaticDialog extends DialogFragment {
  private int color;
  private boolean showIndicator;
  private OnColorSelectedListener listener;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context context = requireContext();
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(48, 24, 48, 0);
    final TextView indicator = new TextView(context);
    indicator.setGravity(Gravity.CENTER);
    indicator.setMinHeight(120);
    layout.addView(indicator);
    final SeekBar[] bars = new SeekBar[3];
    String[] names = {"Red", "Green", "Blue"};
    SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        color = Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
        indicator.setBackgroundColor(color);
        if (showIndicator) {
          indicator.setText(String.format("#%06X", 0xFFFFFF & color));
          // Dark text on light colours, white on dark ones.
          boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
          indicator.setTextColor(light ? Color.BLACK : Color.WHITE);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    };
    for (int i = 0; i < 3; i++) {
      TextView label = new TextView(context);
      label.setText(names[i]);
      layout.addView(label);
      bars[i] = new SeekBar(context);
      bars[i].setMax(255);
      bars[i].setTag(names[i]);
      bars[i].setProgress((color >> (16 - 8 * i)) & 0xFF);
      bars[i].setOnSeekBarChangeListener(update);
      layout.addView(bars[i]);
    }
    update.onProgressChanged(bars[0], bars[0].getProgress(), false);
    return new AlertDialog.Builder(context)
        .setView(layout)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            listener.onColorSelected(color);
          }
        })
        .setNegativeButton("Cancel", null)
        .create();
  }

  public static class Builder {
    private final ColorOMaticDialog dialog = new ColorOMaticDialog();

    public Builder initialColor(int color) {
      dialog.color = color;
      return this;
    }

    /** RGB is the only mode. */
    public Builder colorMode(ColorMode colorMode) {
      // The argument is ignored in this stub, which always shows red, green and blue sliders; in
      // the ColorOMatic library the mode chooses the sliders, such as ARGB or HSV.
      return this;
    }

    /** HEX is the only indicator. */
    public Builder indicatorMode(IndicatorMode indicatorMode) {
      return this;
    }

    public Builder onColorSelected(OnColorSelectedListener listener) {
      dialog.listener = listener;
      return this;
    }

    public Builder showColorIndicator(boolean show) {
      dialog.showIndicator = show;
      return this;
    }

    public ColorOMaticDialog create() {
      return dialog;
    }
  }
}
