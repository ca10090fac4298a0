/*
 * Material library screen: a three-column grid of nine built-in material drawables. A tap on an
 * item's tv_image view opens FilterActivity with "from" set to "1" and the item's data as "path";
 * the back button finishes the screen.
 */
package evbenor.com.mkslaser.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evbenor.com.mkslaser.Adapters.MeterailListAdapter;
import evbenor.com.mkslaser.Common.OnRecyclerViewOnClickListener;
import evbenor.com.mkslaser.Models.FileInfo;
import evbenor.com.mkslaser.Models.PrinterFiles;
import evbenor.com.mkslaser.R;

public class MaterialActivity extends BaseActivity implements OnRecyclerViewOnClickListener, View.OnClickListener {

    private RecyclerView mRecycleView;
    private MeterailListAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private View re_back_btn;
    /**
     * Raw list of drawable resource ids; it is filled by initData before the adapter is built on
     * it.
     */
    private List mList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        initUI();

    }


    public void initUI() {
        re_back_btn = findViewById(R.id.re_back_btn);
        re_back_btn.setOnClickListener(this);
        mList = new ArrayList<>();
        mRecycleView = findViewById(R.id.material_list_recyclerView);
        initData(mList);
        // Three columns, so the nine entries form three rows.
        mGridLayoutManager = new GridLayoutManager(this,3);
        mAdapter = new MeterailListAdapter(mList);
        mRecycleView.setLayoutManager(mGridLayoutManager);
        mRecycleView.setAdapter(mAdapter);
        // Of the three onItemClick overloads, only the String one does anything; the other two
        // have empty bodies.
        mAdapter.setOnItemClick(this);
    }

    public void initData(List mList) {
        mList.add(R.drawable.lib1);
        mList.add(R.drawable.lib2);
        mList.add(R.drawable.lib3);
        mList.add(R.drawable.lib4);
        mList.add(R.drawable.lib5);
        mList.add(R.drawable.lib6);
        mList.add(R.drawable.lib7);
        mList.add(R.drawable.lib8);
        mList.add(R.drawable.lib9);
    }

    @Override
    public void onItemClick(View view, FileInfo data, int position) {

    }

    @Override
    public void onItemClick(View view, PrinterFiles data, int position) {

    }

    @Override
    public void onItemClick(View view, String data, int position) {
        // Clicks on any other view of an item are ignored.
        if(view.getId()==R.id.tv_image)
        {
            Intent intent=new Intent(this,FilterActivity.class);
            intent.putExtra("from","1");
            intent.putExtra("path",data);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.re_back_btn:
                // Finishing returns to the activity that opened this one.
                finish();
                break;
            default:
                break;
        }
    }
}
