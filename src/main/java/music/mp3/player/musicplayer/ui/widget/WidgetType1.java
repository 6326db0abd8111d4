/*
 * Drives a home-screen music widget from the playing service. performUpdate fills fresh
 * RemoteViews with song text, progress and play/pause state and pushes them, then starts a cover
 * load on the UI thread and schedules a RepeatingTask that reloads the cover. The cover arrives
 * later through CoverLoader and CoverTarget, which rebuild the full view set with the image and
 * push it to the stored appWidgetIds. One shared instance holds the handler, the in-flight image
 * request and the last widget ids, so each update replaces the previous request and the pending
 * ticks.
 */
package music.mp3.player.musicplayer.ui.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import app.util.MusicUtils;

import cover.SongImageRequest;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.PlayingMusicService;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;

import tasks.RepeatingTask;

public class WidgetType1 extends BaseWidgetProvider {

	private static WidgetType1 instance = null;
	private Handler handler = new Handler();
	private RepeatingTask updateTask = null;
	/**
	 * Read from the dimension resource on the first loadCover, then shared by every loader and
	 * target as the requested and drawn cover size in pixels.
	 */
	static int coverSize = 0;

	/**
	 * Created lazily under the class lock so all service-side calls share one handler, request and
	 * id list.
	 */
	public static synchronized WidgetType1 getInstance() {
		if (instance == null) instance = new WidgetType1();
		return instance;
	}

	private void loadCover(final PlayingMusicService context) {
		Song song = context.getCurrentSong();
		if (coverSize == 0) {
			coverSize = context.getResources().getDimensionPixelSize(R.dimen.widget_cover_size);
		}
		Context application = context.getApplicationContext();

		// The Glide load is started on the UI thread; Glide is bound to the application context,
		// while the service is kept for resources, song state and pushing views.
		context.postToUi(new CoverLoader(this, application, song, context));
	}

	static class CoverLoader implements Runnable {
		final WidgetType1 widget;
		final Context context;
		final Song song;
		final PlayingMusicService service;

		CoverLoader(WidgetType1 widget, Context context, Song song, PlayingMusicService service) {
			this.widget = widget;
			this.context = context;
			this.song = song;
			this.service = service;
		}

		@Override
		public void run() {
			// Clearing the previous target cancels an older cover load, so it cannot finish later
			// and push a stale image over the current song.
			if (widget.request != null) {
				Glide.clear(widget.request);
			}
			widget.request = SongImageRequest.ImageRequestBuilder.from(Glide.with(context), song)
					.ignoreMediaStore(true).asBitmap().build().dontAnimate()
					.into(new CoverTarget(this, coverSize, coverSize));
		}

		static class CoverTarget extends SimpleTarget {
			final CoverLoader loader;

			CoverTarget(CoverLoader loader, int width, int height) {
				super(width, height);
				this.loader = loader;
			}

			private void applyCover(Bitmap bitmap) {
				// Pushing replaces the widget's whole view set, so a new RemoteViews is built and
				// text, controls and progress are filled again alongside the cover.
				RemoteViews views = new RemoteViews(loader.service.getPackageName(), loader.widget.getLayoutId());

				if (bitmap == null) {
					views.setImageViewBitmap(R.id.iv_image_cover, BitmapFactory.decodeResource(loader.context.getResources(), R.drawable.ic_song_cover_default_big));
				} else {
					Drawable cover = loader.widget.createDefaultCover(loader.service.getResources(), bitmap);
					// With all radii 0, roundedRectPath gives a plain rectangle, so this only
					// redraws the cover at coverSize by coverSize with no corners cut.
					bitmap = createRoundedBitmap(cover, coverSize, coverSize, 0, 0, 0, 0);
					views.setImageViewBitmap(R.id.iv_image_cover, bitmap);
				}
				loader.widget.populateViews(loader.service, views);
				loader.widget.pushViews(loader.service, views, loader.widget.appWidgetIds);
			}

			@Override
			public void onResourceReady(Object loadedImage, GlideAnimation transition) {
				onCoverReady((Bitmap) loadedImage, transition);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				// A failed load still pushes views, using the large default cover resource.
				applyCover(null);
			}

			public void onCoverReady(Bitmap bitmap, GlideAnimation transition) {
				applyCover(bitmap);
			}
		}
	}

	/**
	 * The cover target in flight, written by CoverLoader.run so that the next load can clear it
	 * first.
	 */
	Target request;

	/**
	 * A cursorId of -1 means no song is selected: ll_content is hidden and false is returned.
	 * Controls are bound first, so taps still work in that state.
	 */
	final boolean populateViews(PlayingMusicService context, RemoteViews views) {
		bindControls(context, views);

		Song currentSong = context.getCurrentSong();
		boolean isPlaying = context.isPlaying();

		if (currentSong.cursorId != -1) {
			views.setViewVisibility(R.id.tv_msg_no_selected_song, View.GONE);
			views.setViewVisibility(R.id.ll_content, View.VISIBLE);
		} else {
			// There is no playing song
			views.setViewVisibility(R.id.tv_msg_no_selected_song, View.VISIBLE);
			views.setViewVisibility(R.id.ll_content, View.GONE);
			return false;
		}

		views.setTextViewText(R.id.tv_title, currentSong.title);
		views.setTextViewText(R.id.tv_artist, currentSong.artistName);
		views.setTextViewText(R.id.tv_album, currentSong.albumName);
		views.setTextViewText(R.id.tv_path, currentSong.data);

		// Set time playing states
		int currentTime = context.getPosition();
		views.setTextViewText(R.id.tv_endTime, MusicUtils.formatTime(currentSong.duration));
		views.setTextViewText(R.id.tv_startTime, MusicUtils.formatTime(currentTime));
		// The bar's maximum is 100, so getPercent is given the position and the service's
		// duration; the end label uses the song's stored duration instead.
		views.setProgressBar(R.id.pb_playing_song, 100, MusicUtils.getPercent(currentTime, context.getDuration()), false);


		// Set play state image
		views.setImageViewResource(R.id.iv_play_pause, isPlaying ? R.drawable.ic_trim_pause : R.drawable.ic_btn_play_trim);
		return true;
	}

	private void refreshWidget(PlayingMusicService context, int[] appWidgetIds) {
		// Every view value comes from the service, so nothing is pushed without it.
		if (context == null) return;
		this.appWidgetIds = appWidgetIds;
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
		populateViews(context, remoteViews);
		pushViews(context, remoteViews, appWidgetIds);
	}

	@Override
	protected RemoteViews buildRemoteViews(Context context) {
		// Used when the service is unavailable: only the open-app click is bound, with no song
		// data and no playback controls.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
		final Intent openIntent = new Intent(context, MainHomeActivity.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, MusicUtils.addImmutableFlag(0));
		remoteViews.setOnClickPendingIntent(R.id.vg_root, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.tv_msg_no_selected_song, pendingIntent);
		return remoteViews;
	}

	@Override
	protected boolean isUpdateAction(String action) {
		// Only metadata, play-state and seek changes let onAction call performUpdate; other
		// actions leave the widget as it is.
		return "music.mp3.player.musicplayer.metachanged".equals(action)
				|| "music.mp3.player.musicplayer.playstatechanged".equals(action)
				|| "music.mp3.player.musicplayer.playstatechangedseekto".equals(action);
	}

	@Override
	public void performUpdate(PlayingMusicService service, int[] appWidgetIds) {
		if (service == null) return;
		// Stored so that the later asynchronous cover push reaches the same widgets.
		this.appWidgetIds = appWidgetIds;

		if (handler == null) {
			handler = new Handler();
		}
		refreshWidget(service, appWidgetIds);
		loadCover(service);
		updateTask = new RepeatingTask() {
			@Override
			protected void onTick() {
				loadCover(service);
			}

			@Override
			protected boolean shouldContinue() {
				// The task is checked against the playing state, so cover reloads are tied to
				// playback rather than running forever.
				return service.isPlaying();
			}

			@Override
			protected void scheduleNext() {
				handler.postDelayed(this, 250);
			}
		};
		// Drops every tick still pending from earlier calls, so repeated updates do not stack
		// several loops on the same handler.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(updateTask, 250);
	}

	protected int getLayoutId() {
		return R.layout.widget_type1;
	}
}
