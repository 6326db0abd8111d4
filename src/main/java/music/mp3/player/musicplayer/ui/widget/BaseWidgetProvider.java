package music.mp3.player.musicplayer.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RemoteViews;

import app.util.MusicUtils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.pservices.PlayingMusicService;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

/**
 * Base provider that pushes RemoteViews for its widget ids; subclasses supply the layout, the
 * actions that trigger an update, and the update itself.
 */
public abstract class BaseWidgetProvider
		extends AppWidgetProvider {

	protected int[] appWidgetIds;

	/**
	 * Builds a rounded rectangle path. Negative corner radii are treated as 0.
	 * 
	 * @param rect    the bounds
	 * @param topLeft radius for top-left
	 * @param topRight radius for top-right
	 * @param bottomLeft radius for bottom-left
	 * @param bottomRight radius for bottom-right
	 * @return a Path representing the rounded rectangle
	 */
	protected static Path roundedRectPath(RectF rect,
                                          float topLeft, float topRight,
                                          float bottomLeft, float bottomRight) {
		// Each corner is a quadratic curve whose control point is the rectangle's corner, not a
		// circular arc. For example, a radius of 8 on a 100x100 rect starts at (8,0) and bends
		// through (100,0) toward (100,8).
		Path path = new Path();
		// clamp negative radii to zero:
		topLeft     = topLeft     < 0 ? 0 : topLeft;
		topRight    = topRight    < 0 ? 0 : topRight;
		bottomLeft  = bottomLeft  < 0 ? 0 : bottomLeft;
		bottomRight = bottomRight < 0 ? 0 : bottomRight;

		// start at top-left corner
		path.moveTo(rect.left + topLeft, rect.top);

		// top edge → top-right corner
		path.lineTo(rect.right - topRight, rect.top);
		path.quadTo(rect.right, rect.top,
				rect.right, rect.top + topRight);

		// right edge → bottom-right corner
		path.lineTo(rect.right, rect.bottom - bottomRight);
		path.quadTo(rect.right, rect.bottom,
				rect.right - bottomRight, rect.bottom);

		// bottom edge → bottom-left corner
		path.lineTo(rect.left + bottomLeft, rect.bottom);
		path.quadTo(rect.left, rect.bottom,
				rect.left, rect.bottom - bottomLeft);

		// left edge → top-left corner
		path.lineTo(rect.left, rect.top + topLeft);
		path.quadTo(rect.left, rect.top,
				rect.left + topLeft, rect.top);

		path.close();
		return path;
	}

	/**
	 * Create a Bitmap from {@code source} with per-corner rounding.
	 *
	 * @param source     Drawable to convert
	 * @param width      desired bitmap width
	 * @param height     desired bitmap height
	 * @param topLeft    radius for top-left corner
	 * @param topRight   radius for top-right corner
	 * @param bottomLeft radius for bottom-left corner
	 * @param bottomRight radius for bottom-right corner
	 * @return a new Bitmap with rounded corners (transparent elsewhere)
	 */
	public static Bitmap createRoundedBitmap(Drawable source,
                                             int width, int height,
                                             float topLeft, float topRight,
                                             float bottomLeft, float bottomRight) {
		// A null drawable yields a null bitmap, so callers must handle null.
		if (source == null) return null;

		// 1) Draw into a bitmap
		Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas rawCanvas = new Canvas(raw);
		source.setBounds(0, 0, width, height);
		source.draw(rawCanvas);

		// 2) Create output bitmap with transparency
		Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounded);
		Paint paint = new Paint();
		// CLAMP repeats the edge pixels, but the path never goes past the bitmap bounds, so only
		// pixels inside the path are painted.
		paint.setShader(new BitmapShader(raw, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Anti-aliasing smooths the curved edges; pixels outside the path stay transparent.
		paint.setAntiAlias(true);

		RectF rect = new RectF(0, 0, width, height);
		Path path = roundedRectPath(rect, topLeft, topRight, bottomLeft, bottomRight);
		canvas.drawPath(path, paint);
		return rounded;
	}

	private void updateWidgets(Context context, int[] appWidgetIds) {
		// Without a running service there is no song state, so only the static layout with its
		// open-app click is pushed.
		if (MusicPlayerManager.isServiceUnavailable()) {
			pushUpdate(context, appWidgetIds, buildRemoteViews(context));
			return;
		}
		performUpdate(MusicPlayerManager.service, appWidgetIds);
	}

	protected abstract RemoteViews buildRemoteViews(Context context);

	protected int[] getWidgetIds(Context context) {
		return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
	}

	protected void bindControls(Context context, RemoteViews remoteViews) {
		final ComponentName serviceName = new ComponentName(context, PlayingMusicService.class);

		// Intent open app
		final Intent openIntent = new Intent(context, MainHomeActivity.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, MusicUtils.addImmutableFlag(0));
		remoteViews.setOnClickPendingIntent(R.id.vg_root, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.tv_msg_no_selected_song, pendingIntent);

		// Intent control playing service
		remoteViews.setOnClickPendingIntent(R.id.iv_skip_pre, createServicePendingIntent(context, "music.mp3.player.musicplayer.rewind", serviceName));
		remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, createServicePendingIntent(context, "music.mp3.player.musicplayer.togglepause", serviceName));
		remoteViews.setOnClickPendingIntent(R.id.iv_skip_next, createServicePendingIntent(context, "music.mp3.player.musicplayer.skip", serviceName));

		remoteViews.setOnClickPendingIntent(R.id.iv_pre10, createServicePendingIntent(context, "music.mp3.player.musicplayer.pre10s", serviceName));
		remoteViews.setOnClickPendingIntent(R.id.iv_next10, createServicePendingIntent(context, "music.mp3.player.musicplayer.next10s", serviceName));
	}

	protected PendingIntent createServicePendingIntent(Context context, String key, ComponentName serviceName) {
		Intent intent = new Intent(key);
		intent.setComponent(serviceName);
		// From Android O onward, a service started from the background must be started as a
		// foreground service, so the click uses getForegroundService.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			return PendingIntent.getForegroundService(context, 0, intent, MusicUtils.addImmutableFlag(0));
		}
		// Before Android O the flag is plain 0, so the immutable flag is applied only on the
		// foreground-service branch.
		return PendingIntent.getService(context, 0, intent, 0);
	}

	protected abstract boolean isUpdateAction(String action);

	public void onAction(PlayingMusicService context, String action) {
		if (!isUpdateAction(action)) return;
		int[] ids = getWidgetIds(context);
		// With no placed widgets there is nothing to update, so the update is skipped.
		if (ids == null || ids.length <= 0) return;
		performUpdate(context, ids);
	}

	public abstract void performUpdate(PlayingMusicService service, int[] appWidgetIds);

	protected void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
		// Widget update failures are only logged, so a host error never propagates to the service
		// or the broadcast.
		try {
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Update specific list of appWidgetIds if given, otherwise default to all
			if (appWidgetIds != null) {
				appWidgetManager.updateAppWidget(appWidgetIds, views);
			} else {
				appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
			}
		} catch (Exception e) {
			Log.d("music_purple", "update widget error: " + e.getMessage(), e);
		}
	}

	protected void pushViews(PlayingMusicService service, RemoteViews remoteViews, int[] appWidgetIds) {
		pushUpdate(service, appWidgetIds, remoteViews);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidgets(context, appWidgetIds);
	}

	protected Drawable createDefaultCover(Resources resources, Bitmap bitmap) {
		// For a null bitmap the album placeholder drawable is returned, not a bitmap-backed
		// drawable.
		if (bitmap == null) {
			return resources.getDrawable(R.drawable.ic_cover_album_default);
		}
		return new BitmapDrawable(resources, bitmap);
	}
}
