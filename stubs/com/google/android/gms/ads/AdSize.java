// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK).
// This is a stand-in written for this build: a banner size in density-independent pixels.
package com.google.android.gms.ads;

public final class AdSize {

    /** 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50, "320x50_mb");
    /** 320x100 large banner. */
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "320x100_as");
    /** 300x250 medium rectangle. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "300x250_as");

    private final int width;
    private final int height;
    private final String name;

    /**
     * Unlike the SDK, which rejects most negative sizes, this stub accepts any width and height
     * unchecked.
     */
    public AdSize(int width, int height) {
        this(width, height, width + "x" + height + "_as");
    }

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdSize)) {
            return false;
        }
        AdSize size = (AdSize) other;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return name;
    }
}
