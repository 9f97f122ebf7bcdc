/*
 * Supplies a fixed twelve-cell keypad to an AdapterView, inflating one item layout per cell and
 * labelling it from its position: digits 1 to 9, then a decimal point, zero, and a confirm key
 * with its own background. KeypadClickListener reads these labels back from the same TextView and
 * branches on the same positions, so the mapping here must stay in step with it.
 */
package cn.zenvavan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalribex.ui.R;

final class KeypadAdapter extends BaseAdapter {
    final ZenvaVanActivity activity;

    KeypadAdapter(ZenvaVanActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(this.activity).inflate(R.layout.offline_stamp_item, null);
        }
        TextView tv = (TextView) item.findViewById(R.id.tv_offline_item);
        // Positions 0 to 8 show one more than their index, so position 4 shows 5.
        int text = position + 1;
        if (position < 9) {
            tv.setText(String.valueOf(text));
        } else if (position == 9) {
            tv.setText(".");
        } else if (position == 10) {
            tv.setText("0");
        } else {
            tv.setText("确定");
            tv.setBackgroundResource(R.drawable.selector_submit_keyboard);
        }
        return item;
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final int getCount() {
        return 12;
    }
}
