/*
 * Extension helpers for Android views and animation: logging, end-only animation listeners, a
 * float animator, deferring work until layout, dp-to-pixel conversion, screen width, chainable
 * alpha and translation animations, Glide image loading and typeface setters that read font files
 * from assets. The functions share no state. The layout helpers add a global-layout listener and
 * remove it on its first callback, so each block runs at most once.
 */
package org.valvolor.app.Utils

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

fun Activity.log(message: String){
    // Activity logging is a no-op
}

/**
 * Logs at error level, tagged with the runtime class's simple name, so subclasses log under their
 * own names.
 */
fun Fragment.log(message: String){
    Log.e(this.javaClass.simpleName, message)
}

/**
 * Uses setAnimationListener, which holds a single listener, so this replaces any listener already
 * set; only the end event reaches the callback.
 */
fun Animation.setOnAnimationEnd(callback: (Animation?) -> Unit){
    this.setAnimationListener(object: Animation.AnimationListener{
        override fun onAnimationRepeat(animation: Animation?) { }

        override fun onAnimationEnd(animation: Animation?) {
            callback(animation)
        }

        override fun onAnimationStart(animation: Animation?) { }
    })
}

/**
 * Replaces the animator's current listener; start, repeat and cancel events are ignored here.
 */
fun ViewPropertyAnimator.setOnAnimationEnd(callback: (Animator?) -> Unit){
    this.setListener(object: Animator.AnimatorListener{
        override fun onAnimationRepeat(animation: Animator?) { }
        override fun onAnimationEnd(animation: Animator?) { callback(animation) }
        override fun onAnimationCancel(animation: Animator?) { }
        override fun onAnimationStart(animation: Animator?) { }
    })
}

/**
 * Runs 0 to 1 when forward, otherwise 1 to 0; for example, backward with a linear interpolator at
 * a quarter of the duration reports 0.75. The caller must call start().
 */
fun getValueAnimator(
    forward: Boolean = true,
    duration: Long,
    interpolator: TimeInterpolator,
    updateListener: (Float) -> Unit
): ValueAnimator {
    val animator: ValueAnimator = if (forward) ValueAnimator.ofFloat(0f, 1f)
    else ValueAnimator.ofFloat(1f, 0f)
    animator.addUpdateListener { updateListener(it.animatedValue as Float) }
    animator.duration = duration
    animator.interpolator = interpolator
    return animator
}

/**
 * Runs the block at once if the view has already been laid out; otherwise it waits for the next
 * global layout.
 */
fun View.afterLayout(what: () -> Unit){
    if (isLaidOut){
        what()
    } else{
        viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Removed before the block runs, so later layout passes do not run it again.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                what()
            }
        })
    }
}


inline fun <reified T: View> T.width(crossinline function: (Int) -> Unit) {
    // A width of 0 is taken to mean "not measured yet", so a view laid out at zero width waits for
    // the next layout pass before the callback fires.
    if (this.width == 0) {
        this.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                this@width.viewTreeObserver.removeOnGlobalLayoutListener(this)
                function(this@width.width)
            }
        })
    } else {
        function(this.width)
    }
}

inline fun <reified T: View> T.height(crossinline function: (Int) -> Unit) {
    // Same rule as width: a height of 0 defers the callback to the next global layout.
    if (this.height == 0) {
        this.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                this@height.viewTreeObserver.removeOnGlobalLayoutListener(this)
                function(this@height.height)
            }
        })
    } else {
        function(this.height)
    }
}

/**
 * Uses the system display metrics rather than a context's, and truncates: at density 2.625, 3.dp
 * is 7.875 px, which becomes 7.
 */
val Int.dp: Int
    get() {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            Resources.getSystem().displayMetrics).toInt()
    }

/**
 * Same conversion as the Int version but keeps the fraction, e.g. 3f becomes 7.875f at density
 * 2.625.
 */
val Float.dp: Float
    get() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
    }

/**
 * Width in pixels of the default display, which follows the current rotation.
 */
val Context.screenWidth: Int
    get() {
        val size = Point()
        val wm: WindowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getSize(size)
        return size.x
    }

/**
 * Same lookup as Context.screenWidth, using the view's context.
 */
val View.screenWidth: Int
    get() {
        val size = Point()
        val wm: WindowManager = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getSize(size)
        return size.x
    }

/**
 * Starts the animation on the view's shared ViewPropertyAnimator and replaces its listener. It
 * returns the view, so calls can be chained. Cancel and repeat are not forwarded.
 */
fun View.animateAlpha(
    alpha: Float,
    duration: Long = 1000,
    onAnimationEnd: ((View, Animator) -> Unit)? = null,
    onAnimationStart: ((View, Animator) -> Unit)? = null
): View {
    this.animate().alpha(alpha).setDuration(duration).setListener(object :
        Animator.AnimatorListener {
        override fun onAnimationEnd(p0: Animator?) {
            onAnimationEnd?.invoke(this@animateAlpha, p0!!)
        }

        override fun onAnimationRepeat(p0: Animator?) {}

        override fun onAnimationCancel(p0: Animator?) {}

        override fun onAnimationStart(p0: Animator?) {
            onAnimationStart?.invoke(this@animateAlpha, p0!!)
        }
    })
    return this
}

/**
 * Animates to an absolute translationY, not by an offset. Listener handling matches animateAlpha.
 */
fun View.animateTranslateY(
    translateY: Float,
    duration: Long = 1000,
    onAnimationEnd: ((View, Animator) -> Unit)? = null,
    onAnimationStart: ((View, Animator) -> Unit)? = null
): View {
    this.animate().translationY(translateY).setDuration(duration).setListener(object :
        Animator.AnimatorListener {
        override fun onAnimationEnd(p0: Animator?) {
            onAnimationEnd?.invoke(this@animateTranslateY, p0!!)
        }

        override fun onAnimationRepeat(p0: Animator?) {}

        override fun onAnimationCancel(p0: Animator?) {}

        override fun onAnimationStart(p0: Animator?) {
            onAnimationStart?.invoke(this@animateTranslateY, p0!!)
        }
    })
    return this
}

/**
 * A null URL does nothing and leaves the current image in place; Glide ties the request to the
 * view's context.
 */
fun ImageView.setImageFromUrl(imageUrl: String?) {
    if (imageUrl != null) {
        Glide.with(this.context).load(imageUrl).into(this)
    }
}

/**
 * Each of these setters builds a new Typeface from the asset file on every call, with NORMAL
 * style.
 */
fun TextView.setFontManropeMedium() {
    this.setTypeface(Typeface.createFromAsset(this.context.assets,"fonts/manrope-medium.otf"), Typeface.NORMAL)
}

fun TextView.setFontManropeSemiBold() {
    this.setTypeface(Typeface.createFromAsset(this.context.assets,"fonts/manrope-semibold.otf"), Typeface.NORMAL)
}

fun TextView.setFontManropeBold() {
    this.setTypeface(Typeface.createFromAsset(this.context.assets,"fonts/manrope-bold.otf"), Typeface.NORMAL)
}

fun TextView.setFontManropeExtraBold() {
    this.setTypeface(Typeface.createFromAsset(this.context.assets,"fonts/manrope-extrabold.otf"), Typeface.NORMAL)
}

fun TextView.setFontManropeRegular() {
    this.setTypeface(Typeface.createFromAsset(this.context.assets,"fonts/manrope-regular.otf"), Typeface.NORMAL)
}
