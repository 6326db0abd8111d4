/*
 * A RecyclerView adapter that lists trashed songs, each row with a checkbox, and tracks which
 * songs are selected. Selection state lives in selectedSongs and selectedCount. Checkbox
 * listeners, selectAll and clearSelection change that state, and each change reports the new count
 * to the ContentView through onTrackSelected. Every row is filled from songs by position in
 * ViewHolder.bindPosition, which reads selectedSongs to decide whether the checkbox is ticked.
 */
package music.mp3.player.musicplayer.ui.trash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.MusicUtils;

import app.media.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;

import app.settings.AppSettings;

import app.ui.songlist.ContentView;

import app.ui.songlist.BaseViewHolder;

public class TrashSongAdapter extends RecyclerView.Adapter<BaseViewHolder> {
  private Context context;
  /**
   * This is a raw List, and each element is cast to Song when its row is bound.
   */
  private List songs;
  private  ContentView selectionListener;
  /**
   * Membership in this list decides each row's checkbox state on rebind. selectedCount is kept
   * separately and moves in step with it through the checkbox listener, selectAll and
   * clearSelection.
   */
  private List<Song> selectedSongs = new ArrayList<>();
  private int selectedCount = 0;


  public TrashSongAdapter(Context context, List songs, ContentView selectionListener) {
    this.context = context;
    this.songs = songs;
    this.selectionListener = selectionListener;
  }

  @Override
  public int getItemCount() {
    return songs.size();
  }
  /**
   * clearSelection does not redraw the rows, so their checkboxes stay ticked until rebound; this
   * method adds the full refresh.
   */
  public void resetSelection() {
    clearSelection();
    notifyDataSetChanged();
  }
  public void clearSelection() {
    selectedSongs.clear();
    selectedCount = 0;
    if (selectionListener != null) {
      selectionListener.onTrackSelected(0);
    }
  }

  /**
   * This returns the adapter's own list, so any change a caller makes also changes the selection.
   */
  public List<Song> getSelectedSongs() {
    return selectedSongs;
  }

  public void bindHolder(BaseViewHolder holder, int position) {
    holder.bindPosition(position);
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    bindHolder(holder, position);
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The layout is inflated against parent for its layout params but not attached, because
    // RecyclerView attaches the row itself.
    return new ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.view_item_song_trash, parent, false));
  }

  public class ViewHolder extends BaseViewHolder {
    @BindView(R.id.mp_iv_item_song_avatar)
    ImageView ivItemSongAvatar;
    @BindView(R.id.mp_tv_item_song_title)
    TextView tvItemSongTitle;
    @BindView(R.id.mp_tv_item_song_artist)
    TextView tvItemSongArtist;
    @BindView(R.id.mp_tv_time_go_trash)
    TextView tv_time_go_trash;
    @BindView(R.id.v_div_line)
    View vDivLine;
    @BindView(R.id.cb_select)
    CheckBox checkbox;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    private void toggleCheckbox(View v) {
      checkbox.setChecked(!checkbox.isChecked());
    }

    @Override
    protected void bindContent() {
      // Blanks the title and artist text; bindPosition fills them from the song.
      tvItemSongTitle.setText("");
      tvItemSongArtist.setText("");
    }

    @Override
    public void bindPosition(int position) {
      super.bindPosition(position);
      Song song = (Song) songs.get(position);
      if (AppSettings.divLineHidden) {
        vDivLine.setVisibility(View.GONE);
      } else {
        vDivLine.setVisibility(View.VISIBLE);
      }
      tvItemSongTitle.setText(song.getTitle());

      // Builds the second line as duration text, two spaces, the album name, a comma and space,
      // then the artist name.
      StringBuffer sbArtist = new StringBuffer();
      sbArtist.append(MusicUtils.formatTime(song.getDuration())).append("  ");
      sbArtist.append(song.getAlbumName()).append(", ").append(song.getArtistName());

      tvItemSongArtist.setText(sbArtist.toString());
      String formattedDate = StorageUtils.formatTimestamp(context,song.getTimeGoTrash(), StorageUtils.getDateTimePattern(context));
      tv_time_go_trash.setText(formattedDate);
      // The old listener is removed before setChecked. Otherwise, on a recycled holder, restoring
      // the state would fire the previous row's listener and add or remove the wrong song and
      // change the count.
      checkbox.setOnCheckedChangeListener(null);
      // contains compares songs with Song.equals, so the same song reloaded as a new object
      // matches only if equals is defined for it.
      checkbox.setChecked(selectedSongs.contains(song));
      checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Each tick adds the song and increments the count, each untick removes it and
          // decrements, and the new count goes to the listener either way.
          if (isChecked) {
            selectedSongs.add(song);
            selectedCount++;
            if (selectionListener != null) {
              selectionListener.onTrackSelected(selectedCount);
            }
          } else {
            selectedSongs.remove(song);
            selectedCount--;
            if (selectionListener != null) {
              selectionListener.onTrackSelected(selectedCount);
            }
          }
        }
      });

      // Tapping the row flips the checkbox, which fires the listener above, so a row tap and a box
      // tap update the selection the same way.
      itemView.setOnClickListener(view -> toggleCheckbox(view));
    }
  }

  /**
   * Replaces the selection with every song, so the count equals songs.size(); for example, 7 songs
   * report 7. If songs is null, the selection stays empty and 0 is reported.
   */
  public void selectAll() {
    selectedSongs.clear();
    selectedCount = 0;

    if (songs != null) {
      selectedSongs.addAll(songs);
      selectedCount = songs.size();
    }

    if (selectionListener != null) {
      selectionListener.onTrackSelected(selectedCount);
    }

    // A full refresh rebinds every row so its checkbox shows the new state.
    notifyDataSetChanged();
  }

}
