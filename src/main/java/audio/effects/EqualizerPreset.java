package audio.effects;

/**
 * Id -1 is "Custom", ids 0 and up are device presets, and ids -2 and below are user-saved presets.
 */
public class EqualizerPreset {
    private int id;
    private String name;

    public EqualizerPreset(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
