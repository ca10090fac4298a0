/*
 * Centered dialog with a title, a text field and two buttons, whose clicks go to a
 * TwoClickListener as Cancel and Other. The layout comes from the three-argument constructor, and
 * the stored texts are copied into the views in onCreate, which the first show triggers. show also
 * sizes the window, focuses the text field and asks the input method to show the soft keyboard.
 * getEditText returns the typed text.
 */
package evbenor.com.mkslaser.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import evbenor.com.mkslaser.R;

public class InputDialog extends Dialog {

    private int Layout;
    private String text = "标题";
    private String canceltext = "取消";
    private String othertext = "其他";
    private Button CancelBtn;
    private Button OtherBtn;
    private TextView title;
    /**
     * Assigned only in onCreate, so it is null until the dialog has been shown once.
     */
    private EditText editText;
    private int width = 400;
    private int height = 250;
    private TwoClickListener listener;
    private listviewListener lvlistener;

    public interface TwoClickListener{
        public void Cancel();
        public void Other();
    }

    public interface listviewListener{
        public void listviewClick(int position);
    }

    public InputDialog(Context context) {
        super(context);
    }

    public InputDialog(Context context, int theme) {
        super(context, theme);
    }

    public InputDialog(Context context, int layout, int theme) {
        super(context, theme);
        this.Layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain pd_title, CancelBtn, confirm_btn and pd_editText. The title and
        // button texts are read from the fields here only once.
        setContentView(Layout);
        title = findViewById(R.id.pd_title);
        CancelBtn = findViewById(R.id.CancelBtn);
        OtherBtn = findViewById(R.id.confirm_btn);
        CancelBtn.setOnClickListener(new mlistener());
        OtherBtn.setOnClickListener(new mlistener());
        title.setText(text);
        CancelBtn.setText(canceltext);
        OtherBtn.setText(othertext);
        editText = findViewById(R.id.pd_editText);
    }

    /**
     * Call only after show, since editText is assigned in onCreate. It returns the current text,
     * which may be empty.
     */
    public String getEditText(){
        return editText.getText().toString();
    }

    public void setTitle(String content){
        this.text = content;
    }

    public void setCancelText(String content){
        this.canceltext = content;
    }
    public void setOtherText(String content){
        this.othertext = content;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = width; //宽度，根据自己要求进行设置
        layoutParams.height = height;//高度，根据自己要求进行设置
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
        // The field is made focusable in touch mode and focused before showSoftInput, since the
        // input method shows the keyboard for the focused view. Flag 0 requests the keyboard
        // without the forced or implicit flags.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        //打开软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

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
            // Clicks only reach the listener; the dialog is not dismissed here, and without a
            // listener nothing happens.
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
                default:break;
            }
        }
    }

}
