/*
 * Feeds a ListView with single-choice rows from the platform's simple_list_item_single_choice
 * layout, one row per language name. Only the row whose index equals the selected index given at
 * construction is checked. The selection is fixed, so showing a new choice takes a new adapter.
 */
package evbenor.com.mkslaser.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Language names for a ListView, the selected one checked.
 */
public class LanguageSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list;
    private final int selected;

    public LanguageSelectAdapter(Context context, List<String> list, int selected) {
        this.context = context;
        this.list = list;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so the text and the checked state must be set on every call.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(list.get(position));
        // A selected index outside the list, such as -1, leaves every row unchecked.
        view.setChecked(position == selected);
        return view;
    }
}
