/*
 * Draws a wizard's step indicator as a row of numbered circles joined by lines. onMeasure sets the
 * height from the width at the nominal 1080:100 ratio and derives scaleFactor from that height.
 * Each onDraw then scales the nominal sizes through scaleDrawables, updates the paints, and draws
 * the circles. setConfig supplies the step count and the 1-based current step.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavWizardData;

public class WizardProgressView extends AppCompatImageView {
    private int total = 2;
    private int index = 1;
    private int nominalWidth = 1080;
    private int nominalHeight = 100;
    private int canvasWidth = 1080;
    private int canvasHeight = 100;
    /**
     * The measured height divided by the nominal height, set in onMeasure; a height of 50 gives
     * 0.5.
     */
    private double scaleFactor = 1.0;

    // Nominal values for various drawing parameters
    private int nomMargin = 75;
    private int nomOffsetX = 0;
    private int nomTextOffsetX = -15;
    private int nomTextOffsetY = 15;
    private int nomSmallRadius = 40;
    private int nomBigRadius = 50;
    private int nomTextSize = 50;
    private int nomStrokeWidth = 15;
    // Actual values after scaling - these are set in scaleDrawables
    private int margin;
    private int offsetX;
    /**
     * The vertical centre line of the row, half of canvasHeight rather than a scaled nominal
     * value.
     */
    private int offsetY;
    private int textOffsetX;
    private int textOffsetY;
    private int smallRadius;
    private int bigRadius;
    private int textSize;
    private int strokeWidth;

    Paint grayShape = new Paint();
    Paint darkGrayShape = new Paint();
    Paint darkShape = new Paint();
    Paint darkGrayText = new Paint();
    Paint whiteText = new Paint();
    Paint grayPen = new Paint();
    Paint darkGrayPen = new Paint();

    /**
     * Text size and stroke width are zero here, because the scaled values are first set by
     * scaleDrawables during drawing.
     */
    public WizardProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaints();
    }

    private void setPaints() {
        int grayCode    = getContext().getColor(R.color.btn_disable_grey);
        int darkGrayCode = getContext().getColor(R.color.menu_item_text_color);
        int darkCode    = getContext().getColor(R.color.bg_action_bar);
        int whiteCode   = getContext().getColor(R.color.white);
 
        grayShape.setColor(grayCode);
        darkGrayShape.setColor(darkGrayCode);
        darkShape.setColor(darkCode);
        darkGrayText.setColor(darkGrayCode);
        whiteText.setColor(whiteCode);
        grayPen.setColor(grayCode);
        darkGrayPen.setColor(darkGrayCode);
        darkGrayText.setTextSize(textSize);
        whiteText.setTextSize(textSize);
        grayPen.setStrokeWidth(strokeWidth);
        darkGrayPen.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for fewer than two steps, which also keeps total-1 below from being
        // zero.
        if(total >= 2) {
            // The layout height is reapplied on every draw, using the height chosen in onMeasure.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, canvasHeight);
            setLayoutParams(lp);
            int width    = getWidth();
            int height   = getHeight();
            scaleDrawables(width, height);
            int cx = margin;
            // This is the spacing between circle centres: a width of 1080, a margin of 75 and 4
            // steps give 310, so the centres sit at 75, 385, 695 and 1005.
            int diff = (width - 2*margin) / (total-1);
            // Draw line and numbers
            for(int i = 1; i <=total; i++) {
                int radius = smallRadius;
                Paint lineColor = grayPen;
                Paint fill = grayShape;
                Paint textFill = darkGrayText;
                // The current step gets a larger dark circle with white text. Earlier steps get
                // dark gray circles and lines, and later steps stay gray.
                if (i == index) {
                    radius = bigRadius;  // Make the focus bubble bigger
                    fill = darkShape;
                    textFill = whiteText;
                } else if (i < index) {
                    fill = darkGrayShape;
                    textFill = whiteText;
                    lineColor = darkGrayPen;
                }
                // Each line runs from this circle to the next one, so the last step has none. The
                // circle is drawn after the line and covers the line's end.
                if(i != total) {
                    canvas.drawLine(cx, offsetY, cx + diff, offsetY, lineColor);
                }
                canvas.drawCircle(cx, offsetY, radius, fill);
                // These offsets shift the number left and down so it sits roughly in the middle of
                // the circle.
                canvas.drawText(String.valueOf(i),  cx + textOffsetX, offsetY + textOffsetY, textFill);
                cx+=diff;
                }
        }
    }

    private void scaleDrawables(int width, int height) {
        // Every scaled value is truncated to an int, so small scale factors can round sizes down
        // to zero.
        margin = (int) (nomMargin * scaleFactor);
        offsetX = (int) (nomOffsetX * scaleFactor);
        offsetY = canvasHeight/2;
        textOffsetX = (int) (nomTextOffsetX * scaleFactor);
        textOffsetY = (int) (nomTextOffsetY * scaleFactor);
        smallRadius = (int) (nomSmallRadius * scaleFactor);
        bigRadius = (int) (nomBigRadius * scaleFactor);
        textSize = (int) (nomTextSize * scaleFactor);
        strokeWidth = (int) (nomStrokeWidth * scaleFactor);
        // The paints are rebuilt so the text size and stroke width use the new scaled values.
        setPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = Math.min(nominalWidth, widthSize);
        } else {
            // Be whatever you want - there is no measure spec!
            width = nominalWidth;
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            height = Math.min(nominalHeight, heightSize);
        }

        // Calculate height for large image width.
        height = (int) ((float) (nominalHeight * width) / nominalWidth);
        // The height is always computed from the width at the nominal ratio, so a width of 540
        // gives a height of 50.
        canvasWidth = width;
        canvasHeight = height;
        // scaleDrawables reads this factor on the next draw.
        scaleFactor = (double) canvasHeight / nominalHeight;

        setMeasuredDimension(width, height);
    }

    /**
     * No redraw is requested here, so the new step values appear only on the next draw.
     */
    public void setConfig(NavWizardData navWizardData) {
        total = navWizardData.getTotalSteps();
        index = navWizardData.getCurrentStep();
    }
}
