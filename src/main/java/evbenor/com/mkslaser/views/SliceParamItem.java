/*
 * Builds a labelled input row from XML attributes (title, icon, unit and a type code) and filters
 * what is entered according to that code. After each edit, the watcher checks the last character.
 * Type 0 keeps letters and digits. Types 1 and 2 keep digits and then clamp the number to 50000 or
 * 1000. getValue and setValue read and write the raw field text, and text given to setValue passes
 * through the same filter.
 */
package evbenor.com.mkslaser.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evbenor.com.mkslaser.R;

public class SliceParamItem  extends LinearLayout {
    private Drawable image;

    private String title;

    private String unit;

    /**
     * Type code string from the XML attribute, compared with "0", "1" and "2". Any other value
     * leaves the input unfiltered.
     */
    private String  type ;

    private View rootView1;   /*Layout布局*/

    private TextView textView;   /*标题*/

    private TextView unittextView;   /*单位*/

    private EditText editText;


    private ImageView imageView;   /*图片变量*/

    public SliceParamItem(Context context, AttributeSet attrs) {

        super(context, attrs);
        TypedArray typedArray =  context.obtainStyledAttributes(attrs,R.styleable.HomeItem);
        title = typedArray.getString(R.styleable.HomeItem_title);

        image = typedArray.getDrawable(R.styleable.HomeItem_image_normal);

        unit = typedArray.getString(R.styleable.HomeItem_unit);

        type = typedArray.getString(R.styleable.HomeItem_type);
        typedArray.recycle();
        // Inflated without attaching, then added below as the row's single child.
        rootView1 = LayoutInflater.from(context).inflate(R.layout.slice_param_item, this, false);/*获取布局file对象*/

        imageView = rootView1.findViewById(R.id.param_image);
        textView = rootView1.findViewById(R.id.param_title);
        unittextView = rootView1.findViewById(R.id.param_unit);
        editText = rootView1.findViewById(R.id.param_name);

        imageView.setImageDrawable(image);
        textView.setText(title);
        unittextView.setText(unit);
        addView(rootView1);

        if(type.equals("0")){
            // The text keyboard is shown for the letters-and-digits mode.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Edits made to s inside afterTextChanged fire the watcher again, so each deletion or
        // replacement is re-checked on the new text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String inputvalue;
                    char[] b;
                    switch (type){
                        case "0"://字符串
                            inputvalue = s.toString();
                            if(inputvalue.length()>0) {
                                // Only the final character is inspected; the characters before it
                                // are accepted as they are.
                                b = inputvalue.substring(inputvalue.length()-1).toCharArray();

                                if (b[0] >= '0' && b[0] <= '9') {     //数字0-9不处理
                                    break;
                                }
                                if (b[0] >= 'A' && b[0] <= 'Z') {     //字母A-Z不处理
                                    break;
                                }
                                if (b[0] >= 'a' && b[0] <= 'z') {     //字母a-z不处理
                                    break;
                                }
                                // Removes a rejected last character; for example, "ab-" becomes
                                // "ab". The watcher then fires again, sees 'b' and stops.
                                s.delete(inputvalue.length()-1,inputvalue.length());
                            }
                            break;

                        case "1": //0-50000
                            inputvalue = s.toString();
                            if(inputvalue.length()>0) {
                                b = inputvalue.substring(inputvalue.length()-1).toCharArray();

                                if (b[0] >= '0' && b[0] <= '9') {     //数字0-9不处理
                                }else{
                                    s.delete(inputvalue.length()-1,inputvalue.length());
                                }
                                // Re-read because the delete above may have shortened the text,
                                // possibly to empty, which the length check then skips.
                                inputvalue = s.toString();
                                if(inputvalue.length()>0){
                                    // Example: typing "50001" keeps the last digit and parses to
                                    // 50001, which is above 50000, so the text is replaced by
                                    // "50000". That text passes when the watcher fires again.
                                    if(Float.parseFloat(inputvalue)>50000){
                                        s.clear();
                                        s.append("50000");
                                    }
                                    // inputvalue still holds the text from before any clamp above,
                                    // so at most one of these two replacements happens per pass.
                                    if(Float.parseFloat(inputvalue)<0){
                                        s.clear();
                                        s.append("0");
                                    }
                                }
                            }
                            break;
                        case "2"://0-1000
                            inputvalue = s.toString();
                            if(inputvalue.length()>0) {
                                b = inputvalue.substring(inputvalue.length()-1).toCharArray();

                                if (b[0] >= '0' && b[0] <= '9') {     //数字0-9不处理
                                }else{
                                    s.delete(inputvalue.length()-1,inputvalue.length());
                                }
                                inputvalue = s.toString();
                                if(inputvalue.length()>0){
                                    // Same scheme as type 1 with a limit of 1000; for example,
                                    // "1005" becomes "1000".
                                    if(Float.parseFloat(inputvalue)>1000){
                                        s.clear();
                                        s.append("1000");
                                    }
                                    if(Float.parseFloat(inputvalue)<0){
                                        s.clear();
                                        s.append("0");
                                    }
                                }
                            }
                            break;
                    }



                } catch (Exception e) {
                    // Any failure, such as parseFloat rejecting "1a2", is only logged and leaves
                    // the text as it is.
                    e.printStackTrace();
                }
            }
        });
    }

    public String getValue(){
        // Returns the filtered text as a string, possibly empty; no number parsing happens here.
        return editText.getText().toString();
    }

    public void setValue(String text){
        // setText fires the watcher, so the given text is filtered and clamped by the same rules
        // as typed input.
        editText.setText(text);
    }

}
