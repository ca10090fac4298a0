/*
 * Binds ControlActivity's annotated fields to views in its layout and routes clicks on the six
 * option checkboxes to changeSpeedRadios or changeDisRadios. The constructor must run after the
 * layout is set, because every lookup is required and fails if a view is absent. The six checkbox
 * views are kept here so that unbind can remove their listeners and then clear every bound field
 * on the target.
 */
package evbenor.com.mkslaser.Activitys;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import evbenor.com.mkslaser.R;

public class ControlActivity_ViewBinding implements Unbinder {
    private ControlActivity target;

    /**
     * References kept only so that unbind can detach the click listeners registered below.
     */
    private View controlSlowView;
    private View controlMidView;
    private View controlFastView;
    private View controlSView;
    private View controlMView;
    private View controlLView;

    public ControlActivity_ViewBinding(ControlActivity target) {
        // Uses the window's decor view as the root, so it finds any view in the activity's layout.
        this(target, target.getWindow().getDecorView());
    }

    public ControlActivity_ViewBinding(final ControlActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing, naming the field in the message, so a
        // layout change that drops a view fails here.
        target.x_add_btn = Utils.findRequiredView(source, R.id.x_add, "field 'x_add_btn'");
        target.y_add_btn = Utils.findRequiredView(source, R.id.y_add, "field 'y_add_btn'");
        target.x_sub_btn = Utils.findRequiredView(source, R.id.x_sub, "field 'x_sub_btn'");
        target.y_sub_btn = Utils.findRequiredView(source, R.id.y_sub, "field 'y_sub_btn'");
        target.control_home_btn = Utils.findRequiredView(source, R.id.control_home, "field 'control_home_btn'");
        target.control_local_btn = Utils.findRequiredView(source, R.id.control_local, "field 'control_local_btn'");
        target.control_lighton_btn = Utils.findRequiredView(source, R.id.control_lighton, "field 'control_lighton_btn'");
        target.control_lightoff_btn = Utils.findRequiredView(source, R.id.control_lightoff, "field 'control_lightoff_btn'");
        target.control_coolon_btn = Utils.findRequiredView(source, R.id.control_coolon, "field 'control_coolon_btn'");
        target.control_cooloff_btn = Utils.findRequiredView(source, R.id.control_cooloff, "field 'control_cooloff_btn'");
        target.control_x_view = Utils.findRequiredViewAsType(source, R.id.control_x, "field 'control_x_view'", TextView.class);
        target.control_y_view = Utils.findRequiredViewAsType(source, R.id.control_y, "field 'control_y_view'", TextView.class);
        target.control_s_view = Utils.findRequiredViewAsType(source, R.id.control_s_text, "field 'control_s_view'", TextView.class);
        // The same local variable is reused for each checkbox. The per-view field keeps it for
        // unbind.
        view = Utils.findRequiredView(source, R.id.control_slow, "method 'changeSpeedRadios'");
        controlSlowView = view;
        // ButterKnife's debouncing listener drops a second click posted before the first is
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is cast to CheckBox, the parameter type that changeSpeedRadios
                // declares.
                target.changeSpeedRadios(Utils.castParam(p0, "doClick", 0, "changeSpeedRadios", 0, CheckBox.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.control_mid, "method 'changeSpeedRadios'");
        controlMidView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeSpeedRadios(Utils.castParam(p0, "doClick", 0, "changeSpeedRadios", 0, CheckBox.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.control_fast, "method 'changeSpeedRadios'");
        controlFastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeSpeedRadios(Utils.castParam(p0, "doClick", 0, "changeSpeedRadios", 0, CheckBox.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.control_s, "method 'changeDisRadios'");
        controlSView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeDisRadios(Utils.castParam(p0, "doClick", 0, "changeDisRadios", 0, CheckBox.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.control_m, "method 'changeDisRadios'");
        controlMView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeDisRadios(Utils.castParam(p0, "doClick", 0, "changeDisRadios", 0, CheckBox.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.control_l, "method 'changeDisRadios'");
        controlLView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeDisRadios(Utils.castParam(p0, "doClick", 0, "changeDisRadios", 0, CheckBox.class));
            }
        });

        // List order (slow, mid, fast) fixes the index order that CheckBoxUtil works on, and so
        // which tag each box yields.
        target.speedRadios = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.control_slow, "field 'speedRadios'", CheckBox.class), 
                Utils.findRequiredViewAsType(source, R.id.control_mid, "field 'speedRadios'", CheckBox.class), 
                Utils.findRequiredViewAsType(source, R.id.control_fast, "field 'speedRadios'", CheckBox.class));
        // Likewise small, medium and large, in that order, for the distance tags.
        target.disRadios = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.control_s, "field 'disRadios'", CheckBox.class), 
                Utils.findRequiredViewAsType(source, R.id.control_m, "field 'disRadios'", CheckBox.class), 
                Utils.findRequiredViewAsType(source, R.id.control_l, "field 'disRadios'", CheckBox.class));
    }

    @Override
    public void unbind() {
        ControlActivity target = this.target;
        // A second unbind call throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.x_add_btn = null;
        target.y_add_btn = null;
        target.x_sub_btn = null;
        target.y_sub_btn = null;
        target.control_home_btn = null;
        target.control_local_btn = null;
        target.control_lighton_btn = null;
        target.control_lightoff_btn = null;
        target.control_coolon_btn = null;
        target.control_cooloff_btn = null;
        target.control_x_view = null;
        target.control_y_view = null;
        target.control_s_view = null;
        target.speedRadios = null;
        target.disRadios = null;

        // Listeners are removed so the views stop holding references back to the activity.
        controlSlowView.setOnClickListener(null);
        controlSlowView = null;
        controlMidView.setOnClickListener(null);
        controlMidView = null;
        controlFastView.setOnClickListener(null);
        controlFastView = null;
        controlSView.setOnClickListener(null);
        controlSView = null;
        controlMView.setOnClickListener(null);
        controlMView = null;
        controlLView.setOnClickListener(null);
        controlLView = null;
    }
}
