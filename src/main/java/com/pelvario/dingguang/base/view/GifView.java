/*
 * Plays a decoded GIF by redrawing itself every animation frame while it is unpaused and visible.
 * The frame is chosen from the uptime elapsed since movieStart. setMovieResource decodes the GIF
 * and resets the clock. onDraw sets movieStart on its first unpaused pass, derives currentTime,
 * draws that frame scaled and centred, then schedules the next draw. setPaused freezes currentTime
 * and, on resume, moves movieStart back so playback continues from the same frame; the visibility
 * callbacks stop the redraw loop while the view is hidden.
 */
package com.pelvario.dingguang.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource with android.graphics.Movie, frame chosen by the time since it started.
 */
public class GifView extends View {

    /** Used when the GIF gives no duration. */
    private static final int DEFAULT_DURATION = 1000;

    private Movie movie;
    private long movieStart;
    private int currentTime;
    private boolean paused;
    private boolean visible = true;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Plays the GIF stored as the raw or drawable resource resId from its first frame.
     */
    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            // decodeStream can return null for data it cannot read. In that case onDraw draws
            // nothing and onMeasure falls back to the default View measurement.
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A movieStart of 0 means "not started", so the next unpaused onDraw takes its own uptime
        // as the start and plays from frame 0.
        movieStart = 0;
        currentTime = 0;
        // The new movie may have a different size than the last one, so layout is requested as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Pausing keeps the current frame; resuming goes on from it.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Backdating the start by the frame on screen keeps playback continuous. For example,
            // paused at 300ms and resumed at uptime 10000, movieStart becomes 9700, and a draw at
            // 10016 shows frame time 316.
            movieStart = SystemClock.uptimeMillis() - currentTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The GIF's own size is the preferred size; resolveSize reduces it when the parent's spec
        // limits it.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION;
            // Elapsed time wraps at the duration. With an 800ms GIF, 2100ms elapsed gives frame
            // time 500.
            currentTime = (int) ((now - movieStart) % duration);
        }
        movie.setTime(currentTime);
        // Scaled to fit the view, centred.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // This post is the only thing that keeps the animation running. While paused or hidden no
        // further frames are requested; the invalidate in setPaused or in the visibility callbacks
        // starts the loop again.
        if (!paused && visible) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        invalidate();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        invalidate();
    }
}
