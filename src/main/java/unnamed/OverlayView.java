/*
 * Base class for a full-screen view added directly through WindowManager. Subclasses supply the
 * content view and a cleanup hook, and may supply show and hide animators. show() attaches the
 * view and plays the show animator. hide() clears the shown flag, then removes the view either at
 * once or when the hide animator ends; onBeforeRemove runs first and the dismiss listener last.
 * The shown flag makes repeated show or hide calls do nothing.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class OverlayView extends FrameLayout {

    public interface DismissListener{
        void onDismiss();
    }

    public WindowManager windowManager;
    public View contentView;
    public WindowManager.LayoutParams layoutParams;
    public Animator showAnimator;
    public Animator hideAnimator;
    /**
     * Becomes true when show begins and false when hide begins, not when the removal finishes.
     */
    public boolean shown;
    public DismissListener dismissListener;

    public OverlayView(Context context){
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }

    public void show(){
        if(shown) {
            return;
        }
        shown = true;

        try {
            contentView =  createContentView();
            if(contentView != null) {
                addView(contentView);
            }
            // Layout params are rebuilt on every show, so a subclass override takes effect each
            // time.
            layoutParams = createLayoutParams();
            // If adding the window throws, the catch below undoes the state set so far.
            windowManager.addView(this, layoutParams);
            showAnimator = createShowAnimator();
            if (showAnimator != null) {
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Cleared so that the field holds an animator only while it is running.
                        showAnimator = null;
                    }
                });
                showAnimator.start();
            }
        }catch (Exception ignored){
            // Nothing is on screen, so a later show() may try again.
            shown = false;
            // Detaches the content view so that the next show can add a newly created one without
            // a duplicate child.
            removeAllViews();
        }
    }


    public void dismissAnimated(){
        hide(true);
    }

    public void dismissImmediately(){
        hide(false);
    }

    public void setOnDismissListener(DismissListener listener){
        dismissListener = listener;
    }

    public void hide(boolean animated){
        if(!shown) {
            return;
        }

        // Cleared before any animation so that a second hide during the hide animation returns
        // early and the removal runs once.
        shown = false;

        if(animated) {
            hideAnimator = createHideAnimator();
        }

        // When animated is false, hideAnimator is not reassigned; the animated check keeps an
        // older animator from being started.
        if(hideAnimator != null && animated) {
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hideAnimator = null;
                    // Removal waits for the end of the animation so that the hide animation stays
                    // visible.
                    removeFromWindow();
                }
            });
            hideAnimator.start();
        }else{
            removeFromWindow();
        }
    }
    public void removeFromWindow(){

        try {
            onBeforeRemove();

            // Exceptions from onBeforeRemove or removeView are swallowed. If either throws, the
            // dismiss listener is not called.
            windowManager.removeView(this);

            if(dismissListener != null) {
                dismissListener.onDismiss();
            }
        }catch (Exception ignored){
        }
    }

    public AnimatorSet createShowAnimator(){
        return null;
    }

    public AnimatorSet createHideAnimator(){
        return null;
    }

    public abstract void onBeforeRemove();

    public abstract View createContentView();

    /**
     * Builds full-screen, translucent, top-left params with no window animation and the
     * system-alert window type, so the view is placed above ordinary app windows.
     */
    public WindowManager.LayoutParams createLayoutParams(){
        WindowManager.LayoutParams result = new WindowManager.LayoutParams();
        result.width = WindowManager.LayoutParams.MATCH_PARENT;
        result.height = WindowManager.LayoutParams.MATCH_PARENT;
        result.format = PixelFormat.TRANSLUCENT;
        result.gravity = Gravity.TOP | Gravity.LEFT;
        result.windowAnimations = 0;
        result.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        result.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        return result;
    }
}
