/*
 * Home screen tile made of an icon and a label that draws its own pressed look while touched. The
 * constructor reads the title and the normal and pressed drawables from the HomeItem styleable,
 * then init inflates home_item into this layout in the normal state. onTouchEvent switches the
 * icon, background and text color on press and restores them on release. It then hands the event
 * on to the default handling.
 */
package evbenor.com.mkslaser.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evbenor.com.mkslaser.R;

public class HomeItem extends LinearLayout {
    private Context contexts;
    private Drawable image_normal;
    private Drawable image_press;
    private String title;
    private ImageView imageView;
    private TextView textView;
    private View rootView1;

    public HomeItem(Context context, AttributeSet attrs){
        super(context, attrs);
        contexts = context;
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.HomeItem);
        title = type.getString(R.styleable.HomeItem_title);
        image_normal = type.getDrawable(R.styleable.HomeItem_image_normal);
        image_press = type.getDrawable(R.styleable.HomeItem_image_press);
        type.recycle();
        init();
    }

    private void init(){
        rootView1 = LayoutInflater.from(contexts).inflate(R.layout.home_item,null);
        imageView = rootView1.findViewById(R.id.home_item_image);
        textView = rootView1.findViewById(R.id.home_item_textview);
        imageView.setImageDrawable(image_normal);
        imageView.setAdjustViewBounds(true);//调整View的边界
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.black));
        addView(rootView1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so multi-touch variants still compare against the
        // plain action constants.
        int act = event.getAction() & MotionEvent.ACTION_MASK;
        switch (act) {
            case MotionEvent.ACTION_DOWN: {
                //手指按下
                imageView.setImageDrawable(image_press);
                imageView.setAdjustViewBounds(true);//调整View的边界
                // Only down and up change the look; other actions such as move fall through with
                // no visual change.
                rootView1.setBackground(getResources().getDrawable(R.drawable.corner_bg));
                textView.setTextColor(getResources().getColor(R.color.white));
                break;
            }

            case MotionEvent.ACTION_UP: {
                //将手指移开
                imageView.setImageDrawable(image_normal);
                imageView.setAdjustViewBounds(true);
                rootView1.setBackground(getResources().getDrawable(R.drawable.corner_bg_nomal));
                textView.setTextColor(getResources().getColor(R.color.black));
                break;
            }

        }
        // Passing the event on keeps the normal LinearLayout click handling, so a click listener
        // set on this item still fires after ACTION_UP.
        return super.onTouchEvent(event);
    }
}
