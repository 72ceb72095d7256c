/*
 * Plays an animated GIF raw resource by decoding it into a Movie and redrawing it in a loop.
 * Callers set the resource id with setGifImageDrawableId and then call drawGif, which opens and
 * decodes the resource. Each onDraw picks the frame for the current point in the loop, stretches
 * it to the view size, and schedules another draw.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.view.View;

import java.io.InputStream;

/**
 * Animation View
 */
public class AnimationView extends View {

	private Context ctx = null;

	private Movie movie;
	private InputStream inputStream;
	private long gifStart = 0;
	private int gifImageDrawableId;

	public AnimationView(Context context) {
		super(context);

		setFocusable(true);

		ctx = context;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		long now = System.currentTimeMillis();

		// The loop clock starts at the first draw, not when the GIF is loaded.
		if (gifStart == 0) {
			gifStart = now;
		}
		if (movie != null) {
			int duration = movie.duration();

			// A zero duration is replaced by one second so the modulo below never divides by zero.
			if (duration == 0) {
				duration = 1000;
			}

			// For example, 2500 ms elapsed with a 1000 ms GIF shows the frame at 500 ms.
			int relTime = (int)((now - gifStart) % duration);

			movie.setTime(relTime);

			int viewWidth = getWidth();
			int viewHeight = getHeight();

			int movieWidth = movie.width();
			int movieHeight = movie.height();
			float scaleWidth = (float) viewWidth / movieWidth;
			float scaleHeight = (float) viewHeight / movieHeight;


			// Width and height are scaled separately, so the GIF is stretched to fill the view.
			canvas.scale(scaleWidth, scaleHeight);

			float movieX = 1.0F;
			float movieY = 1.0F;

			movie.draw(canvas, movieX, movieY);
			// Requesting another draw keeps the animation running while a movie is set.
			invalidate();
		}
	}

	public void setGifImageDrawableId(int gifImageDrawableId) {
		this.gifImageDrawableId = gifImageDrawableId;
	}

	public void drawGif() {
		inputStream = ctx.getResources().openRawResource(gifImageDrawableId);
		movie = Movie.decodeStream(inputStream);
		invalidate();
	}

}
