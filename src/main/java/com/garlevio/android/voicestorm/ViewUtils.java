/*
 * Static view helpers: sizing a view to its parent's width, widening a touch target, toggling
 * visibility, adding list dividers and loading images with Picasso. Image loading funnels through
 * loadImageInto. It picks a URL or a drawable placeholder, tints placeholders by a seed, resizes
 * to fixed layout sizes, applies transformations and reports success or failure to a weakly held
 * listener. Channel images either draw an error badge synchronously when the channel needs
 * authentication, or load the profile picture circled and badged, also fetching the other badge
 * variant into Picasso's cache.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.image.BadgeTransformation;
import com.garlevio.android.voicestorm.image.CircleTransform;
import com.garlevio.android.voicestorm.image.ColorFilters;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ViewUtils {
    /**
     * Resizes view to ratio of its parent's inner width each time the parent lays out. For
     * example, a parent 400px wide with 20px padding on each side and ratio 0.5 gives 180px. When
     * keepRatio is false the height scales by the same factor, so an old 200x100 becomes 180x90.
     * When it is true only the width changes. The parent must be a ViewGroup.
     */
    public static void matchParentWidth(final View view, final float ratio, final boolean keepRatio){
        ((ViewGroup)view.getParent()).addOnLayoutChangeListener(
            new View.OnLayoutChangeListener(){
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom){
                    // v is the parent, so the parent's padding is subtracted. The listener fires
                    // on every parent layout but writes params only when the width differs, which
                    // stops it re-triggering itself.
                    int width = Math.round((right - left - v.getPaddingLeft() - v.getPaddingRight()) * ratio);
                    ViewGroup.LayoutParams layout = view.getLayoutParams();
                    if(layout.width != width){
                        if(!keepRatio){
                            float desiredRatio = (float)width/layout.width;
                            layout.height = (int) (layout.height * desiredRatio);
                        }
                        layout.width = width;
                        view.setLayoutParams(layout);
                    }
                }
            }
        );
    }

    /**
     * Passes touches within thresholdDp around child to the child through the parent's
     * TouchDelegate, clipped to the parent's bounds. It reads the child's current position, so it
     * should run after layout. It replaces any delegate the parent already had.
     */
    public static void expandTouchArea(final View child, float thresholdDp){
        final ViewParent viewParent = child.getParent();
        if((viewParent instanceof View)){
            final Rect rect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            int threshold = ObjectUtils.dpToPx(child.getContext(), thresholdDp);
            // A negative inset grows the rect. If the threshold converts to 20px, each side grows
            // by 20px before clipping.
            rect.inset(-threshold, -threshold);
            final View parent = ((View) viewParent);
            rect.left = Math.max(rect.left, 0);
            rect.top = Math.max(rect.top, 0);
            rect.right = Math.min(rect.right, parent.getWidth());
            rect.bottom = Math.min(rect.bottom, parent.getHeight());
            parent.setTouchDelegate(new TouchDelegate(rect, child));
        }
    }

    public static void setSquareSize(ImageView view, float sizeInPixels) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The params object is changed in place, and the new size takes effect when the view is
        // next laid out.
        lp.width = (int)sizeInPixels;
        lp.height = (int)sizeInPixels;
    }

    public static Transformation transformFor(String shape) {
        // Any shape other than "circle" (case ignored) yields null, which loadImageInto skips.
        return "circle".equalsIgnoreCase(shape) ? CircleTransform.get() : null;
    }

    public interface LoadListener {
        void onLoadingChanged(boolean isLoading);
    }

    public static void loadImageForSize(final ImageView view, Map<String,DsApiImageInfo> images, final String placeholderUrl,
            final LoadListener listener, long userId, Transformation transformation){
        // Chooses the image suited to the view's current width, so the view should already be
        // measured. userId then serves as the placeholder tint seed.
        DsApiImageInfo imageInfo = ApiResponses.selectImage(images, view.getWidth());
        final String imageUrl = imageInfo != null ? imageInfo.url : null;
        // placeholderUrl is a "type/name" resource path. It is resolved to a drawable id, or 0
        // when absent.
        int identifier = resolveDrawableId(view.getContext(), placeholderUrl);
        loadImageInto(view.getContext(), view, imageUrl, identifier, listener, userId, transformation);
    }

    public static void loadImage(final ImageView view, String imagePathOrUrl, final String placeholderUrl,
            final LoadListener listener, long colorSeed, Transformation transformation) {
        int identifier = resolveDrawableId(view.getContext(), placeholderUrl);
        loadImageInto(view.getContext(), view, imagePathOrUrl, identifier, listener, colorSeed, transformation);
    }

    // Loads the url, or the tinted placeholder when there is no url; with no view it only fetches
    public static void loadImageInto(Context context, final ImageView view, String imageUrl, @DrawableRes int placeholderIdentifier,
            final LoadListener listener, long colorSeed, Transformation... transformations) {
        Picasso picasso = Picasso.with(context);

        RequestCreator requestCreator;
        // A non-empty URL wins; otherwise the placeholder drawable itself is loaded. With neither,
        // the method returns without notifying the listener.
        if(!TextUtils.isEmpty(imageUrl)){
            requestCreator = picasso.load(imageUrl);
        } else if(placeholderIdentifier > 0) {
            requestCreator = picasso.load(placeholderIdentifier);
            // The tint applies only to the placeholder path. A seed above zero picks a colour
            // through ObjectUtils.colorResForId, zero gives light grey, and a negative seed leaves
            // the placeholder untinted.
            if(0 < colorSeed){
                requestCreator = requestCreator.transform(ColorFilters.forColor(ContextCompat.getColor(context, ObjectUtils.colorResForId(colorSeed))));
            } else if(0==colorSeed){
                requestCreator = requestCreator.transform(ColorFilters.forColor(Color.LTGRAY));
            }
        } else {
            return;
        }

        if(view!=null){
            ViewGroup.LayoutParams layout = view.getLayoutParams();
            // Only positive pixel sizes count. MATCH_PARENT and WRAP_CONTENT are negative
            // constants, so such views receive the image at its own size.
            boolean matchContent = layout!=null && layout.width>0 && layout.height>0;
            if(matchContent){
                requestCreator.resize(layout.width, layout.height).centerCrop();
            }
        }

        // Null entries are skipped, so callers can pass transformFor results directly.
        for(Transformation transformation : transformations){
            if(transformation != null){
                requestCreator = requestCreator.transform(transformation);
            }
        }

        Callback callback;
        if(listener!=null){
            // Picasso's pending callback holds the listener only weakly. If the listener has been
            // collected, the result is dropped. Otherwise onLoadingChanged gets true on success
            // and false on error.
            final WeakReference<LoadListener> listenerRef = new WeakReference<>(listener);
            callback = new Callback() {
                @Override
                public void onSuccess(){
                    LoadListener listener = listenerRef.get();
                    if(listener!=null){
                        listener.onLoadingChanged(true);
                    }
                }

                @Override
                public void onError(){
                    LoadListener listener = listenerRef.get();
                    if(listener!=null){
                        listener.onLoadingChanged(false);
                    }
                }
            };
        } else {
            callback = null;
        }

        // Without a view the image is only fetched into Picasso's cache, as the second badge
        // variant does.
        if(view!=null){
            requestCreator.into(view, callback);
        } else {
            requestCreator.fetch(callback);
        }
    }

    // Resolves a "type/name" resource path to its identifier, 0 if not found
    @DrawableRes
    static int resolveDrawableId(Context context, String placeholderUrl){
        int identifier = 0;
        if(!TextUtils.isEmpty(placeholderUrl)){
            // Expects "type/name": "drawable/ic_user" looks up ic_user of type drawable. The
            // string must contain a slash for parts[1] to exist.
            String[] parts = placeholderUrl.split("/");
            identifier = context.getResources().getIdentifier(parts[1], parts[0], context.getPackageName());
            // getIdentifier gives 0 when nothing is found. The result is kept at 0 or a valid id,
            // and loadImageInto tests it with > 0.
            if(identifier <= 0){
                identifier = 0;
            }
        }
        return identifier;
    }

    public static void loadChannelImage(ImageView view, DsApiUserChannel channel){
        // Falls back to ic_user tinted by the signed-in user's id, with block passed as true.
        loadChannelImageWithFallback(view, channel, true,
                R.drawable.ic_user, ObjectUtils.colorResForId(DsApiSession.getInstance().getUserId()));
    }

    static void loadChannelImageWithFallback(ImageView view, DsApiUserChannel channel, boolean block,
            @DrawableRes int fallbackResource, @ColorRes int fallbackTint){
        // A null view throws, while a null channel leaves the view unchanged.
        if(view==null){
            throw new IllegalArgumentException("No ImageView");
        }

        if(channel!=null){
            Context context = view.getContext();
            Rect bounds = new Rect(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);

            // A channel needing authentication shows channel_error with the provider badge, set
            // synchronously rather than loaded through Picasso.
            if(channel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired){
                BadgeTransformation providerIcon = BadgeTransformation.forProvider(channel.provider, false);

                Drawable channelError = ContextCompat.getDrawable(context, R.drawable.channel_error);
                if (channelError != null) {
                    // The drawable is rendered to a bitmap at its intrinsic size, because
                    // BadgeTransformation.transform works on bitmaps.
                    Bitmap tintBitmap = Bitmap.createBitmap(channelError.getIntrinsicWidth(), channelError.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas tintCanvas = new Canvas(tintBitmap);
                    channelError.setBounds(0, 0, channelError.getIntrinsicWidth(), channelError.getIntrinsicHeight());
                    channelError.draw(tintCanvas);
                    view.setImageBitmap(providerIcon.transform(Bitmap.createBitmap(tintBitmap)));
                }
            } else {
                DsApiImageInfo imageInfo = ApiResponses.selectImage(channel.profilePictureImages, view.getWidth());
                String imageUrl = imageInfo != null ? imageInfo.url : null;

                // The session user's id, not the channel's, seeds the placeholder tint.
                long userId = DsApiSession.getInstance().getUserId();

                BadgeTransformation providerIcon = BadgeTransformation.forProvider(channel.provider, block);
                // No listener is passed, so load results are not reported.
                loadImageInto(context, view, imageUrl, fallbackResource, null, userId, CircleTransform.get(), providerIcon);

                // Also fetches the other badge variant into the cache
                providerIcon = BadgeTransformation.forProvider(channel.provider, !block);
                loadImageInto(context, null, imageUrl, fallbackResource, null, userId, CircleTransform.get(), providerIcon);
            }
        }
    }

    public static void setVisible(View view, boolean visible) {
        // GONE removes the view from layout, whereas setInvisible keeps its space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setTextOrHide(TextView view, CharSequence text){
        view.setText(text);
        // Hides the view when text is null or empty.
        setVisible(view, !TextUtils.isEmpty(text));
    }

    public static void setEditorActionListener(TextView view, TextView.OnEditorActionListener listener){
        // A null listener leaves any existing listener in place rather than clearing it.
        if(listener != null){
            view.setOnEditorActionListener(listener);
        }
    }

    public static void setImageTint(ImageView view, @ColorInt int color){
        MessageUtils.applyTint(view, color);
    }

    public static void addDividers(RecyclerView list, boolean manage){
        // Each call with manage true adds another decoration, so calling twice draws two dividers.
        if(manage){
            addDivider(list, 1, R.color.app_fg_minor);
        }
    }

    private static void addDivider(RecyclerView list, int size, @ColorRes int colorRes) {
        @ColorInt int color = ContextCompat.getColor(list.getContext(), colorRes);
        RecyclerView.ItemDecoration divider = new SpacingItemDecoration(size, color);
        list.addItemDecoration(divider);
    }
}
