/*
 * Shows each address string of the given list in an item_ip row. A tap reports the row's address
 * and position through the String overload of OnRecyclerViewOnClickListener, and taps are ignored
 * while no listener is set. The list is kept by reference, so the owner must notify the adapter
 * when addresses are added.
 */
package evbenor.com.mkslaser.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import evbenor.com.mkslaser.Common.OnRecyclerViewOnClickListener;
import evbenor.com.mkslaser.R;

/**
 * The engraver addresses found by the SSDP search; a tap reports the address.
 */
public class IPAddrListAdapter extends RecyclerView.Adapter<IPAddrListAdapter.ViewHolder> {

    private final List<String> list;
    private OnRecyclerViewOnClickListener listener;

    /**
     * The raw List is stored as List<String>. A non-String element would fail with
     * ClassCastException only when its row is bound.
     */
    public IPAddrListAdapter(List list) {
        this.list = list;
    }

    public void setOnItemClick(OnRecyclerViewOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ip, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String address = list.get(position);
        holder.ipText.setText(address);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured at bind time.
                    listener.onItemClick(v, address, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ipText;

        ViewHolder(View itemView) {
            super(itemView);
            ipText = itemView.findViewById(R.id.ip_text);
        }
    }
}
