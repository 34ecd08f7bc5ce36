/*
 * Every shape and gradient builder funnels into one of two private factories: shape for one-colour
 * rectangles with an optional border, and gradient for colour arrays, while the selector and tint
 * helpers stand apart. The context argument of the shape and gradient builders is never read, so
 * any context works there; only getTintedDrawable and getTintDrawable use theirs, to load a
 * resource. Each shape, gradient and selector call builds a new drawable, so changing one view's
 * background leaves the others alone. Int overloads widen their sizes to float, and the factories
 * cast stroke widths back to int.
 */
package com.tormelin.commonlib.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Builds shape, gradient, selector and tinted drawables in code. Shapes are rectangles; a radius
 * of 0 gives square corners, a stroke width of 0 no border. Radii arrays hold the eight values of
 * GradientDrawable.setCornerRadii. The many names are the ones the screens use for the same shapes.
 */
public class DrawableUtils {

    // ---- solid rounded rectangles: (context, color, radius) ----

    public static GradientDrawable createRoundDrawable(Context context, int color, float radius) {
        // With stroke width 0 no border is set, and with radii null shape calls setCornerRadius,
        // so radius 12f rounds all four corners by 12 pixels.
        return shape(color, 0, 0, radius, null);
    }

    /**
     * The int radius is widened and goes through the float form, so radius 8 and 8f give the same
     * drawable.
     */
    public static GradientDrawable createRoundDrawable(Context context, int color, int radius) {
        return createRoundDrawable(context, color, (float) radius);
    }

    /**
     * The radius argument passed as 0 is ignored here because non-null radii take precedence in
     * shape; a null radii array falls back to setCornerRadius(0), giving square corners.
     */
    public static GradientDrawable createRoundDrawable(Context context, int color, float[] radii) {
        return shape(color, 0, 0, 0, radii);
    }

    public static GradientDrawable create(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable create(Context context, int color, int radius) {
        return createRoundDrawable(context, color, (float) radius);
    }

    public static GradientDrawable createRoundRect(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable createRoundRect(Context context, int color, int radius) {
        return createRoundDrawable(context, color, (float) radius);
    }

    public static GradientDrawable createRoundRectDrawable(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable createRoundRectDrawable(Context context, int color, int radius) {
        return createRoundDrawable(context, color, (float) radius);
    }

    public static GradientDrawable createRoundBackground(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable createRoundBackground(Context context, int color, int radius) {
        return createRoundDrawable(context, color, (float) radius);
    }

    public static GradientDrawable createWithColorRoundRect(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable createWithColorRoundRect(Context context, int color, int radius) {
        return createRoundDrawable(context, color, (float) radius);
    }

    public static GradientDrawable getRoundDrawable(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable getRoundDrawable(Context context, int color, int radius) {
        return createRoundDrawable(context, color, (float) radius);
    }

    public static GradientDrawable getRoundDrawable(Context context, int color, float[] radii) {
        return createRoundDrawable(context, color, radii);
    }

    public static GradientDrawable createRectDrawable(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable createRoundedDrawable(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable createRoundedSolid(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable createSolidDrawable(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable getRoundRectDrawable(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    public static GradientDrawable roundedBackground(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    /**
     * Despite the name this builds a solid single-colour rectangle, the same as
     * createRoundDrawable.
     */
    public static GradientDrawable createGradientDrawable(Context context, int color, float radius) {
        return createRoundDrawable(context, color, radius);
    }

    /**
     * Same result as createRoundDrawable with a radii array: one fill colour, per-corner radii, no
     * border.
     */
    public static GradientDrawable createCornerDrawable(Context context, int color, float[] radii) {
        return shape(color, 0, 0, 0, radii);
    }

    public static GradientDrawable getCornerDrawable(Context context, int color, float[] radii) {
        return shape(color, 0, 0, 0, radii);
    }

    // ---- bordered: (context, fillColor, strokeColor, strokeWidth, radius or radii) ----

    public static GradientDrawable createStrokeDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        // The float stroke width is truncated by the int cast in shape, so 1.9f draws a 1-pixel
        // border, and 0.5f passes the greater-than-zero check but reaches setStroke as 0.
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    /**
     * The int sizes are widened straight into shape rather than through the float overload; the
     * result is the same.
     */
    public static GradientDrawable createStrokeDrawable(Context context, int fillColor, int strokeColor, int strokeWidth, int radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    public static GradientDrawable getRoundStrokeDrawable(Context context, int fillColor, int strokeColor, int strokeWidth, int radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    public static GradientDrawable createBackground(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    public static GradientDrawable createBorderDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    public static GradientDrawable createBorderedDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    public static GradientDrawable createCardDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    public static GradientDrawable createDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    /**
     * Shares its name with the three-argument solid form; Java picks this overload by the five
     * arguments, so createRoundDrawable(ctx, fill, stroke, 2f, 8f) gives a bordered shape.
     */
    public static GradientDrawable createRoundDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    public static GradientDrawable createRoundRectWithStroke(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    public static GradientDrawable createStrokeRectDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    public static GradientDrawable createStrokeRoundRect(Context context, int fillColor, int strokeColor, float strokeWidth, float radius) {
        return shape(fillColor, strokeColor, strokeWidth, radius, null);
    }

    /**
     * Bordered form of the per-corner shapes: the radius slot is 0 and the radii array decides the
     * corners, unless it is null.
     */
    public static GradientDrawable createCornerDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float[] radii) {
        return shape(fillColor, strokeColor, strokeWidth, 0, radii);
    }

    public static GradientDrawable createRoundedDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float[] radii) {
        return shape(fillColor, strokeColor, strokeWidth, 0, radii);
    }

    public static GradientDrawable getCornerDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float[] radii) {
        return shape(fillColor, strokeColor, strokeWidth, 0, radii);
    }

    /**
     * Despite the name this builds a one-colour bordered shape; the int stroke width is widened to
     * float for shape.
     */
    public static GradientDrawable createGradientDrawable(Context context, int fillColor, int strokeColor, int strokeWidth, float[] radii) {
        return shape(fillColor, strokeColor, strokeWidth, 0, radii);
    }

    // ---- gradients: (context, colors, orientation[, strokeColor, strokeWidth, radius]) ----

    public static GradientDrawable createGradient(Context context, int[] colors, GradientDrawable.Orientation orientation) {
        // No border and square corners, since stroke width and radius are both 0.
        return gradient(colors, orientation, 0, 0, 0);
    }

    public static GradientDrawable createGradientDrawable(Context context, int[] colors, GradientDrawable.Orientation orientation) {
        return gradient(colors, orientation, 0, 0, 0);
    }

    public static GradientDrawable createLinearGradient(Context context, int[] colors, GradientDrawable.Orientation orientation) {
        return gradient(colors, orientation, 0, 0, 0);
    }

    /**
     * Rounded gradient without a border: radius is set while stroke width stays 0.
     */
    public static GradientDrawable createGradientDrawable(Context context, int[] colors, GradientDrawable.Orientation orientation, float radius) {
        return gradient(colors, orientation, 0, 0, radius);
    }

    public static GradientDrawable createGradient(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, float strokeWidth, float radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    /**
     * Int stroke width and radius are widened to float; the drawable matches the float overload.
     */
    public static GradientDrawable createGradient(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, int strokeWidth, int radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createGradientDrawable(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, float strokeWidth, float radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createGradientDrawable(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, int strokeWidth, int radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createCornerGradient(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, int strokeWidth, int radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createShape(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, int strokeWidth, int radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createGradientDrawableWithStroke(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, float strokeWidth, float radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable createRoundGradient(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, float strokeWidth, float radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable getGradientDrawable(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, float strokeWidth, float radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    public static GradientDrawable gradientBackground(Context context, int[] colors, GradientDrawable.Orientation orientation, int strokeColor, float strokeWidth, float radius) {
        return gradient(colors, orientation, strokeColor, strokeWidth, radius);
    }

    /** As the six-argument form, with the gradient's centre at (centerX, centerY) as fractions. */
    public static GradientDrawable createGradientDrawable(Context context, int[] colors, GradientDrawable.Orientation orientation,
            float centerX, float centerY, int strokeColor, float strokeWidth, float radius) {
        // The centre is set after gradient returns, so border and radius are already in place;
        // 0.5f, 0.5f puts it in the middle.
        GradientDrawable drawable = gradient(colors, orientation, strokeColor, strokeWidth, radius);
        drawable.setGradientCenter(centerX, centerY);
        return drawable;
    }

    public static GradientDrawable getGradientDrawable(Context context, int[] colors, GradientDrawable.Orientation orientation,
            float centerX, float centerY, int strokeColor, float strokeWidth, float radius) {
        // The context is passed on but not read by the overload it calls.
        return createGradientDrawable(context, colors, orientation, centerX, centerY, strokeColor, strokeWidth, radius);
    }

    // ---- selectors ----

    /** Shows enabled when the view is enabled, disabled otherwise. */
    public static StateListDrawable createEnabledSelector(Drawable disabled, Drawable enabled) {
        // StateListDrawable uses the first state set that matches, so the disabled entry has to
        // come before the empty set, which matches every state; swapped, the disabled drawable
        // would never show.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        // The empty state set is the fallback and must stay last.
        drawable.addState(new int[]{}, enabled);
        return drawable;
    }

    public static StateListDrawable createEnableSelector(Drawable disabled, Drawable enabled) {
        return createEnabledSelector(disabled, enabled);
    }

    public static StateListDrawable createEnabledDrawable(Drawable disabled, Drawable enabled) {
        return createEnabledSelector(disabled, enabled);
    }

    public static StateListDrawable getStateDrawable(Drawable disabled, Drawable enabled) {
        return createEnabledSelector(disabled, enabled);
    }

    /** Shows selected while the view is selected, checked or pressed, normal otherwise. */
    public static StateListDrawable createSelector(Drawable normal, Drawable selected) {
        // Each entry holds a single state, so any one of selected, checked or pressed is enough to
        // show the selected drawable; they are alternatives, not all required.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{android.R.attr.state_checked}, selected);
        drawable.addState(new int[]{android.R.attr.state_pressed}, selected);
        // The empty fallback comes last so it only applies when none of the three states above is
        // set.
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static StateListDrawable createSelectedDrawable(Drawable normal, Drawable selected) {
        return createSelector(normal, selected);
    }

    public static StateListDrawable createSelectedSelector(Drawable normal, Drawable selected) {
        return createSelector(normal, selected);
    }

    public static StateListDrawable createStateDrawable(Drawable normal, Drawable selected) {
        return createSelector(normal, selected);
    }

    /**
     * The checked drawable fills the selected slot, so it also shows while the view is selected or
     * pressed, not only when checked.
     */
    public static StateListDrawable getCheckedSelector(Drawable normal, Drawable checked) {
        return createSelector(normal, checked);
    }

    public static StateListDrawable getSelectorDrawable(Drawable normal, Drawable selected) {
        return createSelector(normal, selected);
    }

    /**
     * Despite the name this returns the same two-state selector as createSelector, not a layered
     * drawable.
     */
    public static StateListDrawable layer(Drawable normal, Drawable selected) {
        return createSelector(normal, selected);
    }

    /** Takes the selected drawable first. */
    public static StateListDrawable createSelectorDrawable(Drawable selected, Drawable normal) {
        // Arguments are swapped before the call, so createSelectorDrawable(a, b) equals
        // createSelector(b, a).
        return createSelector(normal, selected);
    }

    // ---- tinting ----

    /** Tints a mutated copy, so other users of the same resource keep their colour. */
    public static Drawable tintDrawable(int color, Drawable drawable) {
        // A null drawable gives null back instead of an exception, so callers must check the
        // result.
        if (drawable == null) {
            return null;
        }
        // DrawableCompat.wrap lets setTint and setTintMode work through the compat library on
        // every API level, and mutate comes first so the tint stays on this instance.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        // SRC_IN keeps the drawable's alpha and replaces its colour: transparent pixels stay
        // transparent, opaque ones take the tint colour.
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    public static Drawable getTintedDrawable(Context context, int color, int resId) {
        // The resource is loaded with the context's theme, then tinted by tintDrawable.
        return tintDrawable(color, ContextCompat.getDrawable(context, resId));
    }

    public static Drawable getTintDrawable(Context context, int color, int resId) {
        return getTintedDrawable(context, color, resId);
    }

    /**
     * Shared builder for the single-colour shapes; when radii is non-null it wins over radius, so
     * callers pass 0 for the one they do not use.
     */
    private static GradientDrawable shape(int color, int strokeColor, float strokeWidth, float radius, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        // GradientDrawable already defaults to a rectangle; setting it makes the shape explicit.
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // The stroke colour is only used when the width is positive; with width 0 no stroke is set
        // and strokeColor is ignored.
        if (strokeWidth > 0) {
            drawable.setStroke((int) strokeWidth, strokeColor);
        }
        // setCornerRadii takes eight values, an x and y radius for each corner, in the order
        // listed in the comment above the per-corner methods below.
        if (radii != null) {
            drawable.setCornerRadii(radii);
        } else {
            drawable.setCornerRadius(radius);
        }
        return drawable;
    }

    /**
     * Shared builder for the gradient methods; only a single radius is applied here, and the
     * per-corner form sets its radii afterwards.
     */
    private static GradientDrawable gradient(int[] colors, GradientDrawable.Orientation orientation, int strokeColor, float strokeWidth, float radius) {
        // GradientDrawable needs two colours; a single colour is drawn as a solid fill.
        GradientDrawable drawable = colors.length == 1 ? shape(colors[0], 0, 0, 0, null) : new GradientDrawable(orientation, colors);
        // Set again because the multi-colour branch comes from the GradientDrawable constructor
        // rather than from shape.
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The border is added on both branches, so a one-colour array can still have a stroke.
        if (strokeWidth > 0) {
            drawable.setStroke((int) strokeWidth, strokeColor);
        }
        // The radius is applied after either branch, replacing the 0 that shape was given; colours
        // {c} with radius 6f give a solid c rectangle with 6-pixel corners.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    // ---- per-corner radii (8 values: top-left, top-right, bottom-right, bottom-left, x/y each) ----

    public static GradientDrawable createRoundRect(Context context, int color, float[] radii) {
        // Per-corner solid rectangle with no border; a null radii array gives square corners.
        return shape(color, 0, 0, 0, radii);
    }

    /**
     * Bordered per-corner rectangle; same truncation of the stroke width as the float-radius form.
     */
    public static GradientDrawable createStrokeDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float[] radii) {
        return shape(fillColor, strokeColor, strokeWidth, 0, radii);
    }

    /**
     * Same as the createStrokeDrawable radii overload above.
     */
    public static GradientDrawable createDrawable(Context context, int fillColor, int strokeColor, float strokeWidth, float[] radii) {
        return shape(fillColor, strokeColor, strokeWidth, 0, radii);
    }

    /**
     * The gradient is built with radius 0, so without radii its corners stay square.
     */
    public static GradientDrawable createGradientDrawable(Context context, int[] colors, GradientDrawable.Orientation orientation, float[] radii) {
        GradientDrawable drawable = gradient(colors, orientation, 0, 0, 0);
        // setCornerRadii replaces the single radius that gradient set, so the per-corner values
        // are the ones drawn.
        if (radii != null) {
            drawable.setCornerRadii(radii);
        }
        return drawable;
    }
}
