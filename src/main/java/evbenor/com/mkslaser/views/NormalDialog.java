/*
 * Shows a centred dialog built from a caller-supplied layout with a title and two buttons, and
 * reports button taps to a TwoClickListener. The setters only store text, visibility and size in
 * fields. onCreate runs on the first show and copies those fields into the views, so the setters
 * take effect only if they are called before then. show then sizes the window to the stored width
 * and height. setAdapter builds an adapter over three fixed language labels.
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

public class NormalDialog extends Dialog {

    private String text = "标题";

    private Button CancelBtn, OtherBtn;

    private TextView title;

    private LinearLayout language_view;

    private ListView lv_language;

    private String canceltext = "取消", othertext = "其他";

    /**
     * Holds a View visibility constant. The default 0 equals View.VISIBLE, so the cancel button
     * shows unless another value is set before onCreate.
     */
    private int CancelBtnShow;

    private TwoClickListener listener;

    private listviewListener lvlistener;

    /**
     * Window size in pixels, applied by show. It is 400 by 250 unless setSize is called first.
     */
    private int width = 400, height = 250;

    private int Layout;

    private LanguageSelectAdapter adapter = null;

    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog(Context context, int Theme) {
        super(context, Theme);
    }

    public NormalDialog(Context context, int layout,int Theme) {
        super(context, Theme);
        Layout =layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout is set only by the three-argument constructor. The layout must contain pd_title,
        // CancelBtn and confirm_btn for the lookups below.
        setContentView(Layout);

        title = findViewById(R.id.pd_title);

        CancelBtn = findViewById(R.id.CancelBtn);
        OtherBtn = findViewById(R.id.confirm_btn);


        // Each button gets its own mlistener instance, and the handler tells the buttons apart by
        // view id.
        CancelBtn.setOnClickListener(new mlistener());
        OtherBtn.setOnClickListener(new mlistener());


        title.setText(text);

        CancelBtn.setText(canceltext);

        OtherBtn.setText(othertext);

        CancelBtn.setVisibility(CancelBtnShow);
    }


    public void setTitle(String text) {
        this.text = text;
    }

    public void setCancelText(String text) {
        this.canceltext = text;
    }

    public void setOtherText(String text) {
        this.othertext = text;
    }

    public void setAdapter(int index){
        List<String>datas=new ArrayList<>();
        datas.add("中文");
        datas.add("English");
        datas.add("跟随系统");
        // The index is passed to the adapter together with the three labels.
        adapter=new LanguageSelectAdapter(getContext(), datas,index);
    }

    @Override
    public void show() {
        super.show();
        // The attributes are read after super.show so the created window's current values are
        // kept, except gravity, width and height, which are overridden here.
        WindowManager.LayoutParams lp = getWindow().getAttributes(); //获取对话框当前的参数值
        lp.gravity = Gravity.CENTER;
        lp.width = width; //宽度
        lp.height = height; //高度
        // Zero decor padding lets the content fill the whole width-by-height area.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);

    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCancelBtnVisibility(int state) {
        CancelBtnShow = state;
    }

    public void setTwoClickListener(TwoClickListener listener1) {
        listener = listener1;
    }

    public void setOnListViewListener(listviewListener listener2){
        lvlistener=listener2;
    }

    public class mlistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Taps only notify the listener and never dismiss the dialog. With no listener set, a
            // tap does nothing.
            switch (v.getId()) {

                case R.id.CancelBtn:
                    if (listener != null) {
                        listener.Cancel();
                    }
                    break;
                case R.id.confirm_btn:

                    if (listener != null) {
                        listener.Other();
                    }
                    break;
            }

        }
    }

    public interface TwoClickListener {
        void Cancel();

        void Other();
    }

    public interface listviewListener{
        void listviewClick(int position);
    }

}
