/*
 * Dialog fragment that shows a Bitmap passed in through setScreenshot and offers share and cancel
 * buttons. setScreenshot must be called before onCreateDialog, which reads the field once while
 * building the view. Sharing dismisses the dialog first, then passes the activity and the bitmap
 * to MusicUtils.shareScreenshot.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.MusicUtils;

import music.mp3.player.musicplayer.R;

public class ScreenShotDialog extends DialogFragment {

    private Bitmap screenshot;

    public void setScreenshot(Bitmap screenshot) {
        this.screenshot = screenshot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_screen_shot, null);
        builder.setView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.screen_shot);
        // With no bitmap, the image stays empty and the share button gets no listener, so only
        // cancel responds.
        if (screenshot != null) {
            imageView.setImageBitmap(screenshot);
            view.findViewById(R.id.action_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    MusicUtils.shareScreenshot(getActivity(), screenshot);
                }
            });
        }

        view.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return builder.create();
    }
}
