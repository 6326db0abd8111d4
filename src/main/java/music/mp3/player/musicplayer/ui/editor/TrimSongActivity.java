/*
 * Lets the user pick a part of an audio file with two seek bars and writes that part to a new file
 * beside it. onCreate checks the path from the intent and reads the duration; initViews sets both
 * bars to whole 100 ms steps and keeps the end at least one second after the start. A click on
 * save checks the typed name and picks a free output file, then starts TrimTask. Off the main
 * thread, TrimTask hands the job to the MP3, WAV or MPEG-4 cutter by input extension and reports
 * to onTrimDone. The saving flag blocks a second cut until the first has reported.
 */
package music.mp3.player.musicplayer.ui.editor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.MusicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

/**
 * Cuts a part of an audio file into a new file next to it. Started with ACTION_EDIT and the
 * song's path as data; RESULT_OK means a new file was written (and handed to the media scanner).
 * Positions are chosen in steps of 100 ms.
 */
public class TrimSongActivity extends BaseActivity {

    /**
     * Unit of both seek bars: a progress of p stands for p * 100 ms, so a 12000 ms song gives bars
     * running from 0 to 120.
     */
    private static final int STEP_MS = 100;
    /**
     * The shortest part that can be saved, 1 second.
     */
    private static final int MIN_LENGTH_STEPS = 1000 / STEP_MS;

    /**
     * Views are looked up in initViews, which runs only once onCreate has accepted the file;
     * before that they are null.
     */
    private View container;
    private Toolbar toolbar;
    private TextView tvFileName;
    private TextView tvStart;
    private TextView tvEnd;
    private TextView tvLength;
    private SeekBar sbStart;
    private SeekBar sbEnd;
    private EditText etOutputName;
    private View btnSave;

    /**
     * Null when the intent carries no data or a Uri whose scheme is neither missing nor "file".
     */
    private String inputPath;
    /**
     * Length in milliseconds as reported by the metadata retriever, or 0 when it could not be
     * read.
     */
    private long durationMs;
    /**
     * True from the click that starts a TrimTask until onTrimDone runs; onSaveClick ignores clicks
     * meanwhile.
     */
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputPath = readInputPath();
        // The path may still be null here; this check runs before any File is built from it.
        if (!EditorUtils.isTrimSupported(inputPath)) {
            MusicUtils.showToast(this, R.string.msg_not_support_trim_audio_file, "not_supedit");
            finish();
            return;
        }
        durationMs = readDuration(inputPath);
        // Integer division turns this into a one-second floor: 999 ms gives 9 steps and is
        // refused, 1000 ms gives 10 and is accepted. An unreadable duration of 0 is refused as
        // well.
        if (durationMs / STEP_MS < MIN_LENGTH_STEPS) {
            MusicUtils.showToast(this, R.string.msg_trim_song_too_short, "trim_short");
            finish();
            return;
        }
        setContentView(R.layout.activity_trim_song);
        initViews();
    }

    /**
     * The intent data is a plain path parsed as a Uri, so without a scheme the original text is
     * the path; a file:// Uri gives its path. Returns null when there is no usable path.
     */
    private String readInputPath() {
        Uri data = getIntent() != null ? getIntent().getData() : null;
        if (data == null) {
            return null;
        }
        // A bare path such as /storage/Music/a.mp3 parsed as a Uri has no scheme, so its text is
        // the path unchanged.
        if (data.getScheme() == null) {
            return data.toString();
        }
        if ("file".equals(data.getScheme())) {
            return data.getPath();
        }
        return null;
    }

    /**
     * Returns 0 when the duration key is missing, the text is not a number, or the source cannot
     * be opened, because any exception ends in the catch.
     */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value != null ? Long.parseLong(value) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            // release has its own try so a failure while freeing the retriever cannot replace the
            // value already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void initViews() {
        container = findViewById(R.id.root_root_container);
        toolbar = findViewById(R.id.toolbar_second);
        tvFileName = findViewById(R.id.mp_tv_trim_file_name);
        tvStart = findViewById(R.id.mp_tv_trim_start);
        tvEnd = findViewById(R.id.mp_tv_trim_end);
        tvLength = findViewById(R.id.mp_tv_trim_length);
        sbStart = findViewById(R.id.mp_sb_trim_start);
        sbEnd = findViewById(R.id.mp_sb_trim_end);
        etOutputName = findViewById(R.id.mp_et_trim_output_name);
        btnSave = findViewById(R.id.mp_btn_trim_save);

        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present at this
        // point.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_trim_song);
        applyBackground(container);

        File input = new File(inputPath);
        tvFileName.setText(input.getName());
        // The default name keeps the song's name without its extension, e.g. "morning.mp3" gives
        // "morning_cut".
        etOutputName.setText(baseName(input.getName()) + "_cut");

        // Any part of the last step is dropped: 12050 ms gives 120 steps, so the end bar stops at
        // 12000 ms.
        int max = (int) (durationMs / STEP_MS);
        sbStart.setMax(max);
        sbEnd.setMax(max);
        // Both bars get their values before the listeners are attached, so the clamping below does
        // not act on these first settings.
        sbStart.setProgress(0);
        sbEnd.setProgress(max);
        sbStart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start may not come closer than the minimum length to the end.
                int limit = sbEnd.getProgress() - MIN_LENGTH_STEPS;
                // Setting the clamped value calls this listener again with a value that passes,
                // and that second call updates the labels. Example: with the end at 120 and the
                // start dragged to 115, the limit is 110 and the start is put back to 110.
                if (progress > limit) {
                    seekBar.setProgress(Math.max(0, limit));
                    return;
                }
                updateLabels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbEnd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirror rule for the end: it stays at least MIN_LENGTH_STEPS above the start.
                // Example: start 50, end dragged to 55, end set to 60. The value is capped at the
                // bar's maximum.
                int limit = sbStart.getProgress() + MIN_LENGTH_STEPS;
                if (progress < limit) {
                    seekBar.setProgress(Math.min(seekBar.getMax(), limit));
                    return;
                }
                updateLabels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        btnSave.setOnClickListener(v -> onSaveClick());
        updateLabels();
    }

    private void updateLabels() {
        // Progress is widened to long before multiplying, so the millisecond value cannot overflow
        // an int.
        long startMs = (long) sbStart.getProgress() * STEP_MS;
        long endMs = (long) sbEnd.getProgress() * STEP_MS;
        tvStart.setText(getString(R.string.lb_trim_start) + " " + formatPosition(startMs));
        tvEnd.setText(getString(R.string.lb_trim_end) + " " + formatPosition(endMs));
        tvLength.setText(getString(R.string.lb_trim_length) + " " + formatPosition(endMs - startMs));
    }

    /**
     * Minutes and seconds with tenths, e.g. 65300 ms gives "01:05.3".
     */
    private static String formatPosition(long ms) {
        // The tenths digit is the hundreds of the millisecond remainder, e.g. 65300 % 1000 = 300
        // and 300 / 100 = 3.
        return MusicUtils.formatTime(ms) + "." + (ms % 1000) / 100;
    }

    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole (".song" stays ".song");
        // "a.b.mp3" gives "a.b" and a name without a dot is returned unchanged.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private void onSaveClick() {
        if (saving) {
            return;
        }
        // Characters that file systems refuse are dropped from the typed name.
        String name = etOutputName.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "").trim();
        // A name made only of refused characters or spaces ends up empty here and is rejected.
        if (name.isEmpty()) {
            MusicUtils.showToast(this, R.string.msg_trim_require_file_name, "trim_no_name");
            return;
        }
        String ext = EditorUtils.getExtension(inputPath);
        // The MPEG-4 family is re-muxed into an .m4a file.
        String outExt = ("mp3".equals(ext) || "wav".equals(ext)) ? ext : "m4a";
        // getParentFile can be null for a bare file name; createOutputFile then uses the Music
        // folder.
        File outFile = createOutputFile(new File(inputPath).getParentFile(), name, outExt);
        if (outFile == null) {
            MusicUtils.showToast(this, R.string.msg_trim_failed, "trim_fail");
            return;
        }
        // The flag and the disabled button are set before the task starts; onTrimDone clears the
        // flag and enables the button again only after a failure, since success closes the screen.
        saving = true;
        btnSave.setEnabled(false);
        // Positions are read into milliseconds now, so moving the bars while the task runs has no
        // effect on the cut. The full duration is passed for the MP3 cutter's proportion.
        new TrimTask(inputPath, outFile, ext,
                (long) sbStart.getProgress() * STEP_MS,
                (long) sbEnd.getProgress() * STEP_MS,
                durationMs).execute();
    }

    /**
     * Picks "name.ext" in the song's folder, or in the public Music folder when the song's folder
     * is not writable. An existing file is never overwritten: "name (1).ext", "name (2).ext" and
     * so on are tried instead.
     */
    private static File createOutputFile(File folder, String name, String ext) {
        if (folder == null || !folder.canWrite()) {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if (!folder.exists() && !folder.mkdirs()) {
                return null;
            }
        }
        // Only a free name is chosen here; the file itself is created later by the cutter that
        // writes it.
        File file = new File(folder, name + "." + ext);
        int i = 1;
        while (file.exists()) {
            file = new File(folder, name + " (" + i + ")." + ext);
            i++;
        }
        return file;
    }

    /**
     * Runs on the main thread from onPostExecute, also when the activity is already finishing or
     * destroyed.
     */
    private void onTrimDone(File outFile, boolean success) {
        saving = false;
        if (success) {
            // The media scanner adds the new file to the system library, also when the screen was
            // left or rotated while the cut ran.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outFile.getAbsolutePath()}, null, null);
            MusicUtils.showThrottledToast(this, getString(R.string.msg_trim_saved, outFile.getAbsolutePath()), "trim_ok");
        }
        // After the screen is gone there is no result to set and no view to touch, so only the
        // scan and toast above take place.
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (success) {
            // RESULT_OK tells the caller that a new file exists.
            setResult(RESULT_OK);
            finish();
        } else {
            btnSave.setEnabled(true);
            MusicUtils.showToast(this, R.string.msg_trim_failed, "trim_fail");
        }
    }

    /**
     * Writes the part [startMs, endMs] of the input into outFile off the main thread. A failed
     * cut deletes the partly written file.
     */
    private class TrimTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copies of the values taken at the click, so the task does not read the activity's views
         * or fields while it runs.
         */
        private final String input;
        private final File outFile;
        private final String ext;
        private final long startMs;
        private final long endMs;
        private final long totalMs;

        TrimTask(String input, File outFile, String ext, long startMs, long endMs, long totalMs) {
            this.input = input;
            this.outFile = outFile;
            this.ext = ext;
            this.startMs = startMs;
            this.endMs = endMs;
            this.totalMs = totalMs;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if ("mp3".equals(ext)) {
                    cutMp3(new File(input), outFile, startMs, endMs, totalMs);
                } else if ("wav".equals(ext)) {
                    cutWav(new File(input), outFile, startMs, endMs);
                } else {
                    cutMp4(input, outFile, startMs, endMs);
                }
                // A cut that wrote no bytes counts as failed, even without an exception.
                return outFile.length() > 0;
            } catch (Exception e) {
                e.printStackTrace();
                // The partial file is removed on any exception, so a failed cut leaves no broken
                // output behind.
                outFile.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onTrimDone(outFile, success);
        }
    }

    /**
     * MP3 is a chain of self-contained frames, so the audio bytes between the ID3v2 tag and the
     * ID3v1 tag are cut in proportion to the times; a player resyncs on the next frame header.
     * The tags are left out, so the new file is named by its file name.
     */
    static void cutMp3(File in, File out, long startMs, long endMs, long totalMs) throws IOException {
        RandomAccessFile src = new RandomAccessFile(in, "r");
        try {
            long length = src.length();
            // Audio data starts right after a leading ID3v2 tag, or at byte 0 when there is none.
            long audioStart = readId3v2Size(src);
            long audioEnd = length;
            // An ID3v1 tag takes the last 128 bytes and starts with "TAG"; it is only looked for
            // when that many bytes follow the ID3v2 tag.
            if (length - audioStart >= 128) {
                byte[] tag = new byte[3];
                src.seek(length - 128);
                src.readFully(tag);
                if (tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G') {
                    audioEnd = length - 128;
                }
            }
            long audioLength = audioEnd - audioStart;
            // Byte positions are scaled from times, multiplying before dividing. Example:
            // 1,000,000 audio bytes from offset 1000, 12000 ms in total, start 1000 ms gives from
            // = 1000 + 1,000,000 * 1000 / 12000 = 84333. totalMs is at least 1000 because onCreate
            // refuses shorter songs.
            long from = audioStart + audioLength * startMs / totalMs;
            // An end past the known duration is clamped to it, so "to" never goes beyond audioEnd.
            long to = audioStart + audioLength * Math.min(endMs, totalMs) / totalMs;
            OutputStream dst = new FileOutputStream(out);
            try {
                copyRange(src, dst, from, to);
            } finally {
                dst.close();
            }
        } finally {
            src.close();
        }
    }

    /**
     * Size of a leading ID3v2 tag (header, body and optional footer), or 0 without one.
     */
    private static long readId3v2Size(RandomAccessFile src) throws IOException {
        if (src.length() < 10) {
            return 0;
        }
        byte[] header = new byte[10];
        src.seek(0);
        src.readFully(header);
        if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            return 0;
        }
        // The tag size is stored as four 7-bit bytes.
        long size = ((header[6] & 0x7f) << 21) | ((header[7] & 0x7f) << 14)
                | ((header[8] & 0x7f) << 7) | (header[9] & 0x7f);
        // Bit 0x10 of the flags byte marks a 10-byte footer after the tag body.
        boolean footer = (header[5] & 0x10) != 0;
        // Example: size bytes 0, 0, 2, 1 give 2 * 128 + 1 = 257, so the audio starts at 267, or at
        // 277 with a footer.
        return 10 + size + (footer ? 10 : 0);
    }

    /**
     * Copies the "fmt " chunk and the selected block-aligned part of the "data" chunk into a new
     * RIFF file.
     */
    static void cutWav(File in, File out, long startMs, long endMs) throws IOException {
        RandomAccessFile src = new RandomAccessFile(in, "r");
        try {
            byte[] riff = new byte[12];
            // readFully throws EOFException on a file shorter than 12 bytes, which ends the cut as
            // a failure.
            src.readFully(riff);
            if (riff[0] != 'R' || riff[1] != 'I' || riff[2] != 'F' || riff[3] != 'F'
                    || riff[8] != 'W' || riff[9] != 'A' || riff[10] != 'V' || riff[11] != 'E') {
                throw new IOException("not a wave file");
            }
            byte[] fmt = null;
            long dataOffset = -1;
            long dataSize = 0;
            byte[] chunkHeader = new byte[8];
            // Walks the chunk list until "data" is found; any chunk other than "fmt " and "data"
            // is skipped and not copied.
            while (src.getFilePointer() + 8 <= src.length()) {
                src.readFully(chunkHeader);
                // Chunk sizes are unsigned 32-bit, so the int is masked to a long.
                long size = readIntLE(chunkHeader, 4) & 0xffffffffL;
                String id = new String(chunkHeader, 0, 4, "US-ASCII");
                if ("fmt ".equals(id)) {
                    fmt = new byte[(int) size];
                    src.readFully(fmt);
                } else if ("data".equals(id)) {
                    dataOffset = src.getFilePointer();
                    // The data size is cut down to the bytes actually present after the header,
                    // for a size field larger than the file.
                    dataSize = Math.min(size, src.length() - dataOffset);
                    break;
                } else {
                    src.seek(src.getFilePointer() + size);
                }
                // Chunks are padded to an even size.
                if ((size & 1) != 0) {
                    src.seek(src.getFilePointer() + 1);
                }
            }
            // At least 16 bytes of "fmt " are needed to read the byte rate at offset 8 and the
            // block size at offset 12.
            if (fmt == null || fmt.length < 16 || dataOffset < 0) {
                throw new IOException("wave file without fmt or data chunk");
            }
            long byteRate = readIntLE(fmt, 8) & 0xffffffffL;
            // A block size of 0 is raised to 1 so the divisions below cannot divide by zero.
            int blockAlign = Math.max(1, (fmt[12] & 0xff) | ((fmt[13] & 0xff) << 8));
            // Positions are rounded down to whole sample frames. Example: byte rate 176400, block
            // 4, start 1234 ms gives 176400 * 1234 / 1000 = 217677, then 217677 / 4 * 4 = 217676.
            // Both ends are clamped to the data size.
            long from = Math.min(dataSize, byteRate * startMs / 1000 / blockAlign * blockAlign);
            long to = Math.min(dataSize, byteRate * endMs / 1000 / blockAlign * blockAlign);
            long newDataSize = to - from;
            // An odd fmt size needs one pad byte after the chunk to keep the next chunk
            // even-aligned.
            int fmtPad = fmt.length & 1;

            OutputStream dst = new FileOutputStream(out);
            try {
                // Header bytes: 12 for RIFF and WAVE, 8 for the fmt header, the fmt body and pad,
                // and 8 for the data header.
                ByteBuffer header = ByteBuffer.allocate(12 + 8 + fmt.length + fmtPad + 8)
                        .order(java.nio.ByteOrder.LITTLE_ENDIAN);
                header.put(new byte[]{'R', 'I', 'F', 'F'});
                // The RIFF size counts everything after its own 8 bytes; with a 16-byte fmt this
                // is 36 + the data size.
                header.putInt((int) (4 + 8 + fmt.length + fmtPad + 8 + newDataSize));
                header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
                header.putInt(fmt.length);
                header.put(fmt);
                if (fmtPad != 0) {
                    header.put((byte) 0);
                }
                header.put(new byte[]{'d', 'a', 't', 'a'});
                header.putInt((int) newDataSize);
                dst.write(header.array());
                copyRange(src, dst, dataOffset + from, dataOffset + to);
            } finally {
                dst.close();
            }
        } finally {
            src.close();
        }
    }

    /**
     * Reads four bytes little-endian as a signed int; callers mask with 0xffffffffL when they need
     * the unsigned value.
     */
    private static int readIntLE(byte[] b, int offset) {
        return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8)
                | ((b[offset + 2] & 0xff) << 16) | ((b[offset + 3] & 0xff) << 24);
    }

    /**
     * Copies the first audio track's samples between the two times into a new MPEG-4 file; the
     * first copied sample becomes time 0.
     */
    static void cutMp4(String in, File out, long startMs, long endMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(in);
            int track = -1;
            MediaFormat format = null;
            // Only the first track whose MIME type starts with "audio/" is copied; other tracks
            // are left out.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) {
                throw new IOException("no audio track");
            }
            extractor.selectTrack(track);
            // The muxer, and with it the output file, is only created once an audio track has been
            // found.
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The track must be added before start(); its format is the input's, so samples are
            // copied without decoding.
            int outTrack = muxer.addTrack(format);
            muxer.start();

            // The buffer takes the largest sample size the format declares, or 256 KiB when it
            // declares none.
            int bufferSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long startUs = startMs * 1000;
            long endUs = endMs * 1000;
            long firstUs = -1;
            // Seeking to the previous sync sample means the first copied sample can lie slightly
            // before startMs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                // A negative size means the extractor has no more samples.
                if (size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                // The first sample past the end time stops the copy; samples at exactly endUs are
                // still written.
                if (timeUs > endUs) {
                    break;
                }
                // Times are shifted by the first copied sample. Example: first sample at 980000 µs
                // is written at 0 and the next, at 1003000 µs, at 23000.
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = timeUs - firstUs;
                // The extractor's sync flag is passed on as the codec's sync-frame flag so the
                // muxer marks the same key samples.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            // stop() finishes the MPEG-4 file; release in finally frees the muxer and extractor on
            // every path, and a failing muxer release is ignored.
            muxer.stop();
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            extractor.release();
        }
    }

    /**
     * Copies bytes [from, to) in 64 KiB pieces and stops early at end of file; with to <= from
     * nothing is written.
     */
    private static void copyRange(RandomAccessFile src, OutputStream dst, long from, long to) throws IOException {
        byte[] buf = new byte[64 * 1024];
        src.seek(from);
        long remaining = to - from;
        while (remaining > 0) {
            int read = src.read(buf, 0, (int) Math.min(buf.length, remaining));
            if (read < 0) {
                break;
            }
            dst.write(buf, 0, read);
            remaining -= read;
        }
    }
}
