/*
 * Draws the platform horizontal progress bar with its percentage written over it.
 */
package evbenor.com.mkslaser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The job's horizontal progress bar, with its percentage written on it.
 */
public class MyProgressBar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The bar is drawn first so the text lands on top of it.
        super.onDraw(canvas);
        textPaint.setTextSize(getHeight() * 0.8f);
        // Text size and baseline both scale with height. At 50 px the text is 40 px, its baseline
        // sits at y 40, and it is centred horizontally.
        canvas.drawText(getProgress() + "%", getWidth() / 2f, getHeight() * 0.8f, textPaint);
    }
}
