/*
 * Centered dialog with a title and three buttons whose clicks are forwarded to a TwoClickListener
 * as Cancel, Other and Confirm. Callers pass the layout through the three-argument constructor,
 * set the texts, size and listener, and then call show. The first show triggers onCreate, which
 * inflates the layout, finds the views and copies the stored strings into them. show then resizes
 * the window to the stored width and height.
 */
package evbenor.com.mkslaser.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import evbenor.com.mkslaser.Adapters.LanguageSelectAdapter;
import evbenor.com.mkslaser.R;

public class FileDialog extends Dialog {

    /**
     * Layout resource inflated in onCreate. Only the three-argument constructor sets it, and the
     * layout must contain pd_title, CancelBtn, confirm_btn and confirm_bound_btn.
     */
    private int Layout;
    private String text = "标题";
    private String canceltext = "取消";
    private String othertext = "其他";
    private Button CancelBtn;
    private Button OtherBtn;
    private Button ConfirmBtn;
    private TextView title;
    /**
     * Window size in pixels applied by show; it stays 400 by 250 unless setSize is called first.
     */
    private int width = 400;
    private int height = 250;
    private TwoClickListener listener;
    private listviewListener lvlistener;
    private LinearLayout language_view;
    private ListView lv_language;
    private LanguageSelectAdapter adapter = null;

    public interface TwoClickListener{
        public void Cancel();
        public void Confirm();
        public void Other();
    }

    public interface listviewListener{
        public void listviewClick(int position);
    }

    public FileDialog(Context context) {
        super(context);
    }

    public FileDialog(Context context, int theme) {
        super(context, theme);
    }

    public FileDialog(Context context, int layout, int theme) {
        super(context, theme);
        this.Layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Texts are copied from the fields here once, so setTitle, setCancelText and setOtherText
        // must be called before the first show to take effect. ConfirmBtn keeps whatever text the
        // layout gives it.
        setContentView(Layout);
        title = findViewById(R.id.pd_title);
        CancelBtn = findViewById(R.id.CancelBtn);
        // OtherBtn is bound to confirm_btn and ConfirmBtn to confirm_bound_btn, which is why
        // confirm_btn clicks call Other and confirm_bound_btn clicks call Confirm.
        OtherBtn = findViewById(R.id.confirm_btn);
        ConfirmBtn = findViewById(R.id.confirm_bound_btn);
        CancelBtn.setOnClickListener(new mlistener());
        OtherBtn.setOnClickListener(new mlistener());
        ConfirmBtn.setOnClickListener(new mlistener());
        title.setText(text);
        CancelBtn.setText(canceltext);
        OtherBtn.setText(othertext);

    }

    /**
     * Overloads Dialog.setTitle for String only; it stores the text for onCreate instead of
     * setting the window title.
     */
    public void setTitle(String content){
        this.text = content;
    }

    public void setCancelText(String content){
        this.canceltext = content;
    }
    public void setOtherText(String content){
        this.othertext = content;
    }

    /**
     * Builds a LanguageSelectAdapter over three fixed labels, passing id through unchanged. Each
     * call replaces any earlier adapter.
     */
    public void setAdapter(int id){
        List<String> list = new ArrayList<>();
        list.add("中文");
        list.add("English");
        list.add("跟随系统");

        adapter = new LanguageSelectAdapter(getContext(),list,id);
    }

    @Override
    public void show() {
        // super.show runs first, so onCreate has built the content and the window exists before
        // its attributes are changed.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = width; //宽度，根据自己要求进行设置
        layoutParams.height = height;//高度，根据自己要求进行设置
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Takes effect only on the next show call.
     */
    public void setSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    public void setTwoClickListener(TwoClickListener listener){
        this.listener = listener;
    }

    public void setOnListViewListener(listviewListener listener){
        this.lvlistener = listener;
    }

    public class mlistener implements android.view.View.OnClickListener{

        @Override
        public void onClick(View v) {
            // None of the branches dismisses the dialog, so the listener has to do that. With no
            // listener set, a click does nothing.
            switch (v.getId()){
                case R.id.CancelBtn:
                    if(listener != null){
                        listener.Cancel();
                    }
                    break;
                case R.id.confirm_btn:
                    if (listener != null){
                        listener.Other();
                    }
                    break;
                case R.id.confirm_bound_btn:
                    if (listener != null){
                        listener.Confirm();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
