/*
 * Lets the user draw black strokes with a finger onto an off-screen white bitmap owned by
 * DrawView, which the view then paints to the screen. The pen tool item changes the width of the
 * one Paint that all later strokes use, and clear repaints the bitmap white. Next saves that
 * bitmap through ToolUtil.saveImage and hands the saved file to FilterActivity as a file URI
 * string under "path", with Constants.DRAW_CODE under "from". The bitmap exists only once the view
 * has been given a size, and both clear and next read it.
 */
package evbenor.com.mkslaser.Activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;

import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.Utils.ToolUtil;
import evbenor.com.mkslaser.views.DrawToolItem;

/**
 * A page to draw on with a finger. The pen's b/m/s choose the stroke width; clear empties the
 * page; next saves the drawing and opens the filter page with it.
 */
public class DrawActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in onCreate. The pen listener and the next button read its paint and bitmap directly.
     */
    private DrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        findViewById(R.id.re_back_btn).setOnClickListener(this);
        findViewById(R.id.draw_clear).setOnClickListener(this);
        findViewById(R.id.draw_next).setOnClickListener(this);
        // Created in code and added to fill draw_layout, so its size, and so its bitmap's size,
        // come from that layout.
        drawView = new DrawView(this);
        ((ViewGroup) findViewById(R.id.draw_layout)).addView(drawView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DrawToolItem pen = findViewById(R.id.draw_pen);
        pen.setOnChooseListener(new DrawToolItem.OnChooseListener() {
            @Override
            public void ChooseItem(int choose) {
                // b, m and s: big, middle and small strokes.
                if (choose == 1) {
                    // Only strokes drawn after this use the new width, and lines already on the
                    // bitmap keep theirs. 24 is also DrawView's starting width.
                    drawView.paint.setStrokeWidth(24);
                } else if (choose == 2) {
                    drawView.paint.setStrokeWidth(12);
                } else if (choose == 3) {
                    // Any other choice leaves the width unchanged.
                    drawView.paint.setStrokeWidth(4);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_back_btn:
                finish();
                break;
            case R.id.draw_clear:
                drawView.clear();
                break;
            case R.id.draw_next:
                try {
                    String path = ToolUtil.saveImage(this, drawView.bitmap, 100);
                    Intent intent = new Intent(this, FilterActivity.class);
                    intent.putExtra("from", Constants.DRAW_CODE);
                    intent.putExtra("path", Uri.fromFile(new File(path)).toString());
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The drawing: black strokes on a white bitmap the size of the view.
     */
    static class DrawView extends View {
        /**
         * Package-visible so that DrawActivity's pen listener can change its width. Every stroke
         * uses it.
         */
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Holds only the current stroke and is reset at each touch-down.
         */
        private final Path path = new Path();
        /**
         * Null until onSizeChanged first runs. It holds the drawing's pixels, which DrawActivity
         * saves.
         */
        Bitmap bitmap;
        private Canvas canvas;

        DrawView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(24);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Each size change makes a new blank bitmap, so anything drawn before the change is
            // lost.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            clear();
        }

        void clear() {
            // Every pixel becomes opaque white, so a saved drawing has a white background rather
            // than transparent pixels.
            bitmap.eraseColor(Color.WHITE);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawBitmap(bitmap, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                // A touch-down only starts a new stroke. Nothing is drawn until the finger moves,
                // so a tap alone leaves no mark.
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    // The whole stroke since the touch-down is drawn onto the bitmap again at
                    // every move, not just the newest segment.
                    canvas.drawPath(path, paint);
                    break;
                default:
                    break;
            }
            // Returning true for every event keeps the later move events of the gesture coming to
            // this view.
            invalidate();
            return true;
        }
    }
}
