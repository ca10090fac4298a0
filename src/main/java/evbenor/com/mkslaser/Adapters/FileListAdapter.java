/*
 * Binds each PrinterFiles entry of the given list to an item_file row showing its name and size. A
 * row tap passes that file and its position to the listener set through setOnItemClick. The list
 * is kept by reference, so changes to it appear only after the owner notifies the adapter.
 */
package evbenor.com.mkslaser.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import evbenor.com.mkslaser.Common.OnRecyclerViewOnClickListener;
import evbenor.com.mkslaser.Models.PrinterFiles;
import evbenor.com.mkslaser.R;

/**
 * The files on the engraver with their sizes; a tap reports the file.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    /**
     * Stored as given, not copied, so the caller and the adapter share it.
     */
    private final List<PrinterFiles> list;
    private OnRecyclerViewOnClickListener listener;

    public FileListAdapter(List<PrinterFiles> list) {
        this.list = list;
    }

    public void setOnItemClick(OnRecyclerViewOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PrinterFiles file = list.get(position);
        holder.name.setText(file.getFileName());
        holder.size.setText(file.getFileSize());
        // A new click listener is set at every bind and captures this bind's file and position. If
        // items move without a rebind, the reported position can be out of date.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setOnItemClick is called are ignored.
                if (listener != null) {
                    listener.onItemClick(v, file, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView size;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.file_name);
            size = itemView.findViewById(R.id.file_size);
        }
    }
}
