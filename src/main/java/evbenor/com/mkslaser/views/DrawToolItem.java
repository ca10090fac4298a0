/*
 * Compound tool button that shows a main icon plus three selectable circle markers (B, M and S)
 * and reports each pick to an OnChooseListener. The constructor reads the two icon drawables from
 * the HomeItem styleable attributes. init then inflates draw_tool_item, wires a click handler to
 * all four images, and starts with isselected true and the B marker highlighted. Tapping the main
 * icon toggles setIsselected, which swaps the icon and shows or hides the three marker rows;
 * tapping a marker goes through setChoose to move the highlight. Each click ends by passing the
 * resulting choose value to the listener, if one is set.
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

import evbenor.com.mkslaser.R;

public class DrawToolItem extends LinearLayout {

    private Context contexts;
    private Drawable image_normal;
    private Drawable image_press;
    private ImageView imageView;
    private ImageView imageViewB;
    private ImageView imageViewM;
    private ImageView imageViewS;
    private View bLayout;
    private View mLayout;
    private View sLayout;
    private boolean isselected;
    private int choose; //0:选中；1：点击b；2：点击m；3：点击s；
    private View rootView1;
    private OnChooseListener listener;

    public DrawToolItem(Context context, AttributeSet attrs){
        super(context, attrs);
        contexts = context;
        // Reads from the same HomeItem styleable that HomeItem uses, so an attribute left out of
        // the XML gives a null drawable. The TypedArray is recycled before init runs because init
        // only needs the two cached drawables.
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.HomeItem);
        image_normal = type.getDrawable(R.styleable.HomeItem_image_normal);
        image_press = type.getDrawable(R.styleable.HomeItem_image_press);
        type.recycle();
        init();
    }

    private void init(){
        // Inflated with a null parent, so the XML root's layout attributes are dropped and addView
        // gives it this layout's default params.
        rootView1 = LayoutInflater.from(contexts).inflate(R.layout.draw_tool_item,null);
        imageView = rootView1.findViewById(R.id.draw_tool_item_fun);
        imageView.setImageDrawable(image_normal);
        imageViewB = rootView1.findViewById(R.id.draw_tool_item_b);
        imageViewM = rootView1.findViewById(R.id.draw_tool_item_m);
        imageViewS = rootView1.findViewById(R.id.draw_tool_item_s);
        // B starts highlighted with circle_m while M and S use circle, which is the picture
        // setChoose(1) draws, although choose itself stays at its default 0.
        imageViewB.setImageDrawable(getResources().getDrawable(R.drawable.circle_m));
        imageViewM.setImageDrawable(getResources().getDrawable(R.drawable.circle));
        imageViewS.setImageDrawable(getResources().getDrawable(R.drawable.circle));
        bLayout = rootView1.findViewById(R.id.draw_tool_item_b_layout);
        mLayout = rootView1.findViewById(R.id.draw_tool_item_m_layout);
        sLayout = rootView1.findViewById(R.id.draw_tool_item_s_layout);
        // Starts as selected even though the main icon shows image_normal, so the first tap on the
        // main icon calls setIsselected(false) and hides the marker rows.
        isselected = true;
        addView(rootView1);

        // Each image gets its own listener instance; the handler tells the images apart by
        // comparing the clicked view with the fields.
        imageView.setOnClickListener(new dtViewListener());
        imageViewB.setOnClickListener(new dtViewListener());
        imageViewM.setOnClickListener(new dtViewListener());
        imageViewS.setOnClickListener(new dtViewListener());
    }

    public boolean isIsselected() {
        return isselected;
    }

    /**
     * Only the main icon and the visibility of the three row containers change. The marker
     * highlight and choose are kept, so reselecting shows the last highlighted marker again.
     */
    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
        if (isselected == false){
            imageView.setImageDrawable(image_normal);
            bLayout.setVisibility(View.GONE);
            mLayout.setVisibility(View.GONE);
            sLayout.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(image_press);
            bLayout.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.VISIBLE);
            sLayout.setVisibility(View.VISIBLE);
        }
    }

    public int getChoose() {
        return choose;
    }

    /**
     * Values 1 to 3 move the circle_m highlight to B, M or S. Any other value, including 0, only
     * stores choose and leaves the markers as they are.
     */
    public void setChoose(int choose) {
        this.choose = choose;
        if (choose == 1){
            imageViewB.setImageDrawable(getResources().getDrawable(R.drawable.circle_m));
            imageViewM.setImageDrawable(getResources().getDrawable(R.drawable.circle));
            imageViewS.setImageDrawable(getResources().getDrawable(R.drawable.circle));
        } else if (choose == 2){
            imageViewB.setImageDrawable(getResources().getDrawable(R.drawable.circle));
            imageViewM.setImageDrawable(getResources().getDrawable(R.drawable.circle_m));
            imageViewS.setImageDrawable(getResources().getDrawable(R.drawable.circle));
        } else if (choose == 3){
            imageViewB.setImageDrawable(getResources().getDrawable(R.drawable.circle));
            imageViewM.setImageDrawable(getResources().getDrawable(R.drawable.circle));
            imageViewS.setImageDrawable(getResources().getDrawable(R.drawable.circle_m));
        }
    }

    class dtViewListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            // Example: with the item selected, tapping the main icon sets choose to 0, hides the
            // rows and reports 0. Tapping M then sets choose to 2, highlights M and reports 2.
            if (v == imageView){
                choose = 0;
                setIsselected(!isselected);
            } else if (v == imageViewB){
                choose = 1;
                setChoose(choose);
            } else if (v == imageViewM){
                choose = 2;
                setChoose(choose);
            } else if (v == imageViewS){
                choose = 3;
                setChoose(choose);
            }
            // The listener is called after the view state is updated, so isIsselected and
            // getChoose already return the new values when it runs.
            if (listener != null){
                listener.ChooseItem(choose);
            }
        }
    }

    public void setOnChooseListener(OnChooseListener listener){
        this.listener = listener;
    }

    /**
     * Receives 0 for a main icon tap and 1, 2 or 3 for the B, M or S marker.
     */
    public interface OnChooseListener {

        void ChooseItem(int choose);

    }
}
