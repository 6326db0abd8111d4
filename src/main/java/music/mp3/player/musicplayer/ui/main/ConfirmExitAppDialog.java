/*
 * Builds the exit confirmation as an AlertDialog around a custom layout. onCreateDialog reads the
 * loadingAds argument, places the shared AdHolder.nativeAd into the ad slot through AdHelper when
 * that is allowed, and wires the two buttons. Cancel only closes the dialog; confirm closes it and
 * finishes the host activity.
 */
package music.mp3.player.musicplayer.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.AdHelper;
import app.util.AdHolder;

import music.mp3.player.musicplayer.R;

/**
 * Asks whether to leave the app. The home screen's native ad is shown in the dialog when one is
 * loaded and ads may be shown.
 */
public class ConfirmExitAppDialog extends DialogFragment {

    private static final String ARG_LOADING_ADS = "LOADING_ADS";

    public static ConfirmExitAppDialog newInstance(boolean loadingAds) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_LOADING_ADS, loadingAds);
        ConfirmExitAppDialog dialog = new ConfirmExitAppDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_exit_app, null);
        ViewGroup adContainer = view.findViewById(R.id.vg_exit_ads_container);
        // Missing arguments count as not loading, so the ad path is still tried.
        boolean loadingAds = getArguments() != null && getArguments().getBoolean(ARG_LOADING_ADS, false);
        // While the ad is still loading the slot stays empty; a loaded ad is shown right away.
        if (!loadingAds && AdHolder.nativeAd != null
                && AdHelper.createNativeAdView(getActivity(), AdHolder.nativeAd, R.layout.view_ads_in_song_list, adContainer) != null) {
            // Reached only when an ad exists and createNativeAdView returned a view; a null result
            // keeps the slot hidden.
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_exit_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_exit_confirm).setOnClickListener(v -> {
            dismiss();
            // The activity may already be detached when the tap lands, so finish is called only
            // while one is attached.
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
