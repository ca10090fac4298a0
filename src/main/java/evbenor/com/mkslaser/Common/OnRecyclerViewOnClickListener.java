package evbenor.com.mkslaser.Common;

import android.view.View;

import evbenor.com.mkslaser.Models.FileInfo;
import evbenor.com.mkslaser.Models.PrinterFiles;

/**
 * Item taps from the lists and the language popup.
 */
public interface OnRecyclerViewOnClickListener {
    /**
     * Implementers provide all three. Each list calls only the overload for its own item type.
     */
    void onItemClick(View view, String data, int position);

    void onItemClick(View view, FileInfo data, int position);

    void onItemClick(View view, PrinterFiles data, int position);
}
