/*
 * Draws 27 index labels in equal vertical cells and highlights the chosen one. Each touch maps its
 * y position to a cell. When the cell changes, the listener and the overlay TextView get the new
 * label; lifting or cancelling clears the choice and hides the overlay. Every touch event causes a
 * redraw.
 */
package com.dorravex.OAConnect.UI.Control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** Vertical "#", A-Z index bar; touching a letter reports it and shows it in the overlay text. */
public class ShowView extends View {
    public interface LetterChangeListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private LetterChangeListener listener;
    private TextView overlay;
    /**
     * -1 when nothing is touched; otherwise an index into LETTERS.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the labels follow the user's font size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView overlay) {
        this.overlay = overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#FF7E00") : Color.parseColor("#666666"));
            // Baseline at 80% of the cell: with a height of 540 each cell is 20 px, so "A" is
            // drawn at 20 + 16 = 36.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a height of 540, y=100 gives 100 / 540 * 27 = 5, which is "E"; a y below the bottom
        // gives 27 or more, which the range check rejects.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (overlay != null) {
                    overlay.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Only a change of cell fires, so sliding within one cell reports once.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (overlay != null) {
                        overlay.setText(LETTERS[index]);
                        overlay.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }
}
