/*
 * Shows a list of drawable resource ids as images in item_material rows. A tap on an image reports
 * an android.resource URI string built from the package name and the id, which a content resolver
 * can open like a file URI.
 */
package evbenor.com.mkslaser.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import evbenor.com.mkslaser.Common.OnRecyclerViewOnClickListener;
import evbenor.com.mkslaser.R;

/**
 * The material pictures (drawable ids); a tap reports the picture's android.resource:// URI.
 */
public class MeterailListAdapter extends RecyclerView.Adapter<MeterailListAdapter.ViewHolder> {

    private final List<Integer> list;
    private OnRecyclerViewOnClickListener listener;

    public MeterailListAdapter(List list) {
        this.list = list;
    }

    public void setOnItemClick(OnRecyclerViewOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The element is unboxed here, so a null in the raw list would throw when its row is
        // bound.
        final int drawable = list.get(position);
        holder.image.setImageResource(drawable);
        // The listener is set on the image rather than the whole row, so taps outside the image do
        // nothing.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, "android.resource://" + v.getContext().getPackageName() + "/" + drawable, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.tv_image);
        }
    }
}
