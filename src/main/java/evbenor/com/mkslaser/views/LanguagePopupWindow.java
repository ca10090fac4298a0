/*
 * Bottom popup listing language choices that reports a tapped entry to an
 * OnRecyclerViewOnClickListener as a language code and index. The constructor inflates
 * popup_language and makes the window as wide as the display and as tall as its content. It
 * enables focus and outside touches with a transparent background, then finds the entry views and
 * registers this object as their click handler. showPopupWindow toggles the popup at the bottom of
 * the given parent, and setTvIsEnable recolors the first three entries.
 */
package evbenor.com.mkslaser.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evbenor.com.mkslaser.Common.OnRecyclerViewOnClickListener;
import evbenor.com.mkslaser.R;

public class LanguagePopupWindow extends PopupWindow implements View.OnClickListener{

    /**
     * Container view whose own tap, outside the entries, dismisses the popup.
     */
    private RelativeLayout rlLanguage;
    /**
     * Each field holds the view found under the id given in initWedgit, and onClick matches on
     * those ids, so the field and id pairs must stay in step.
     */
    private TextView tv_Auto,tvCancel,tv_English,tv_Chinese;
    private TextView tv_Japanese,tv_Korea,tv_Deutsch,tv_Russian;
    private OnRecyclerViewOnClickListener onRecyclerViewOnClickListener;
    private View contentView;

    public LanguagePopupWindow(Activity activity) {
        super(activity);
        // Inflated with a null parent because a PopupWindow has no parent view; the width and
        // height set below decide its size.
        contentView = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_language, null);
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside touchable, with the non-null background set below, lets the popup
        // take the back key and close on taps outside it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.update();

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 点back键或者点击窗口外部让popwindow消失
        this.setBackgroundDrawable(dw);

        // Views are looked up before listeners are attached, since initWedgitListener uses the
        // fields that initWedgit fills.
        initWedgit(activity);
        initWedgitListener();
    }

    public void setOnItemClickListener(OnRecyclerViewOnClickListener onRecyclerViewOnClickListener) {
        this.onRecyclerViewOnClickListener = onRecyclerViewOnClickListener;
    }

    private void initWedgit(Context context){
        rlLanguage = contentView.findViewById(R.id.rl_printer_control);
        // The Chinese, English and auto entries use the ids tv_cancel_print, tv_pause_or_resume
        // and tv_ajust_print; onClick maps these ids to the codes zh, en and auto.
        tv_Chinese = contentView.findViewById(R.id.tv_cancel_print);
        tv_English = contentView.findViewById(R.id.tv_pause_or_resume);
        tv_Auto = contentView.findViewById(R.id.tv_ajust_print);
        tvCancel = contentView.findViewById(R.id.tv_cancel);
        tv_Japanese = contentView.findViewById(R.id.tv_Japanese);
        tv_Korea = contentView.findViewById(R.id.tv_Korea);
        tv_Deutsch = contentView.findViewById(R.id.tv_Deutsch);
        tv_Russian = contentView.findViewById(R.id.tv_Russian);
    }

    public void setTvPauseOrResume(Context context, boolean isPause) {


    }

    /**
     * index selects the entry: 1 is zh, 2 is en, 3 is auto. Other values do nothing. A disabled
     * entry is only recolored lighter and stays clickable.
     */
    public void setTvIsEnable(boolean enabled,int index){
        // Example: setTvIsEnable(false, 2) sets the English entry to 0xff95d1c4, and
        // setTvIsEnable(true, 2) sets it back to 0xff00aa88.
        switch (index){
            case 1:
                if (enabled==false){
                    tv_Chinese.setTextColor(0xff95d1c4);
                }else {
                    tv_Chinese.setTextColor(0xff00aa88);
                }
                break;
            case 2:
                if (enabled==false){
                    tv_English.setTextColor(0xff95d1c4);
                }else {
                    tv_English.setTextColor(0xff00aa88);
                }
                break;
            case 3:
                if (enabled==false){
                    tv_Auto.setTextColor(0xff95d1c4);
                }else{
                    tv_Auto.setTextColor(0xff00aa88);
                }
                break;
        }
    }

    private void initWedgitListener() {

        rlLanguage.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tv_Chinese.setOnClickListener(this);
        tv_English.setOnClickListener(this);
        tv_Auto.setOnClickListener(this);
        tv_Japanese.setOnClickListener(this);
        tv_Korea.setOnClickListener(this);
        tv_Deutsch.setOnClickListener(this);
        tv_Russian.setOnClickListener(this);

    }

    /**
     * 显示popupWindow
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Calling this again while the popup is shown closes it, so the same button can open and
        // close it.
        if (!this.isShowing()) {
            Log.i("是否点击",parent.getLayoutParams().height+"yes");
            // Placed at the bottom center of the parent's window with no offset; parent only
            // supplies the window to attach to.
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Codes and indexes: zh 1, en 2, auto 3, jp 4, ko 5, de 6, ru 7. Indexes 1 to 3 are the
        // same ones setTvIsEnable accepts.
        switch (v.getId()){

            // Only these two ids dismiss the popup; picking a language leaves it open unless the
            // listener dismisses it.
            case R.id.rl_printer_control:
                this.dismiss();
                break;
            case R.id.tv_cancel:
                this.dismiss();
                break;
            case R.id.tv_cancel_print:
                Log.i("点击了1","yes");
                // With no listener set, a language tap is only logged.
                if (onRecyclerViewOnClickListener != null){
                    onRecyclerViewOnClickListener.onItemClick(v,"zh",1);
                }
                break;
            case R.id.tv_pause_or_resume:
                Log.i("点击了2","yes");
                if (onRecyclerViewOnClickListener != null){
                    onRecyclerViewOnClickListener.onItemClick(v,"en",2);
                }
                break;
            case R.id.tv_ajust_print:
                Log.i("点击了3","yes");
                if (onRecyclerViewOnClickListener != null){
                    onRecyclerViewOnClickListener.onItemClick(v,"auto",3);
                }
                break;
            case R.id.tv_Japanese:
                Log.i("点击了3tv_Japanese","yes");
                if (onRecyclerViewOnClickListener != null){
                    onRecyclerViewOnClickListener.onItemClick(v,"jp",4);
                }
                break;
            case R.id.tv_Korea:
                Log.i("点击了3tv_Korea","yes");
                if (onRecyclerViewOnClickListener != null){
                    onRecyclerViewOnClickListener.onItemClick(v,"ko",5);
                }
                break;
            case R.id.tv_Deutsch:
                Log.i("点击了3tv_Deutsch","yes");
                if (onRecyclerViewOnClickListener != null){
                    onRecyclerViewOnClickListener.onItemClick(v,"de",6);
                }
                break;
            case R.id.tv_Russian:
                Log.i("点击了3tv_Russian","yes");
                if (onRecyclerViewOnClickListener != null){
                    onRecyclerViewOnClickListener.onItemClick(v,"ru",7);
                }
                break;
            default:
                break;
        }
    }
}
