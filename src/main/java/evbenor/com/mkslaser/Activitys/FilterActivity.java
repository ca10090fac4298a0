/*
 * Loads the picture named by the "path" extra, a URI string, through the content resolver and
 * shows it. The first time the dither box is checked, a black-and-white copy is made with
 * BeautyUtil.getDitherData. After that, toggling the box swaps between the two bitmaps. Next
 * passes the unchanged path string, not the dithered bitmap, together with the box's state, to
 * SliceSettingsActivity.
 */
package evbenor.com.mkslaser.Activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.io.FileNotFoundException;

import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.Utils.BeautyUtil;

/**
 * Shows the chosen picture, previews it dithered when asked, and goes on to the slice settings
 * with the picture's "path" and "isDither".
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView filter_image;
    private CheckBox ditherBox;
    private Bitmap bitmap;
    /**
     * Built on the first check and kept, so later toggles reuse it.
     */
    private Bitmap ditherBitmap;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        findViewById(R.id.re_back_btn).setOnClickListener(this);
        findViewById(R.id.filter_next).setOnClickListener(this);
        filter_image = findViewById(R.id.filter_image);
        ditherBox = findViewById(R.id.filter_dither);

        path = getIntent().getStringExtra("path");
        try {
            // If the stream cannot be opened, the trace is printed and bitmap stays null.
            // decodeStream also returns null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(path)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        filter_image.setImageBitmap(bitmap);
        ditherBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && ditherBitmap == null) {
                    // getDitherData returns one int per pixel in row order, so the copy takes the
                    // original's width and height.
                    ditherBitmap = Bitmap.createBitmap(BeautyUtil.getDitherData(bitmap), bitmap.getWidth(),
                            bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
                filter_image.setImageBitmap(isChecked ? ditherBitmap : bitmap);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_back_btn:
                finish();
                break;
            case R.id.filter_next:
                Intent intent = new Intent(this, SliceSettingsActivity.class);
                // The original path is sent whether or not dithering is chosen, and only the
                // "isDither" flag marks the choice.
                intent.putExtra("path", path);
                intent.putExtra("isDither", ditherBox.isChecked());
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
