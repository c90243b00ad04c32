/*
 * Adds a provider badge to the lower-right corner of a bitmap as a Picasso transformation,
 * widening the image by half the badge size so the badge can hang past the original right edge.
 * forProvider hands out one shared instance per provider and active-state pair. transform draws
 * the source bitmap and then the badge drawable onto a new canvas.
 */
package com.garlevio.android.voicestorm.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;

import com.squareup.picasso.Transformation;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.VoiceStormApp;

import java.util.HashMap;
import java.util.Map;

public class BadgeTransformation implements Transformation {
	/**
	 * Created lazily on the first forProvider call and keyed by provider and active flag, so
	 * repeated requests return the same instance.
	 */
	private static Map<Pair<String, Boolean>, BadgeTransformation> cache;

	// The weight of the provider icon relative to the entire avatar.
	private final static float BADGE_WEIGHT = 25/60F;

	private static final String TAG = "BadgeTransformation";

	public static BadgeTransformation forProvider(String provider, boolean active) {
		if (cache == null)
			cache = new HashMap<>();
		else if (cache.containsKey(new Pair<>(provider, active))) {
			BadgeTransformation cached = cache.get(new Pair<>(provider, active));

			if (cached != null)
				return cached;

			// A key that maps to null is logged here and then replaced below by a fresh instance.
			Log.w(TAG, "forProvider: null transformation for " + describe(provider, active));
		}

		BadgeTransformation t = new BadgeTransformation(provider, active);
		cache.put(new Pair<>(provider, active), t);
		return t;
	}

	@NonNull
	private static String describe(String provider, boolean active) {
		//noinspection StringBufferReplaceableByString
		return new StringBuilder()
				.append("(")
				.append(provider)
				.append(":")
				.append(active ? "enabled" : "disabled")
				.append(")").toString();
	}

	private String provider;
	private boolean enabled;

	public BadgeTransformation(String provider, boolean enabled) {
		this.provider = provider;
		this.enabled = enabled;
	}

	@Override
	public Bitmap transform(Bitmap bitmap) {
		VoiceStormApp app = VoiceStormApp.getInstance();
		final float dipBadgeSize = BADGE_WEIGHT;
		// The shorter side sets the badge size, so wide and tall images get the same badge
		// proportions.
		final int imageSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
		final int badgeSize = Math.round(imageSize * dipBadgeSize);
		// For a 120x120 input: badgeSize 50, target width round(120 + 25) = 145, height 120, badge
		// bounds (95,70)-(145,120).
		final int targetWidth = Math.round(bitmap.getWidth()+badgeSize/2.0F);
		final int targetHeight = bitmap.getHeight();

		try {

			Bitmap target = Bitmap.createBitmap(
					targetWidth,
					targetHeight,
					bitmap.getConfig());


			Canvas canvas = new Canvas(target);
			canvas.drawBitmap(bitmap,null,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),null);

			Rect badgeBounds = new Rect(targetWidth-badgeSize,targetHeight-badgeSize,targetWidth,targetHeight);
			Drawable d = ContextCompat.getDrawable(app, ChannelUtils.getProviderIconRes(app, provider, enabled));
			if (d != null) {
				d.setBounds(badgeBounds);
				d.draw(canvas);
			}
			// The input is recycled because a new bitmap is returned in its place, as Picasso's
			// Transformation contract requires.
			bitmap.recycle();
			bitmap = Bitmap.createBitmap(target);

		}catch (NullPointerException e)
		{
			// On a null pointer the failure is logged and the bitmap held at that point is
			// returned.
			Log.w("BadgeTransform Null", e);
		}
		return bitmap;
	}

	@Override public String key() {
		// Gives a key like "BadgeTransformation(p:enabled)", so Picasso caches results for each
		// provider and state separately.
		return getClass().getSimpleName() + describe(provider, enabled);
	}
}
