/*
 * Blurs a bitmap by first shrinking it by a scale factor and then running a two-pass stack blur
 * over a mutable copy. The horizontal pass reads packed pixels row by row into separate red, green
 * and blue arrays. The vertical pass reads those arrays column by column and writes the result
 * back into the pixel array, keeping each pixel's alpha. Both passes slide a window of 2 * radius
 * + 1 triangularly weighted samples and update running sums rather than re-adding the window at
 * each pixel.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public abstract class BitmapBlurTask extends AsyncTask {
    // Scales the bitmap, then applies a stack blur of the given radius to a mutable copy.
    public static Bitmap blurBitmap(Bitmap sentBitmap, float scale, int radius) {
        int width = Math.round(sentBitmap.getWidth() * scale);
        int height = Math.round(sentBitmap.getHeight() * scale);
        // If scaling rounds either side down to zero, the original bitmap is returned unscaled and
        // unblurred.
        if (height > 0 && width > 0) {
            sentBitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);

            // setPixels needs a mutable bitmap, hence the mutable copy.
            Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);

            Bitmap result;
            if (radius < 1) {
                result = null;
            } else {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int[] pix = new int[w * h];
                bitmap.getPixels(pix, 0, w, 0, 0, w, h);
                int wm = w - 1;
                int hm = h - 1;
                int wh = w * h;
                int div = radius + radius + 1;
                int[] r = new int[wh];
                int[] g = new int[wh];
                int[] b = new int[wh];
                int yw = 0;
                int yi = 0;
                // Holds, per column and later per row, the clamped index of the sample entering
                // the window next. Both passes share it, so it is sized for the longer side.
                int vmin[] = new int[Math.max(w, h)];
                // divsum equals the sum of the triangular weights, (radius + 1) squared, so dv
                // turns a weighted channel sum into its average by table lookup. For radius 2: div
                // is 5, the weights are 1,2,3,2,1, divsum is 9, and an all-255 window sums to
                // 2295, inside the 2304 entries.
                int divsum = div + 1 >> 1;
                divsum *= divsum;
                int dv[] = new int[256 * divsum];

                int i;
                for (i = 0; i < 256 * divsum; ++i) {
                    dv[i] = i / divsum;
                }

                int[][] stack = new int[div][3];
                int stackpointer = radius;

                int bsum;
                int bi;
                // In this pass dv_len is the row index, gsum serves first as the window offset and
                // then as the column, and bsum and bi carry the green and blue weighted sums.
                for (int dv_len = 0; dv_len < h; ++dv_len) {
                    bsum = 0;
                    bi = 0;
                    int rout = 0;
                    int gout = 0;
                    int bout = 0;
                    int rinsum = 0;
                    int ginsum = 0;
                    int binsum = 0;
                    int rsum = 0;

                    int gsum;
                    int rbs;
                    for (gsum = -radius; gsum <= radius; ++gsum) {
                        // Offsets before the first column or past the last reuse the edge pixel,
                        // so the borders are blurred against copies of themselves.
                        i = pix[yi + Math.min(wm, Math.max(gsum, 0))];
                        int[] sir = stack[gsum + radius];
                        sir[0] = (i & 16711680) >> 16;
                        sir[1] = (i & '\uff00') >> 8;
                        sir[2] = i & 255;
                        // The weight falls from radius + 1 at the centre to 1 at the ends. Samples
                        // right of centre go into the in-sums, and the centre and left samples go
                        // into the out-sums.
                        rbs = radius + 1 - Math.abs(gsum);
                        rsum += sir[0] * rbs;
                        bsum += sir[1] * rbs;
                        bi += sir[2] * rbs;
                        if (gsum > 0) {
                            rinsum += sir[0];
                            ginsum += sir[1];
                            binsum += sir[2];
                        } else {
                            rout += sir[0];
                            gout += sir[1];
                            bout += sir[2];
                        }
                    }

                    stackpointer = radius;

                    for (gsum = 0; gsum < w; ++gsum) {
                        r[yi] = dv[rsum];
                        g[yi] = dv[bsum];
                        b[yi] = dv[bi];
                        rsum -= rout;
                        bsum -= gout;
                        bi -= bout;
                        // This slot lies radius + 1 positions after the centre, which holds the
                        // oldest sample. Its values leave the out-sums, and the slot is refilled
                        // with the sample entering on the right.
                        int[] stackEntry = stack[(stackpointer - radius + div) % div];
                        rout -= stackEntry[0];
                        gout -= stackEntry[1];
                        bout -= stackEntry[2];
                        // Entering-sample columns depend only on x, so they are computed on the
                        // first row and reused for every later row.
                        if (dv_len == 0) {
                            vmin[gsum] = Math.min(gsum + radius + 1, wm);
                        }

                        i = pix[yw + vmin[gsum]];
                        stackEntry[0] = (i & 16711680) >> 16;
                        stackEntry[1] = (i & '\uff00') >> 8;
                        stackEntry[2] = i & 255;
                        rinsum += stackEntry[0];
                        ginsum += stackEntry[1];
                        binsum += stackEntry[2];
                        // Adding the in-sums raises the right half's weights by one, balancing the
                        // earlier subtraction of the out-sums. The new centre sample then moves
                        // from the in-sums to the out-sums.
                        rsum += rinsum;
                        bsum += ginsum;
                        bi += binsum;
                        stackpointer = (stackpointer + 1) % div;
                        stackEntry = stack[stackpointer % div];
                        rout += stackEntry[0];
                        gout += stackEntry[1];
                        bout += stackEntry[2];
                        rinsum -= stackEntry[0];
                        ginsum -= stackEntry[1];
                        binsum -= stackEntry[2];
                        ++yi;
                    }

                    yw += w;
                }

                for (int gsum = 0; gsum < w; ++gsum) {
                    int rbs = -radius;
                    int rinsum = 0;
                    int rsum = 0;
                    int gout = 0;
                    int bout = 0;
                    bi = 0;
                    bsum = 0;
                    int rout = 0;
                    int gout1 = 0;
                    int bout1 = 0;
                    // yi1 starts radius rows above the top, and Math.max clamps those offsets to
                    // row 0. The hm check stops yi1 from advancing past the last row when radius
                    // reaches the image height.
                    int yi1 = rbs * w;

                    int sir;
                    for (sir = rbs; sir <= radius; ++sir) {
                        yi = Math.max(0, yi1) + gsum;
                        int[] stackEntry = stack[sir + radius];
                        stackEntry[0] = r[yi];
                        stackEntry[1] = g[yi];
                        stackEntry[2] = b[yi];
                        int rbs1 = radius + 1 - Math.abs(sir);
                        rsum += r[yi] * rbs1;
                        gout += g[yi] * rbs1;
                        bout += b[yi] * rbs1;
                        if (sir > 0) {
                            rinsum += stackEntry[0];
                            bi += stackEntry[1];
                            bsum += stackEntry[2];
                        } else {
                            rout += stackEntry[0];
                            gout1 += stackEntry[1];
                            bout1 += stackEntry[2];
                        }

                        if (sir < hm) {
                            yi1 += w;
                        }
                    }

                    yi = gsum;
                    stackpointer = radius;

                    for (sir = 0; sir < h; ++sir) {
                        // The top byte keeps the pixel's alpha, and the three averaged channels
                        // are packed back below it.
                        pix[yi] = -16777216 & pix[yi] | dv[rsum] << 16 | dv[gout] << 8 | dv[bout];
                        rsum -= rout;
                        gout -= gout1;
                        bout -= bout1;
                        int[] stackEntry = stack[(stackpointer - radius + div) % div];
                        rout -= stackEntry[0];
                        gout1 -= stackEntry[1];
                        bout1 -= stackEntry[2];
                        if (gsum == 0) {
                            // Stored premultiplied by w, so adding the column gives an index
                            // straight into r, g and b.
                            vmin[sir] = Math.min(sir + 1 + radius, hm) * w;
                        }

                        i = vmin[sir] + gsum;
                        stackEntry[0] = r[i];
                        stackEntry[1] = g[i];
                        stackEntry[2] = b[i];
                        rinsum += stackEntry[0];
                        bi += stackEntry[1];
                        bsum += stackEntry[2];
                        rsum += rinsum;
                        gout += bi;
                        bout += bsum;
                        stackpointer = (stackpointer + 1) % div;
                        stackEntry = stack[stackpointer];
                        rout += stackEntry[0];
                        gout1 += stackEntry[1];
                        bout1 += stackEntry[2];
                        rinsum -= stackEntry[0];
                        bi -= stackEntry[1];
                        bsum -= stackEntry[2];
                        yi += w;
                    }
                }

                bitmap.setPixels(pix, 0, w, 0, 0, w, h);
                result = bitmap;
            }

            return result;
        } else {
            return sentBitmap;
        }
    }
}
