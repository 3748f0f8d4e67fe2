/*
 * Draws three vertical bars and animates their heights. The bar color and animation length come
 * from layout attributes, which are read before the bars are inflated and colored. initViews also
 * waits for each bar's first layout to pin its scale pivot to the bottom, so the bars grow upward.
 * start builds one looping animator set on first use and later only resumes it or leaves it
 * running. stop pauses or ends that set and runs a short set that drops every bar to 10% height.
 */
package com.fentalor.activity.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.fentalor.mangotplayer.R;

public class EqualizerView extends LinearLayout
{
    View bar1;
    View bar2;
    View bar3;

    Boolean isAnimating = false;

    /**
     * initViews and start read these, so they must be set before those run; the context-only
     * constructor never sets them, so they stay 0.
     */
    int barColor;
    int duration;
    /**
     * upAnimator is the looping set that start builds once; downAnimator is the collapse set that
     * stop creates and clears again on its second use.
     */
    AnimatorSet upAnimator, downAnimator;

    public EqualizerView(Context context)
    {
        super(context);
        initViews();
    }

    /**
     * The color assignment overrides the attribute value after initViews has already colored the
     * bars. The duration from the layout is kept; 4000 ms applies only when it is not positive.
     */
    public EqualizerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();

        barColor = context.getResources().getColor(R.color.media_control);
        if (duration <= 0) duration = 4000;
    }

    /**
     * Reads the attributes like the two-argument form but keeps both values exactly as read.
     */
    public EqualizerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initViews();
    }

    /**
     * Reads the styleable values and recycles the TypedArray even if reading throws.
     */
    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EqualizerView, 0, 0);

        try
        {
            // The bar color, then the duration in ms.
            barColor = typedArray.getInt(R.styleable.EqualizerView_eqBarColor, context.getResources().getColor(R.color.orange));
            duration = typedArray.getInt(R.styleable.EqualizerView_eqAnimDuration, 4000);
        }
        finally
        {
            typedArray.recycle();
        }
    }

    /**
     * Inflates the bar layout into this view, colors all three bars with the current barColor,
     * then registers the pivot listeners.
     */
    public void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_equalizer, this, true);

        bar1 = (View) findViewById(R.id.music_bar1);
        bar2 = (View) findViewById(R.id.music_bar2);
        bar3 = (View) findViewById(R.id.music_bar3);

        bar1.setBackgroundColor(barColor);
        bar2.setBackgroundColor(barColor);
        bar3.setBackgroundColor(barColor);

        registerPivotListeners();
    }

    /**
     * Each bar gets a layout listener: once its height is positive, pivotY is set to that height,
     * the bottom edge, so scaleY shrinks toward the bottom. A zero height keeps the listener for
     * the next layout pass.
     */
    private void registerPivotListeners()
    {
        bar1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout()
            {
                if (bar1.getHeight() > 0)
                {
                    bar1.setPivotY(bar1.getHeight());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        // The removal call needs JELLY_BEAN; on older versions the listener stays
                        // and sets the pivot again on each layout.
                        bar1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        bar2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout()
            {
                if (bar2.getHeight() > 0)
                {
                    bar2.setPivotY(bar2.getHeight());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        bar2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        bar3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout()
            {
                if (bar3.getHeight() > 0)
                {
                    bar3.setPivotY(bar3.getHeight());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        bar3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * On the first call it builds three scaleY keyframe tracks, each repeating forever, and plays
     * them together over duration ms with linear timing.
     */
    public void start()
    {
        isAnimating = true;

        if (upAnimator == null)
        {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(bar1, "scaleY", 0.2f, 0.8f, 0.1f, 0.1f, 0.3f, 0.1f, 0.2f, 0.8f, 0.7f, 0.2f, 0.4f, 0.9f, 0.7f, 0.6f, 0.1f, 0.3f, 0.1f,
                    0.4f, 0.1f, 0.8f, 0.7f, 0.9f, 0.5f, 0.6f, 0.3f, 0.1f);
            anim1.setRepeatCount(ValueAnimator.INFINITE);

            ObjectAnimator anim2 = ObjectAnimator.ofFloat(bar2, "scaleY", 0.2f, 0.5f, 1f, 0.5f, 0.3f, 0.1f, 0.2f, 0.3f, 0.5f, 0.1f, 0.6f, 0.5f, 0.3f, 0.7f, 0.8f, 0.9f, 0.3f, 0.1f,
                    0.5f, 0.3f, 0.6f, 1f, 0.6f, 0.7f, 0.4f, 0.1f);
            anim2.setRepeatCount(ValueAnimator.INFINITE);

            ObjectAnimator anim3 = ObjectAnimator.ofFloat(bar3, "scaleY", 0.6f, 0.5f, 1f, 0.6f, 0.5f, 1f, 0.6f, 0.5f, 1f, 0.5f, 0.6f, 0.7f, 0.2f, 0.3f, 0.1f, 0.5f, 0.4f, 0.6f,
                    0.7f, 0.1f, 0.4f, 0.3f, 0.1f, 0.4f, 0.3f, 0.7f);
            anim3.setRepeatCount(ValueAnimator.INFINITE);

            upAnimator = new AnimatorSet();
            upAnimator.playTogether(anim2, anim3, anim1);
            upAnimator.setDuration(duration);
            upAnimator.setInterpolator(new LinearInterpolator());
        }
        else
        {
            // On KITKAT and later, a later call only resumes a paused set and never restarts it.
            // Below KITKAT it returns if the set is started; otherwise, after stop has ended it,
            // it falls through and starts the set again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                if (upAnimator.isPaused())
                {
                    upAnimator.resume();
                }
                return;
            }
            else if (upAnimator.isStarted())
            {
                return;
            }
        }

        upAnimator.start();
    }

    public void stop()
    {
        isAnimating = false;

        // Below KITKAT the set is ended, since pause needs KITKAT; from KITKAT on it is paused, so
        // start can resume at the same point.
        if (upAnimator != null && upAnimator.isRunning() && upAnimator.isStarted())
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                upAnimator.end();
            }
            else
            {
                upAnimator.pause();
            }
        }

        // The first stop runs a 200 ms collapse of all bars to scaleY 0.1. A later stop, once that
        // set has finished, starts and at once ends it, snapping the bars to 0.1. It then drops
        // the set, so the next stop builds a fresh animated one. A stop while the collapse still
        // runs does nothing more.
        if (downAnimator == null)
        {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(bar1, "scaleY", 0.1f);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(bar2, "scaleY", 0.1f);
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(bar3, "scaleY", 0.1f);

            downAnimator = new AnimatorSet();
            downAnimator.playTogether(anim3, anim2, anim1);
            downAnimator.setDuration(200);
            downAnimator.start();
        }
        else if (!downAnimator.isStarted())
        {
            downAnimator.start();
            downAnimator.end();
            downAnimator = null;
        }
    }
}
