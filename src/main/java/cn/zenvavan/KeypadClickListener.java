/*
 * Turns keypad taps into edits of the activity's shared input buffer, branching on
 * ZenvaVanActivity.isCodeMode. In code mode a digit is kept only while the result still matches
 * the code pattern, and the confirm key passes the buffer to verifyCode. Otherwise the buffer is
 * built as a decimal number with length and shape limits, and the confirm key submits it and
 * clears the input. Each accepted edit is copied to the display view.
 */
package cn.zenvavan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalribex.ui.R;

final class KeypadClickListener implements AdapterView.OnItemClickListener {
    final ZenvaVanActivity activity;

    KeypadClickListener(ZenvaVanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String text;
        TextView textView = (TextView) view.findViewById(R.id.tv_offline_item);
        if (ZenvaVanActivity.isCodeMode(this.activity)) {
            // The decimal-point key does nothing in code mode.
            if (position == 9) {
                return;
            }
            if (position == 11) {
                ZenvaVanActivity.getSdk(this.activity).verifyCode(ZenvaVanActivity.getInput(this.activity).toString());
                return;
            } else if ((ZenvaVanActivity.getInput(this.activity).toString() + textView.getText()).matches(ZenvaVanActivity.getCodePattern(this.activity))) {
                ZenvaVanActivity.getInput(this.activity).append(textView.getText());
                ZenvaVanActivity.getDisplay(this.activity).setText(ZenvaVanActivity.getInput(this.activity).toString());
                return;
            } else {
                return;
            }
        }
        if (position < 11) {
            // Seven characters caps number input; at the cap digits and the point are all ignored.
            if (ZenvaVanActivity.getInput(this.activity).length() == 7) {
                return;
            }
            // With four characters and no point yet, only the point key (position 9) goes on, so
            // the integer part holds at most four digits: "1234" ignores 5 but accepts "." to give
            // "1234.".
            if (ZenvaVanActivity.getInput(this.activity).length() == 4 && ZenvaVanActivity.getInput(this.activity).indexOf(".") < 0 && position != 9 && position != 11) {
                return;
            }
            String ch;
            if (position != 9 || ZenvaVanActivity.getInput(this.activity).indexOf(".") >= 0) {
                // A lone zero is replaced by a digit 1 to 9, so "0" then 7 gives "7", not "07";
                // the 0 key (position 10) goes to the pattern check instead.
                if (ZenvaVanActivity.getInput(this.activity).toString().equals("0") && position < 9) {
                    ZenvaVanActivity.getInput(this.activity).setLength(0);
                    ZenvaVanActivity.getInput(this.activity).append(String.valueOf(position + 1));
                } else {
                    if ((ZenvaVanActivity.getInput(this.activity).toString() + textView.getText()).matches(ZenvaVanActivity.getNumberPattern(this.activity))) {
                        ZenvaVanActivity.getInput(this.activity).append(textView.getText());
                    }
                }
            } else {
                ch = textView.getText().toString();
                // A point typed into an empty buffer gets a leading zero, giving "0.".
                if (ZenvaVanActivity.getInput(this.activity).length() == 0 && ch.equals(".")) {
                    ZenvaVanActivity.getInput(this.activity).append("0");
                }
                ZenvaVanActivity.getInput(this.activity).append(textView.getText());
            }
            ZenvaVanActivity.getDisplay(this.activity).setText(ZenvaVanActivity.getInput(this.activity).toString());
            return;
        }
        // Only the confirm key (position 11) reaches here; an empty buffer submits nothing and is
        // not cleared.
        text = ZenvaVanActivity.getInput(this.activity).toString();
        if (text.length() > 0) {
            ZenvaVanActivity.getSdk(this.activity).submitNumber(text);
            ZenvaVanActivity.clearInput(this.activity);
        }
    }
}
