package com.lorlalin.core.ui.ripple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that answers a tap with a ripple: a translucent circle that spreads from the
 * touch point over the whole view and fades out. When the ripple has finished, the
 * OnRippleCompleteListener is told, so the action runs after the effect has been seen. Taps on
 * children show the ripple too; the children still get their own clicks.
 */
public class RippleView extends RelativeLayout {

    /**
     * Called when a ripple has finished.
     */
    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private static final int RIPPLE_DURATION_MS = 400;
    private static final int RIPPLE_ALPHA = 90;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector mGestureDetector;
    private OnRippleCompleteListener mOnRippleCompleteListener;

    private boolean mAnimationRunning;
    private float mProgress;
    private float mX;
    private float mY;
    private float mMaxRadius;

    public RippleView(Context context) {
        super(context);
        init(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        // The ripple is drawn over the children.
        setWillNotDraw(false);
        // Clickable, so the rest of a tap reaches this view when no child takes it.
        setClickable(true);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mOnRippleCompleteListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Seen before the children, so taps on them also start a ripple.
        if (mGestureDetector.onTouchEvent(event) && !mAnimationRunning) {
            startRipple(event.getX(), event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        mX = x;
        mY = y;
        // Far enough to reach the farthest corner.
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        mMaxRadius = (float) Math.sqrt(dx * dx + dy * dy);
        mProgress = 0f;
        mAnimationRunning = true;
        ValueAnimator rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(RIPPLE_DURATION_MS);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimationRunning = false;
                invalidate();
                if (mOnRippleCompleteListener != null) {
                    mOnRippleCompleteListener.onComplete(RippleView.this);
                }
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mAnimationRunning) {
            return;
        }
        mPaint.setAlpha((int) (RIPPLE_ALPHA * (1f - mProgress)));
        canvas.drawCircle(mX, mY, mMaxRadius * mProgress, mPaint);
    }
}
