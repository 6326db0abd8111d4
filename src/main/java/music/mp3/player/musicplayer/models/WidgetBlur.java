/*
 * Holds blur settings for an id, namely an opacity and a rounded flag, and compares instances by
 * id alone.
 */
package music.mp3.player.musicplayer.models;

public class WidgetBlur {

    public int id;
    public boolean isRound;
    public float opacity;

    public WidgetBlur(int id, float opacity, boolean isRound) {
        this.id = id;
        this.opacity = opacity;
        this.isRound = isRound;
    }

    /**
     * Opacity and isRound are ignored, so same-id instances are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return this.id == ((WidgetBlur) obj).id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
