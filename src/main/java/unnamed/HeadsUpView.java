/*
 * A top-of-screen card for one notification, built on OverlayView: createContentView and
 * createLayoutParams supply the view and window settings that OverlayView uses. onTouchEvent turns
 * a gesture into an open, a dismissal or a snap back. The removed flag makes removal take effect
 * once, even when it is re-entered.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * The heads-up card shown over the window: the notification's heads-up layout, or the default
 * one filled from its icon, title and text. Dragging it up dismisses it, a tap opens it.
 */
public class HeadsUpView extends OverlayView {

    /**
     * Called on every move event while the card is dragged.
     */
    public interface StateDraggingListener {
        void onStateDragging();
    }

    public final RemoteViews remoteViews;
    public final Notification notification;
    public StateDraggingListener stateDraggingListener;
    /**
     * Raw screen Y, so the drag offset is not skewed by the card's own translation.
     */
    public float downY;
    public boolean dragged;
    public boolean removed;

    public HeadsUpView(Context context, RemoteViews remoteViews, Notification notification) {
        super(context);
        this.remoteViews = remoteViews;
        this.notification = notification;
    }

    public void setStateDraggingListener(StateDraggingListener listener) {
        this.stateDraggingListener = listener;
    }

    @Override
    public View createContentView() {
        RoundedFrameLayout card = new RoundedFrameLayout(getContext());
        View content;
        if (remoteViews != null) {
            // The notification's layout is inflated with the card as parent.
            content = remoteViews.apply(getContext(), card);
        } else {
            content = LayoutInflater.from(getContext()).inflate(ResIds.LayoutIds.notification_default_head_up, card, false);
            ((ImageView) content.findViewById(ResIds.ViewIds.img_icon_hide)).setImageResource(notification.icon);
            ((TextView) content.findViewById(ResIds.ViewIds.tv_title_normal)).setText(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            ((TextView) content.findViewById(ResIds.ViewIds.tv_content_normal)).setText(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        card.addView(content);
        return card;
    }

    @Override
    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = super.createLayoutParams();
        // The window is only as tall as the card and is pinned to the top.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        // Not focusable, so key input stays with the window beneath.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return params;
    }

    /**
     * Removes the card once: the dismiss listener calls this again from inside the first removal.
     */
    @Override
    public void removeFromWindow() {
        // The flag stops the nested call from removing the card a second time.
        if (!removed) {
            removed = true;
            super.removeFromWindow();
        }
    }

    /**
     * Left empty, so nothing runs before removal.
     */
    @Override
    public void onBeforeRemove() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts as a possible tap.
                downY = event.getRawY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0 so the card only moves up: a finger 40 px lower gives 0, and 25 px
                // higher gives -25.
                float offset = Math.min(0, event.getRawY() - downY);
                // More than 10 px upward counts as a drag, and the flag stays set for the rest of
                // the gesture.
                dragged |= offset < -10;
                setTranslationY(offset);
                if (stateDraggingListener != null) {
                    stateDraggingListener.onStateDragging();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap fires the notification's intent, then removes the card without animation.
                if (!dragged) {
                    open();
                    dismissImmediately();
                } else if (getTranslationY() < -getHeight() / 3f) {
                    dismissAnimated();
                } else {
                    setTranslationY(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void open() {
        if (notification.contentIntent != null) {
            try {
                // A canceled intent is ignored, and the card is dismissed anyway.
                notification.contentIntent.send();
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
    }
}
