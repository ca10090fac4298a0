/*
 * Builds a labelled slider row. It reads the title, icon, max, min and showValue from XML
 * attributes, inflates seekbar_item into itself, and keeps a percentage label in step with the
 * bar. The start and end of a drag are reported to an optional listener with a type code and the
 * current progress. Every progress change refreshes the label.
 */
package evbenor.com.mkslaser.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import evbenor.com.mkslaser.R;

public class SeekbarItem extends LinearLayout {

    private Context contexts;
    private View rootView1;/*Layout布局*/

    private String title;
    private Drawable image_normal;

    private int seekBarProgress;

    /**
     * The defaults are 255 and 0. max bounds the bar, while min only fills the left label.
     */
    private int maxProgress, minProgress;
    private boolean showValue;

    private ImageView imageView;
    private TextView textView, maxTextView, minTextView, valueView;

    private SeekBar seekBar;
    private OnSeekBarViewChangeListener listener;


    public SeekbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        contexts = context;

        // Each TypedArray is read fully before recycle, because its values are no longer available
        // once it is returned.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HomeItem);
        title = array.getString(R.styleable.HomeItem_title);

        image_normal = array.getDrawable(R.styleable.HomeItem_image_normal);
        array.recycle();

        TypedArray seekBarType = context.obtainStyledAttributes(attrs, R.styleable.SeekbarItem);
        maxProgress = seekBarType.getInt(R.styleable.SeekbarItem_max, 255);
        minProgress = seekBarType.getInt(R.styleable.SeekbarItem_min, 0);

        showValue = seekBarType.getBoolean(R.styleable.SeekbarItem_showValue, false);
        seekBarType.recycle();

        init();
    }

    private void init() {
        // Inflated without attaching, so the row becomes this layout's single child through the
        // addView call below.
        rootView1 = LayoutInflater.from(contexts).inflate(R.layout.seekbar_item, this, false);
        imageView = rootView1.findViewById(R.id.seekBar_image);

        textView = rootView1.findViewById(R.id.seekBar_title);
        seekBar = rootView1.findViewById(R.id.seekBar_bar);
        minTextView = rootView1.findViewById(R.id.seekBar_min);
        maxTextView = rootView1.findViewById(R.id.seekBar_max);
        valueView = rootView1.findViewById(R.id.seekBar_value);

        imageView.setImageDrawable(image_normal);
        textView.setText(title);

        if (showValue) {
            valueView.setVisibility(VISIBLE);
        } else {
            valueView.setVisibility(GONE);
        }


        // Progress starts at 0, so the value label below first reads 0%.
        seekBar.setProgress(0);
        seekBar.setMax(maxProgress);
        minTextView.setText(minProgress + "%");

        // The labels show the raw numbers with a percent sign, so the default max reads 255%.
        maxTextView.setText(maxProgress + "%");
        valueView.setText(getSeekBarProgress() + "%");

        addView(rootView1);

        seekBar.setOnSeekBarChangeListener(new SeekBarViewChangeListener());
    }

    public int getSeekBarProgress() {
        return seekBar.getProgress();
    }

    public void setSeekBarProgress(int pro) {
        // The bar clamps values above max; for example, 300 with max 255 leaves 255. The label
        // then reads back the clamped value.
        seekBar.setProgress(pro);
        valueView.setText(getSeekBarProgress() + "%");
    }

    class SeekBarViewChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Updates the label for both user drags and programmatic changes, whether or not a
            // listener is set.
            valueView.setText(getSeekBarProgress() + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                // Type 1 marks the start of a drag, and the value is the progress at touch-down.
                listener.ChangeItem(1, getSeekBarProgress());
                valueView.setText(getSeekBarProgress() + "%");
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                // Type 0 marks the end of a drag and carries the final progress.
                listener.ChangeItem(0, getSeekBarProgress());
                valueView.setText(getSeekBarProgress() + "%");
            }
        }
    }

    public interface OnSeekBarViewChangeListener {
        void ChangeItem(int type, int value);
    }


    public void setOnSeekBarViewChangeListener(OnSeekBarViewChangeListener listener1) {
        listener = listener1;
    }
}
