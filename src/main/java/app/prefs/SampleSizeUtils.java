/*
 * Picks a power-of-two downsampling factor for an image, raising the target for elongated images
 * by the integer ratio of the long side to the short side.
 */
package app.prefs;

public abstract class SampleSizeUtils {
    public static int computeSampleSize(int width, int height, int targetSize) {
        int sampleSize = 1;

        int pixelTarget = targetSize;

        int smallSide, bigSide;
        if (width < height) {
            smallSide = width;
            bigSide = height;
        } else {
            smallSide = height;
            bigSide = width;
        }

        int ratio = bigSide / smallSide;
        pixelTarget = pixelTarget * ratio;

        if (bigSide > pixelTarget || smallSide > pixelTarget) {

            int halfBigSide = bigSide / 2;
            int halfSmallSide = smallSide / 2;

            // Example: 4000x3000 with target 500 and ratio 1. The halves 2000 and 1500 pass at
            // factors 1 and 2, then 500 is not above 500 at 4, so 4 is returned.
            while ((halfBigSide / sampleSize) > pixelTarget &&
                    (halfSmallSide / sampleSize) > pixelTarget) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }


}
