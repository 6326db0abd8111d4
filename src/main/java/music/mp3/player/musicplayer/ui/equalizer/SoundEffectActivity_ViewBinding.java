/*
 * Butter Knife view binding for the sound effect screen. The constructor finds each required view
 * by id in the source view and stores it in a package-visible field of the activity, after the
 * base binding has filled the base class fields. unbind nulls all of these fields and then lets
 * the base binding clear its own. Call unbind at most once after construction, because a second
 * call throws.
 */
package music.mp3.player.musicplayer.ui.equalizer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class SoundEffectActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private SoundEffectActivity target;

    public SoundEffectActivity_ViewBinding(SoundEffectActivity target, View source) {
        // The base binding runs first so BaseActivity's fields are set before this screen's
        // fields.
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has a different type;
        // the quoted field name only feeds that error message.
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.mp_equalizer_back_btn, "field 'backBtn'", ImageView.class);
        target.menuBtn = Utils.findRequiredViewAsType(source, R.id.mp_system_equalizer_btn, "field 'menuBtn'", ImageView.class);
        target.equalizerSwitch = Utils.findRequiredViewAsType(source, R.id.mp_sw_onoff_eq, "field 'equalizerSwitch'", SwitchCompat.class);
        target.rlPreset = Utils.findRequiredViewAsType(source, R.id.mp_rlPreset, "field 'rlPreset'", RelativeLayout.class);
        target.tvPresetName = Utils.findRequiredViewAsType(source, R.id.mp_tvPresetName, "field 'tvPresetName'", TextView.class);
        // Both knob controllers must be AnalogController views in the layout, or binding fails at
        // this point.
        target.bassController = Utils.findRequiredViewAsType(source, R.id.mp_controllerBass, "field 'bassController'", AnalogController.class);
        target.virtualizerController = Utils.findRequiredViewAsType(source, R.id.mp_controllerVirtualizer, "field 'virtualizerController'", AnalogController.class);
        target.lbBass = Utils.findRequiredViewAsType(source, R.id.mp_tv_label_bass, "field 'lbBass'", TextView.class);
        target.lbVirt = Utils.findRequiredViewAsType(source, R.id.mp_tv_label_virtualizer, "field 'lbVirt'", TextView.class);
        // The "unsupport" labels are bound separately from the normal bass and virtualizer labels,
        // so the activity can toggle each one.
        target.lbUnsupportBass = Utils.findRequiredViewAsType(source, R.id.mp_tv_label_unsupport_bass, "field 'lbUnsupportBass'", TextView.class);
        target.lbUnsupportVirt = Utils.findRequiredViewAsType(source, R.id.mp_tv_label_unsupport_virt, "field 'lbUnsupportVirt'", TextView.class);
        target.tvDbMax = Utils.findRequiredViewAsType(source, R.id.mp_tv_max_db, "field 'tvDbMax'", TextView.class);
        target.tvDbMiddle = Utils.findRequiredViewAsType(source, R.id.mp_tv_middle_db, "field 'tvDbMiddle'", TextView.class);
        target.tvDbMin = Utils.findRequiredViewAsType(source, R.id.mp_tv_min_db, "field 'tvDbMin'", TextView.class);
        // The container that receives the band rows is bound as a LinearLayout.
        target.llBandContainer = Utils.findRequiredViewAsType(source, R.id.mp_ll_band_container, "field 'llBandContainer'", LinearLayout.class);
        target.ivDelete = Utils.findRequiredViewAsType(source, R.id.mp_ivDelete, "field 'ivDelete'", ImageView.class);
        target.ivSave = Utils.findRequiredViewAsType(source, R.id.mp_ivSave, "field 'ivSave'", ImageView.class);
        // These three containers are typed only as ViewGroup, so the layout may use any container
        // class for them.
        target.flEffectArea = Utils.findRequiredViewAsType(source, R.id.mp_fl_effect_area, "field 'flEffectArea'", ViewGroup.class);
        target.llBassContainer = Utils.findRequiredViewAsType(source, R.id.mp_ll_bass_container, "field 'llBassContainer'", ViewGroup.class);
        target.llVirtualContainer = Utils.findRequiredViewAsType(source, R.id.mp_ll_virtual_container, "field 'llVirtualContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        SoundEffectActivity target = this.target;
        // Guards against a second unbind, which would otherwise null already cleared fields and
        // call super again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped first, so any later unbind hits the guard above.
        this.target = null;

        target.backBtn = null;
        target.menuBtn = null;
        target.equalizerSwitch = null;
        target.rlPreset = null;
        target.tvPresetName = null;
        target.bassController = null;
        target.virtualizerController = null;
        target.lbBass = null;
        target.lbVirt = null;
        target.lbUnsupportBass = null;
        target.lbUnsupportVirt = null;
        target.tvDbMax = null;
        target.tvDbMiddle = null;
        target.tvDbMin = null;
        target.llBandContainer = null;
        target.ivDelete = null;
        target.ivSave = null;
        target.flEffectArea = null;
        target.llBassContainer = null;
        target.llVirtualContainer = null;

        // The base binding is released last, after this class's own fields.
        super.unbind();
    }
}
