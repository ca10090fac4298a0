/*
 * Shows a centred dialog with a title, a progress bar and two buttons, and forwards button taps to
 * a TwoClickListener. The button text setters only store values for onCreate to apply. The
 * visibility, progress and title setters write straight into views that onCreate looks up, so they
 * need the dialog to have been created by its first show. show sizes the window to the stored
 * pixel size each time it is called.
 */
package evbenor.com.mkslaser.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import evbenor.com.mkslaser.R;

public class ProgressDialog extends Dialog {

    private String text = "标题";

    private Button CancelBtn, OtherBtn;

    private TextView title;

    private String canceltext = "取消", othertext = "其他";

    private TwoClickListener listener;

    private listviewListener lvlistener;

    private int width = 400, height = 250;

    private int Layout;

    private ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int Theme) {
        super(context, Theme);
    }

    public ProgressDialog(Context context, int layout, int Theme) {
        super(context, Theme);
        Layout =layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout given to the three-argument constructor must contain pd_title, CancelBtn,
        // confirm_btn and pd_progress.
        setContentView(Layout);

        title = findViewById(R.id.pd_title);

        CancelBtn = findViewById(R.id.CancelBtn);
        OtherBtn = findViewById(R.id.confirm_btn);

        CancelBtn.setOnClickListener(new mlistener());
        OtherBtn.setOnClickListener(new mlistener());


        title.setText(text);

        CancelBtn.setText(canceltext);

        OtherBtn.setText(othertext);

        // setProgressBar and setProgressBarVisible both depend on this lookup.
        progressBar=findViewById(R.id.pd_progress);

    }


    public void setTitle(String text) {
        this.text = text;
        // title is assigned only in onCreate, so this call needs the dialog to be created already.
        // The text is also stored for any later onCreate.
        title.setText(text);
    }

    public void setCancelText(String text) {
        // Stored only. The button shows this text only if it is set before onCreate runs.
        this.canceltext = text;
    }

    public void setOtherText(String text) {
        this.othertext = text;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it at once.
     */
    public void setCancelBtnVisible(int visibility){
        CancelBtn.setVisibility(visibility);
    }
    public void setOtherBtnVisible(int visibility){
        OtherBtn.setVisibility(visibility);
    }

    public void setProgressBar(int progress){
        // The bar clamps the value to its own range, so an out-of-range value shows as the nearest
        // end.
        progressBar.setProgress(progress);
    }

    public void setProgressBarVisible(int visibility){
        progressBar.setVisibility(visibility);
    }

    @Override
    public void show() {
        super.show();
        // The attributes are read after super.show so the existing window values are kept, except
        // gravity and size.
        WindowManager.LayoutParams lp = getWindow().getAttributes(); //获取对话框当前的参数值
        lp.gravity = Gravity.CENTER;
        lp.width = width; //宽度
        lp.height = height; //高度
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);

    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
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

            // Routes taps by view id. Taps do not dismiss the dialog, so closing it is left to the
            // listener.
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
