/*
 * Connects PrintingActivity's annotated fields to views found under a root view and routes the
 * four button clicks to its click methods; unbind undoes all of it. Every lookup is required, so
 * construction must happen after the activity has its content view. The one-argument constructor
 * uses the window's decor view as the root. Each button's view is kept in its own field so unbind
 * can remove its listener.
 */
package evbenor.com.mkslaser.Activitys;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.views.CircularProgressView;
import evbenor.com.mkslaser.views.MyProgressBar;
import evbenor.com.mkslaser.views.SeekbarItem;

public class PrintingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws.
   */
  private PrintingActivity target;

  private View printPauseView;

  private View printResumeView;

  private View printStopView;

  private View printSettingView;

  public PrintingActivity_ViewBinding(PrintingActivity target) {
    // Searches the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PrintingActivity_ViewBinding(final PrintingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the view
    // has another type.
    target.print_x_view = Utils.findRequiredViewAsType(source, R.id.print_x, "field 'print_x_view'", TextView.class);
    target.print_y_view = Utils.findRequiredViewAsType(source, R.id.print_y, "field 'print_y_view'", TextView.class);
    target.print_f_view = Utils.findRequiredViewAsType(source, R.id.print_f, "field 'print_f_view'", TextView.class);
    target.print_s_view = Utils.findRequiredViewAsType(source, R.id.print_s, "field 'print_s_view'", TextView.class);
    target.print_name_view = Utils.findRequiredViewAsType(source, R.id.print_name, "field 'print_name_view'", TextView.class);
    target.print_progress_view = Utils.findRequiredViewAsType(source, R.id.print_progress, "field 'print_progress_view'", CircularProgressView.class);
    target.printing_progress_Bar = Utils.findRequiredViewAsType(source, R.id.printing_progress, "field 'printing_progress_Bar'", MyProgressBar.class);
    // A button bound to both a field and a click method is looked up once as a View and then cast,
    // and that same view gets the click listener.
    view = Utils.findRequiredView(source, R.id.print_pause, "field 'print_pause_btn' and method 'clickPause'");
    target.print_pause_btn = Utils.castView(view, R.id.print_pause, "field 'print_pause_btn'", ImageButton.class);
    printPauseView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on the
    // next main-thread pass, so a fast double tap sends one pause.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.print_resume, "field 'print_resume_btn' and method 'clickResume'");
    target.print_resume_btn = Utils.castView(view, R.id.print_resume, "field 'print_resume_btn'", ImageButton.class);
    printResumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickResume();
      }
    });
    view = Utils.findRequiredView(source, R.id.print_stop, "field 'print_stop_btn' and method 'clickStop'");
    target.print_stop_btn = Utils.castView(view, R.id.print_stop, "field 'print_stop_btn'", ImageButton.class);
    printStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickStop();
      }
    });
    view = Utils.findRequiredView(source, R.id.print_setting, "field 'print_setting_btn' and method 'clickSetting'");
    target.print_setting_btn = Utils.castView(view, R.id.print_setting, "field 'print_setting_btn'", ImageButton.class);
    printSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSetting();
      }
    });
    // The seek bars and the scroll view are bound only as fields, so they get no listener here;
    // PrintingActivity.initUI attaches the seek bar listeners.
    target.seekBar_power_bar = Utils.findRequiredViewAsType(source, R.id.seekBar_power, "field 'seekBar_power_bar'", SeekbarItem.class);
    target.seekBar_speed_bar = Utils.findRequiredViewAsType(source, R.id.seekBar_speed, "field 'seekBar_speed_bar'", SeekbarItem.class);
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.print_scrollView, "field 'mScrollview'", ScrollView.class);
  }

  @Override
  public void unbind() {
    PrintingActivity target = this.target;
    // Because target is cleared right after this check, a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field becomes null, so activity code that touches these views after unbind
    // throws a NullPointerException.
    target.print_x_view = null;
    target.print_y_view = null;
    target.print_f_view = null;
    target.print_s_view = null;
    target.print_name_view = null;
    target.print_progress_view = null;
    target.printing_progress_Bar = null;
    target.print_pause_btn = null;
    target.print_resume_btn = null;
    target.print_stop_btn = null;
    target.print_setting_btn = null;
    target.seekBar_power_bar = null;
    target.seekBar_speed_bar = null;
    target.mScrollview = null;

    // Listeners are removed through the views kept in this class, since the activity's button
    // fields are already null.
    printPauseView.setOnClickListener(null);
    printPauseView = null;
    printResumeView.setOnClickListener(null);
    printResumeView = null;
    printStopView.setOnClickListener(null);
    printStopView = null;
    printSettingView.setOnClickListener(null);
    printSettingView = null;
  }
}
