/*
 * A form row where the user enters a width and a height, each capped at 500, and while the lock is
 * on the two stay in the ratio originWidth:originHeight. Typing in a focused field runs its
 * TextWatcher, which parses the number, applies a first clamp and posts it to the handler. The
 * handler writes the value back and, if locked, derives the other side, shrinking both when the
 * derived side would pass 500. Each watcher is attached only while its field has focus, and the
 * handler detaches it around its own setText calls so its updates do not loop back into the
 * watcher.
 */
package evbenor.com.mkslaser.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evbenor.com.mkslaser.R;

public class SliceParamSizeItem extends LinearLayout {
    private View rootView;
    private ImageView imageView;
    private TextView textView;
    private TextView unittextView;
    private EditText widthText;
    private EditText heightText;
    private ImageView lockImageView;
    private Drawable image;
    private String title;
    private String unit;
    private boolean isLock = true;

    /**
     * Reference aspect ratio for the lock; the 100/100 defaults give 1:1 until a setter replaces
     * them.
     */
    private float originWidth = 100;
    private float originHeight = 100;

    /**
     * Scale for the ratio math: Math.round(x * 10) / 10 rounds x to a tenth, then the int division
     * drops the tenth, e.g. 7 * 2 / 3 = 4.67 -> 47 -> 4.
     */
    private int p_unit = 10;

    /**
     * Bound to the looper of the constructing thread, which is the UI thread for a view, so the
     * text rewrite runs after the watcher's onTextChanged has returned instead of inside it.
     */
    private Handler hanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("handleMessage", "SliceParamSizeItem--" + msg.what);
            switch (msg.what) {
                case 1:
                    // Detached so the setText calls below do not re-enter the width watcher and
                    // post another message; the height watcher is normally off because only the
                    // focused field carries its watcher.
                    widthText.removeTextChangedListener(widthTextWatcher);
                    int value = (int) msg.obj;
                    if (value > 500) {
                        value = 500;
                    }
                    widthText.setText(String.valueOf(value));
                    if (isLock) {
                        int vheight = 0;
                        // Height follows the origin ratio, e.g. origin 100x50 and width 150: 150 *
                        // 50 / 100 * 10 = 750, / 10 = 75.
                        vheight = (Math.round(value * originHeight / originWidth * p_unit)) / p_unit;
                        // E.g. origin 100x200 and width 400 give height 800, so the width becomes
                        // 500 * 100 / 200 = 250 and the height 500.
                        if (vheight > 500) {
                            // height would exceed the limit: shrink the width to keep the ratio
                            int vwidth = (Math.round(500 * originWidth / originHeight * p_unit)) / p_unit;
                            widthText.setText(String.valueOf(vwidth));
                            vheight = 500;
                        }
                        heightText.setText(String.valueOf(vheight));
                    }
                    // The cursor is moved to the end so typing continues after the rewritten text;
                    // the watcher is re-added last so none of these edits reach it.
                    widthText.requestFocus();
                    widthText.setSelection(widthText.getText().length());
                    widthText.addTextChangedListener(widthTextWatcher);
                    break;
                case 2:
                    // Mirror of case 1 for the height field; here the derived side is the width.
                    heightText.removeTextChangedListener(heightTextWatcher);
                    int value1 = (int) msg.obj;
                    if (value1 > 500) {
                        value1 = 500;
                    }
                    heightText.setText(String.valueOf(value1));
                    if (isLock) {
                        int vwidth = 0;
                        vwidth = (Math.round(value1 * originWidth / originHeight * p_unit)) / p_unit;
                        if (vwidth > 500) {
                            // vwidth briefly holds the shrunk height, 500 * originHeight /
                            // originWidth, which goes into heightText before vwidth is set to the
                            // 500 cap.
                            vwidth = (Math.round(500 * originHeight / originWidth * p_unit)) / p_unit;
                            heightText.setText(String.valueOf(vwidth));
                            vwidth = 500;
                        }
                        widthText.setText(String.valueOf(vwidth));
                    }
                    heightText.requestFocus();
                    heightText.setSelection(heightText.getText().length());
                    heightText.addTextChangedListener(heightTextWatcher);
                    break;
            }
        }
    };

    /**
     * Reads the HomeItem attributes title, image_normal and unit before recycling the TypedArray.
     * The layout is inflated unattached and then added as a child of this LinearLayout.
     */
    public SliceParamSizeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.HomeItem);
        title = arr.getString(R.styleable.HomeItem_title);
        image = arr.getDrawable(R.styleable.HomeItem_image_normal);
        unit = arr.getString(R.styleable.HomeItem_unit);
        arr.recycle();
        rootView = LayoutInflater.from(context).inflate(R.layout.slice_param_size_item, this, false);
        imageView = rootView.findViewById(R.id.param_image);
        textView = rootView.findViewById(R.id.param_title);
        unittextView = rootView.findViewById(R.id.param_unit);

        widthText = rootView.findViewById(R.id.param_width);
        heightText = rootView.findViewById(R.id.param_height);


        lockImageView = rootView.findViewById(R.id.param_lock);
        imageView.setImageDrawable(image);
        textView.setText(title);
        unittextView.setText(unit);
        addView(rootView);
        // Each tap flips the lock; locking also re-derives the height from the current width.
        lockImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("-----", "onClick: lock---");
                setISLock(!isLock);
            }
        });


        // Watchers live only while a field is focused, so text set by code on an unfocused field
        // does not start the ratio logic.
        widthText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    widthText.addTextChangedListener(widthTextWatcher);//添加 TextWatcher
                } else {
                    widthText.removeTextChangedListener(widthTextWatcher);   // 移除 TextWatcher
                }
            }
        });
        heightText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    heightText.addTextChangedListener(heightTextWatcher);//添加 TextWatcher
                } else {
                    heightText.removeTextChangedListener(heightTextWatcher);   // 移除 TextWatcher
                }
            }
        });
    }

    /**
     * Returns the raw text, possibly empty, without parsing.
     */
    public String getWidthValue() {
        return widthText.getText().toString();
    }

    public String getHeightValue() {
        return heightText.getText().toString();
    }

    /**
     * Stores the unclamped number as originWidth, then shows at most 200; the height is not
     * recomputed here. Text that is not a number makes parseInt throw NumberFormatException to the
     * caller.
     */
    public void setWidthValue(String text) {
        widthText.setText(text);
        originWidth = Integer.parseInt(text);
        int value = Integer.parseInt(text);
        if (value > 200) {
            value = 200;
        }
        widthText.setText(String.valueOf(value));
    }

    /**
     * Like setWidthValue but, when locked, derives the width from the stored originWidth, so
     * setWidthValue must run first for the pair to match.
     */
    public void setHeightValue(String text) {
        heightText.setText(text);
        originHeight = Integer.parseInt(text);
        int value = Integer.parseInt(text);
        if (value > 200) {
            value = 200;
        }
        heightText.setText(String.valueOf(value));
        if (isLock) {
            int vwidth = 0;
            // E.g. originWidth 300 and text 400: value 200, width 300 * 200 / 400 = 150. With
            // originWidth 500 and text 250 the width would be 400, so the height shrinks to 200 *
            // 250 / 500 = 100 and the width is 200.
            vwidth = (Math.round(originWidth * value / originHeight * p_unit)) / p_unit;
            if (vwidth > 200) {
                vwidth = (Math.round(200 * originHeight / originWidth * p_unit)) / p_unit;
                heightText.setText(String.valueOf(vwidth));
                vwidth = 200;
            }
            widthText.setText(String.valueOf(vwidth));
        }
    }

    /**
     * When locking, the height is recomputed from the current width, or from 10 if the field is
     * empty, under the same 500 cap as the handler. Unlocking only swaps the icon and leaves both
     * values as they are.
     */
    public void setISLock(boolean flage) {
        isLock = flage;
        if (flage) {
            lockImageView.setBackground(getResources().getDrawable(R.drawable.parameter_lock));
            int v = 10;
            String sval = widthText.getText().toString().trim();
            if (sval.length() > 0)
                v = Integer.parseInt(sval);
            int vheight = (Math.round(v * originHeight / originWidth * p_unit)) / p_unit;
            if (vheight > 500) {
                int vwidth = (Math.round(500 * originWidth / originHeight * p_unit)) / p_unit;
                widthText.setText(String.valueOf(vwidth));
                vheight = 500;
            }
            heightText.setText(String.valueOf(vheight));
        } else {
            lockImageView.setBackground(getResources().getDrawable(R.drawable.parameter_unlock));
        }

    }

    /**
     * Sets the ratio reference and shows both values without any clamp.
     */
    public void setOriginWH(int width, int height) {
        originWidth = width;
        originHeight = height;
        widthText.setText(String.valueOf(width));
        heightText.setText(String.valueOf(height));
    }

    TextWatcher heightTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                String changeText = heightText.getText().toString().trim();
                Log.i("afterTextChanged", "heightText--" + changeText);

                if (changeText.isEmpty()) return;
                // Checks only the last character and drops it when it is no digit. Earlier
                // characters are left for parseInt, and a failure there is caught below.
                char c = changeText.substring(changeText.length() - 1).toCharArray()[0];
                if (c < '0' || c > '9') {
                    // This setText re-enters onTextChanged while the watcher is attached, so the
                    // nested call handles the shortened text before this call continues.
                    heightText.setText(changeText.substring(0, changeText.length() - 1));
                }
                String s1 = heightText.getText().toString().trim();
                if (s1.length() <= 0) return;
                int value = Integer.parseInt(s1);
                // First clamp at 2000; the handler narrows it to 500. A leading minus, e.g. "-5",
                // parses as negative and becomes 10.
                if (value > 2000) {
                    value = 2000;
                }
                if (value < 0) {
                    value = 10;
                }
                // The value is posted rather than applied, so the field is rewritten after this
                // callback returns; what 2 selects the height branch.
                Message message = new Message();
                message.what = 2;
                message.obj = value;
                hanler.sendMessage(message);

            } catch (Exception e) {
                // Parse failures, such as a non-digit earlier in the text or a number beyond int
                // range, are only logged and the text stays as typed.
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same steps as heightTextWatcher for the width field, posting what 1 to the handler.
     */
    TextWatcher widthTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                String changeText = widthText.getText().toString().trim();
                Log.i("afterTextChanged", "widthText--" + changeText);
                if (changeText.isEmpty()) return;
                // Only the last character is checked; earlier non-digits reach parseInt and end in
                // the catch.
                char c = changeText.substring(changeText.length() - 1).toCharArray()[0];
                if (c < '0' || c > '9') {
                    widthText.setText(changeText.substring(0, changeText.length() - 1));
                }
                String s1 = widthText.getText().toString().trim();
                if (s1.length() <= 0) return;
                int value = Integer.parseInt(s1);
                if (value > 2000) {
                    value = 2000;
                }
                if (value < 0) {
                    value = 10;
                }
                Message message = new Message();
                message.what = 1;
                message.obj = value;
                hanler.sendMessage(message);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };
}
