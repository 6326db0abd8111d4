/*
 * Screen for the sound effects: a switch turns effects on or off, a row of band sliders sets
 * equalizer levels, two dials set bass boost and virtualizer strength, and a drop-down picks
 * presets, with custom ones saved or deleted. Actions fetch the current effects object from
 * MusicPlayerManager, and when there is none they show an error toast, hide the effect area or do
 * nothing. The presets list, the bandViews list and the selectedPreset index are shared state:
 * refreshPresets fills the two lists, and loadPresetState and the preset actions move the index.
 * The id of the current preset decides which of the save and delete buttons shows.
 */
package music.mp3.player.musicplayer.ui.equalizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import audio.effects.AudioEffectsManager;
import audio.effects.EqualizerPreset;

import app.util.MusicUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;

import app.ui.songlist.BaseMusicServiceActivity;

import theme.ThemeColors;
import theme.ThemeManager;

public class SoundEffectActivity extends BaseMusicServiceActivity implements PresetAdapter.OnPresetClickListener {

    @BindView(R.id.mp_rlPreset)
    RelativeLayout rlPreset;
    @BindView(R.id.mp_tvPresetName)
    TextView tvPresetName;
    @BindView(R.id.mp_tv_max_db)
    TextView tvDbMax;
    @BindView(R.id.mp_tv_middle_db)
    TextView tvDbMiddle;
    @BindView(R.id.mp_tv_min_db)
    TextView tvDbMin;
    @BindView(R.id.mp_ivDelete)
    ImageView ivDelete;
    @BindView(R.id.mp_ivSave)
    ImageView ivSave;
    @BindView(R.id.mp_ll_band_container)
    LinearLayout llBandContainer;
    @BindView(R.id.mp_ll_bass_container)
    ViewGroup llBassContainer;
    @BindView(R.id.mp_ll_virtual_container)
    ViewGroup llVirtualContainer;

    @BindView(R.id.mp_tv_label_bass)
    TextView lbBass;
    @BindView(R.id.mp_tv_label_virtualizer)
    TextView lbVirt;
    @BindView(R.id.mp_tv_label_unsupport_bass)
    TextView lbUnsupportBass;
    @BindView(R.id.mp_tv_label_unsupport_virt)
    TextView lbUnsupportVirt;
    @BindView(R.id.mp_controllerBass)
    AnalogController bassController;
    @BindView(R.id.mp_controllerVirtualizer)
    AnalogController virtualizerController;

    @BindView(R.id.mp_system_equalizer_btn)
    ImageView menuBtn;
    @BindView(R.id.mp_fl_effect_area)
    ViewGroup flEffectArea;
    @BindView(R.id.mp_equalizer_back_btn)
    ImageView backBtn;

    @BindView(R.id.mp_sw_onoff_eq)
    SwitchCompat equalizerSwitch;

    /**
     * Set each time the drop-down opens; onPresetClick dismisses it, so it is expected to exist by
     * the time a preset is clicked.
     */
    private PopupWindow presetPopup;

    /**
     * One EqualizerBandView per band, in band order; applyBandLevels reads it by band position.
     */
    private ArrayList bandViews = new ArrayList();
    /**
     * EqualizerPreset entries from the effects object, with newly saved custom ones appended at
     * the end; the drop-down shows this same list.
     */
    private ArrayList presets = new ArrayList();
    /**
     * Index into presets of the preset shown; it is 0 when the saved preset id is not found.
     */
    private int selectedPreset;

    /**
     * Shows a preset's name, asks the effects object for that preset's band levels and moves the
     * sliders to them, then shows save or delete to match the preset id. The buttons update even
     * when no effects object exists.
     */
    private void showPreset(EqualizerPreset preset) {
        tvPresetName.setText(preset.getName());
        AudioEffectsManager eq = MusicPlayerManager.getAudioEffects();
        if (eq != null) {
            applyBandLevels(eq.selectPresetBands(preset.getId()));
        } else
            showError();
        updateSaveDeleteButtons(preset.getId());
    }

    /**
     * Tints the switch thumb light gray when unchecked and accent when checked, and colours the dB
     * labels and both dials with the theme's accent colour.
     */
    private void applyThemeColors() {
        ThemeColors themeColors = ThemeManager.getCurrentTheme(getActivityContext());
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                Color.parseColor("#dddddd"),
                themeColors.getAccentColor()
        };

        ColorStateList myTintList = new ColorStateList(states, colors);

        Drawable drawable = equalizerSwitch.getThumbDrawable();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, myTintList);

        tvDbMax.setTextColor(themeColors.getAccentColor());
        tvDbMiddle.setTextColor(themeColors.getAccentColor());
        tvDbMin.setTextColor(themeColors.getAccentColor());

        bassController.setActiveColor(themeColors.getAccentColor());
        virtualizerController.setActiveColor(themeColors.getAccentColor());
    }

    /**
     * The band level range is divided by 100 for the labels, formatted with US symbols so the
     * decimal separator is a dot, with at most one decimal. For example, a range of [-1500, 1500]
     * gives 15dB, -15dB and a middle label of 0, which has no unit.
     */
    private void updateDbLabels(AudioEffectsManager eq) {
        short[] range = eq.getBandLevelRange();
        float min = range[0] / 100.0F;
        float max = range[1] / 100.0F;

        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat decform = new DecimalFormat("#.#", dfs);
        tvDbMax.setText(decform.format(max) + "dB");
        tvDbMin.setText(decform.format(min) + "dB");
        tvDbMiddle.setText(decform.format((min + max) / 2));
    }

    /**
     * Reloads the preset list and rebuilds the dB labels and band sliders; loadPresetState relies
     * on the views built here.
     */
    final void refreshPresets(AudioEffectsManager eq) {
        presets.clear();
        presets.addAll(eq.getPresetList());
        updateDbLabels(eq);
        createBandViews(eq);
    }

    /**
     * Removes old band views first so repeated calls do not stack sliders. Each band gets a
     * wrap-width view, and a weight-1 spacer goes only between neighbours, so 5 bands get 4
     * spacers that share the free width evenly.
     */
    private void createBandViews(AudioEffectsManager eq) {
        llBandContainer.removeAllViews();
        bandViews.clear();

        short bands = eq.getNumberOfBands();
        LinearLayout.LayoutParams bandLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams spacingLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        short levelRange[] = eq.getBandLevelRange();
        int freqs[] = eq.getCenterFrequencies();
        ThemeColors themeColors = ThemeManager.getCurrentTheme(getActivityContext());

        for (int i = 0; i < bands; i++) {
            EqualizerBandView bandView = new EqualizerBandView(getActivityContext(), i);
            bandView.setRange(levelRange, new EqualizerSeekBar.Listener() {
                @Override
                public void onTrackingStopped(EqualizerSeekBar seekBar) {
                    AudioEffectsManager eq = MusicPlayerManager.getAudioEffects();
                    if (eq == null)
                        showError();
                    else {
                        EqualizerPreset preset = (EqualizerPreset) presets.get(selectedPreset);
                        int presetId = preset.getId();
                        if (presetId < 0)
                            eq.setBandLevel(presetId, bandView.getBandLevel());
                        else {
                            eq.resetToDefaults();
                            tvPresetName.setText("Custom");
                            updateSaveDeleteButtons(((EqualizerPreset) presets.get(0)).getId());
                            selectedPreset = 0;
                        }
                    }
                }

                @Override
                public void onTrackingStarted(EqualizerSeekBar seekbar) {
                }

                @Override
                public void onProgressChanged(EqualizerSeekBar seekbar, int progress) {
                    short level = (short) progress;
                    if (MusicPlayerManager.getAudioEffects() != null) {
                        level = MusicPlayerManager.getAudioEffects().applyBandLevel(bandView.getBandLevel(), level);
                        bandView.setLevelText(level);
                    }
                }
            });
            // freqs is read by band index, so it needs an entry for every band.
            bandView.setFrequencyText(freqs[i]);
            bandView.setSeekBarColor(themeColors.getAccentColor());
            bandViews.add(bandView);
            llBandContainer.addView(bandView.getRootView(), bandLayoutParams);

            if (i < bands - 1) {
                View v = new View(this.getActivityContext());
                llBandContainer.addView(v, spacingLayoutParams);
            }
        }
    }

    /**
     * When the effects object lacks bass boost or the virtualizer, that dial is greyed out and
     * disabled and its unsupported label is shown; invalidate redraws each dial with its new
     * state.
     */
    final void updateEffectAvailability(AudioEffectsManager eq) {
        if (eq.isBassBoostSupported()) {
            lbBass.setTextColor(ContextCompat.getColor(this, R.color.white));
            lbUnsupportBass.setVisibility(View.GONE);
            bassController.setEnabled(true);
            bassController.invalidate();

        } else {
            lbBass.setTextColor(ContextCompat.getColor(this, R.color.gray));
            lbUnsupportBass.setVisibility(View.VISIBLE);
            bassController.setEnabled(false);
            bassController.invalidate();
        }

        if (eq.isVirtualizerSupported()) {
            lbVirt.setTextColor(ContextCompat.getColor(this, R.color.white));
            lbUnsupportVirt.setVisibility(View.GONE);
            virtualizerController.setEnabled(true);
            virtualizerController.invalidate();
        } else {
            lbVirt.setTextColor(ContextCompat.getColor(this, R.color.gray));
            lbUnsupportVirt.setVisibility(View.VISIBLE);
            virtualizerController.setEnabled(false);
            virtualizerController.invalidate();
        }
    }

    /**
     * Wires every control, then sets the switch and effect area to match the stored enabled flag.
     */
    private void setupListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(SoundEffectActivity.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        // Only the reverb item has an action, and it needs an effects object that
                        // reports reverb as available.
                        if (id == R.id.mp_popup_reverb) {
                            AudioEffectsManager eq = MusicPlayerManager.getAudioEffects();
                            if (eq != null && eq.isReverbAvailable())
                                showReverbPresetDialog();
                            else
                                MusicUtils.showToast(SoundEffectActivity.this, R.string.lb_eq_unsupport2, "eqact1");
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.menu_equ_reverd);
                popup.show();
            }
        });
        rlPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPresetDropDown(rlPreset);
            }
        });
        bassController.setLabel("");
        virtualizerController.setLabel("");
        // controller steps (0..19) are scaled to an effect strength of 0..1000
        bassController.setOnProgressChangedListener(new AnalogController.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                AudioEffectsManager eq = MusicPlayerManager.getAudioEffects();
                if (eq != null) {
                    // For example, step 10 gives 10*1000/19 = 526 in integer division, and step 19
                    // gives 1000.
                    int value = progress * 1000 / 19;
                    eq.setBassBoostStrength((short) value);
                }
            }
        });
        virtualizerController.setOnProgressChangedListener(new AnalogController.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                AudioEffectsManager eq = MusicPlayerManager.getAudioEffects();
                if (eq != null) {
                    int value = progress * 1000 / 19;
                    eq.setVirtualizerStrength((short) value);
                }
            }
        });
        ivSave.setOnClickListener(v -> onSaveClick(v));
        ivDelete.setOnClickListener(v -> onDeleteClick(v));
        // The stored flag decides the initial state; if it is set but no effects object exists, a
        // failure dialog shows and the area stays hidden.
        if (AudioEffectsManager.isEnabled(getActivityContext())) {
            equalizerSwitch.setChecked(true);
            AudioEffectsManager eq = MusicPlayerManager.getAudioEffects();
            if (eq == null) {
                showMessageFromResource(SoundEffectActivity.this, R.string.title_trim_alert_failure, R.string.msg_eq_not_init, false);
                setEffectAreaVisible(false);
            } else {
                setEffectAreaVisible(true);
                refreshPresets(eq);
                loadPresetState(eq);
                updateEffectAvailability(eq);
            }
        } else {
            equalizerSwitch.setChecked(false);
            setEffectAreaVisible(false);
        }
        // The listener is attached only after the initial setChecked calls, so restoring the state
        // neither opens the confirmation dialog nor runs the disable path.
        equalizerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onEqualizerSwitched(buttonView, isChecked));
    }

    /**
     * Handles user toggles. Turning on shows a non-cancelable confirmation whose buttons run
     * EnableConfirmListener or CancelSwitchListener; turning off clears the stored flag, stops
     * playback, hides the area and closes the effects session.
     */
    private void onEqualizerSwitched(CompoundButton buttonView, boolean isChecked) {
        // CancelSwitchListener sets this flag before unchecking the switch, so the change it
        // causes is consumed here once instead of running the disable path.
        if (ignoreSwitchChange) {
            ignoreSwitchChange = false;
            return;
        }
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(false)
                    .setNegativeButton(R.string.lb_cancel, new CancelSwitchListener(SoundEffectActivity.this))
                    .setPositiveButton(R.string.lb_ok, new EnableConfirmListener(SoundEffectActivity.this))
                    .setMessage(R.string.msg_confirm_on_equalizer_app)
                    .show();
        } else {
            AudioEffectsManager.setEnabled(getActivityContext(), false);
            MusicPlayerManager.stopPlayback();
            setEffectAreaVisible(false);
            AudioEffectsManager.closeAudioSession(this, MusicPlayerManager.getAudioSessionId());
        }
    }

    /**
     * Set just before a programmatic uncheck and cleared by the next switch change.
     */
    boolean ignoreSwitchChange = false;


    private void onDeleteClick(View v) {
        showDeleteDialog();
    }

    private void onSaveClick(View v) {
        showSavePresetDialog();
    }

    private void showDeleteDialog() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle(R.string.func_delete)
                .setMessage(R.string.msg_confirm_delete_custom_eq)
                .setPositiveButton(R.string.lb_yes, (d, w) -> onDeleteConfirmed(d, w))
                .setNegativeButton(R.string.lb_no, null);

        Dialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Removes the selected preset from the list and from storage by its id, then keeps the index
     * in range: with 5 presets and index 4 deleted, the index becomes 3. The preset now at that
     * index is shown.
     */
    private void onDeleteConfirmed(DialogInterface d, int w) {
        AudioEffectsManager.clearCustomPresets(this, ((EqualizerPreset) presets.remove(selectedPreset)).getId());
        if (selectedPreset >= presets.size())
            selectedPreset = presets.size() - 1;
        showPreset((EqualizerPreset) presets.get(selectedPreset));
    }

    /**
     * Uses its own OK and cancel views instead of dialog buttons, so a bad name can show an error
     * without closing the dialog.
     */
    private void showSavePresetDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_save_custom_eq_profile, null);

        builder.setView(v);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        EditText edNewProfileName = (EditText) v.findViewById(R.id.mp_ed_new_name);
        TextView tvError = (TextView) v.findViewById(R.id.mp_tv_msg_error);

        v.findViewById(R.id.mp_tv_bt_ok).setOnClickListener(v2 -> onSavePresetConfirmed(edNewProfileName, tvError, dialog, v2));
        v.findViewById(R.id.mp_tv_bt_cancel).setOnClickListener(v3 -> dismissDialog(dialog, v3));
        dialog.show();
        edNewProfileName.requestFocus();
    }

    private static void dismissDialog(Dialog dialog, View v3) {
        dialog.dismiss();
    }

    /**
     * Rejects a blank name and any name equal, ignoring case, to an existing preset's name; the
     * duplicate check uses the untrimmed text. The error text appears in the still-open dialog.
     */
    private void onSavePresetConfirmed(EditText edNewProfileName, TextView tvError, Dialog dialog, View v2) {
        String edName = edNewProfileName.getText().toString();
        if (edName == null || edName.trim().isEmpty()) {
            tvError.setText(R.string.msg_save_eq_err_name_empty);
            return;
        }
        for (EqualizerPreset presetWrapper : (ArrayList<EqualizerPreset>) presets) {
            if (edName.equalsIgnoreCase(presetWrapper.getName())) {
                tvError.setText(R.string.msg_save_eq_err_name_duplicate);
                return;
            }
        }
        AudioEffectsManager eq = MusicPlayerManager.getAudioEffects();
        if (eq == null) {
            showError();
            dialog.dismiss();
            return;
        }
        // New ids count down below the existing ones. If the last preset has an id of 0 or more,
        // the new id is one below the first preset's id; otherwise it is one below the last. For
        // example, with a first id of -1 and non-negative ids after it, saves get -2, then -3.
        int newId = ((EqualizerPreset) presets.get(presets.size() - 1)).getId();
        if (newId >= 0)
            newId = ((EqualizerPreset) presets.get(0)).getId() - 1;
        else
            newId -= 1;
        EqualizerPreset newPreset = new EqualizerPreset(newId, edName);
        // Appended at the end so the next save reads its id from the last entry; the new preset
        // becomes the selection and its id sets the buttons.
        presets.add(newPreset);
        eq.saveCustomPreset(newPreset);
        tvPresetName.setText(edName);
        selectedPreset = presets.size() - 1;
        updateSaveDeleteButtons(newId);
        dialog.dismiss();
    }

    /**
     * Sets each band view to the matching level; bandViews must hold at least as many views as
     * presetLevels has entries.
     */
    private void applyBandLevels(short[] presetLevels) {
        for (int i = 0; i < presetLevels.length; i++) {
            EqualizerBandView bandView = (EqualizerBandView) bandViews.get(i);
            bandView.setBandLevel(presetLevels[i]);
        }
    }

    /**
     * Selects the preset whose id matches the saved one and shows its name; if none matches, index
     * 0 is selected and the name label is left as it was. Band levels and dial positions come from
     * the effects object itself, not from the preset.
     */
    final void loadPresetState(AudioEffectsManager eq) {
        selectedPreset = 0;
        String name;
        int presetId = eq.getSavedPresetIndex();
        for (int i = 0; i < presets.size(); i++) {
            EqualizerPreset preset = (EqualizerPreset) presets.get(i);
            if (preset.getId() == presetId) {
                name = preset.getName();
                tvPresetName.setText(name);
                selectedPreset = i;
                break;
            }
        }
        applyBandLevels(eq.getBandLevels());
        updateBassProgress(eq);
        updateVirtualizerProgress(eq);
        updateSaveDeleteButtons(presetId);
    }

    /**
     * Preselects the radio button for the current reverb preset; values 1 to 6 map to the named
     * buttons, and any other value checks none.
     */
    private void showReverbPresetDialog() {
        AudioEffectsManager eq = MusicPlayerManager.getAudioEffects();
        if (eq == null) {
            showError();
            return;
        }
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        View reverdDialog = getLayoutInflater().inflate(R.layout.dialog_effect_preset_verb, null);
        alertDialog.setView(reverdDialog);
        RadioGroup group = reverdDialog.findViewById(R.id.mp_rgReverts);
        short preset = eq.getReverbPreset();
        int checkedId = R.id.mp_preset_none;
        switch (preset) {
            case 1:
                checkedId = R.id.mp_preset_small_room;
                break;

            case 2:
                checkedId = R.id.mp_preset_medium_room;
                break;

            case 3:
                checkedId = R.id.mp_preset_large_room;
                break;

            case 4:
                checkedId = R.id.mp_preset_medium_hall;
                break;

            case 5:
                checkedId = R.id.mp_preset_large_hall;
                break;

            case 6:
                checkedId = R.id.mp_preset_traditional;
                break;
        }
        group.check(checkedId);

        AlertDialog dialog = alertDialog.create();
        reverdDialog.findViewById(R.id.mp_btn_sort_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        reverdDialog.findViewById(R.id.mp_btn_sort_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the checked button back to the same values, with none or any unknown button
                // giving 0, and applies it to the effects object fetched again at this moment.
                int checkedId = group.getCheckedRadioButtonId();
                short presetValue = 0;
                switch (checkedId) {
                    case R.id.mp_preset_small_room:
                        presetValue = 1;
                        break;

                    case R.id.mp_preset_medium_room:
                        presetValue = 2;
                        break;

                    case R.id.mp_preset_large_room:
                        presetValue = 3;
                        break;

                    case R.id.mp_preset_medium_hall:
                        presetValue = 4;
                        break;

                    case R.id.mp_preset_large_hall:
                        presetValue = 5;
                        break;

                    case R.id.mp_preset_traditional:
                        presetValue = 6;
                        break;
                }
                if (MusicPlayerManager.getAudioEffects() == null)
                    showError();
                else
                    MusicPlayerManager.getAudioEffects().setReverbPreset(presetValue);
                dialog.dismiss();
            }
        });
        // A transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void showError() {
        MusicUtils.showThrottledToast(SoundEffectActivity.this, "An error occurred, please try again later", "eqact2");
    }

    /**
     * Save shows only for preset id -1 and delete only for ids below -1, so other ids hide both.
     * INVISIBLE keeps their space in the layout.
     */
    private void updateSaveDeleteButtons(int presetId) {
        if (presetId == -1)
            ivSave.setVisibility(View.VISIBLE);
        else
            ivSave.setVisibility(View.INVISIBLE);

        if (presetId < -1)
            ivDelete.setVisibility(View.VISIBLE);
        else
            ivDelete.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows or removes the effect area and the reverb menu button together; GONE frees their
     * space.
     */
    final void setEffectAreaVisible(boolean value) {
        if (value) {
            flEffectArea.setVisibility(View.VISIBLE);
            menuBtn.setVisibility(View.VISIBLE);
        } else {
            flEffectArea.setVisibility(View.GONE);
            menuBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new popup each time over the shared presets list and highlights the entry whose id
     * equals the stored preset. The scan runs from the end, so with duplicate ids the last one is
     * highlighted.
     */
    private void showPresetDropDown(View anchor) {
        View menuView = LayoutInflater.from(this).inflate(R.layout.popup_drop_down_list_common, null, false);

        presetPopup = new PopupWindow(menuView, getResources().getDimensionPixelSize(R.dimen.equal_preset_combo_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        presetPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        presetPopup.setAnimationStyle(R.style.dialog_animation_fade);

        PresetAdapter adapter = new PresetAdapter(this, presets, this);
        int presetId = AudioEffectsManager.getSavedPreset(this);

        for (int i = presets.size() - 1; i >= 0; i--) {
            EqualizerPreset preset = (EqualizerPreset) presets.get(i);
            if (preset.getId() == presetId) {
                adapter.setSelectedPosition(i);
                break;
            }
        }

        RecyclerView rvMenu = menuView.findViewById(R.id.rv_menu_items);
        rvMenu.setAdapter(adapter);
        presetPopup.showAsDropDown(anchor);
    }

    public void updateBassProgress(AudioEffectsManager eq) {
        // Inverse of the 0..1000 scaling, rounded up. For example, (526*19+999)/1000 gives 10.
        // A result of 0 is shown as step 0.
        int progress = (eq.getBassBoostStrength() * 19 + 999) / 1000;
        bassController.setProgress(progress);
    }

    private void updateVirtualizerProgress(AudioEffectsManager eq) {
        // Uses the same rounded-up inverse as the bass dial; for example, 1000 gives
        // (19000+999)/1000 = 19.
        int progress = (eq.getVirtualizerStrength() * 19 + 999) / 1000;
        virtualizerController.setProgress(progress);
    }

    /**
     * Any exception while loading the string or showing the dialog is dropped, so in that case no
     * message appears.
     */
    protected void showMessageFromResource(Context context, int titleId, int messageId, boolean finishOnDismiss){
        String message;
        try{
            message = getString(messageId);
            showMessage(context, titleId, message, finishOnDismiss);
        }catch (Exception e){
        }
    }

    /**
     * Outside taps cannot cancel this dialog; with finishOnDismiss set, closing it also finishes
     * this activity.
     */
    protected void showMessage(Context context, int titleId, String message, boolean finishOnDismiss ){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(R.string.lb_trim_close, null);

        Dialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog){
                if( finishOnDismiss )
                    finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onPresetClick(EqualizerPreset preset, int pos) {
        presetPopup.dismiss();
        showPreset(preset);
        selectedPreset = pos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_effect);
        ButterKnife.bind(this);
        applyBackground(findViewById(R.id.mp_equalizer_main_background));
        applyThemeColors();
        setupListeners();
    }
}
