/*
 * Draws the progress as a ring: a light grey track, then a blue round-capped arc that runs
 * clockwise from the top in proportion to current over max progress, shown as an empty or full
 * circle when the progress is outside that range. The adapter's text, or else the whole-number
 * progress, is centred inside the ring.
 */
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for antonkozyriatskyi's CircularProgressIndicator: a view that draws the progress as
 * an arc round a circle, clockwise from the top, with the progress text in its middle.
 */
public class CircularProgressIndicator extends View {

    /**
     * Turns the current progress into the text shown in the middle.
     */
    public interface ProgressTextAdapter {
        String formatText(double currentProgress);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private double maxProgress = 100;
    private double currentProgress = 0;
    private ProgressTextAdapter progressTextAdapter;
    private String progressText = "";

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        // Unlike the library, which takes its colours, stroke widths and direction from the
        // layout's attributes, this stub hands attrs only to View and keeps fixed values.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.BLUE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        updateText();
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(double currentProgress) {
        this.currentProgress = currentProgress;
        updateText();
        invalidate();
    }

    public void setProgressTextAdapter(ProgressTextAdapter progressTextAdapter) {
        this.progressTextAdapter = progressTextAdapter;
        updateText();
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * The text is also the view's content description, so it can be read as a text view's is.
     */
    private void updateText() {
        progressText = progressTextAdapter != null
                ? progressTextAdapter.formatText(currentProgress)
                : String.valueOf((int) currentProgress);
        setContentDescription(progressText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (150 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - progressPaint.getStrokeWidth();
        if (diameter <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        arcBounds.set(centerX - diameter / 2, centerY - diameter / 2, centerX + diameter / 2, centerY + diameter / 2);
        canvas.drawOval(arcBounds, trackPaint);

        // Progress past either end (e.g. a meeting running over) is drawn as an empty or full circle.
        double fraction = maxProgress > 0 ? currentProgress / maxProgress : 0;
        fraction = Math.max(0, Math.min(1, fraction));
        canvas.drawArc(arcBounds, -90, (float) (360 * fraction), false, progressPaint);

        textPaint.setTextSize(diameter / 5);
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progressText, centerX, baseline, textPaint);
    }
}
