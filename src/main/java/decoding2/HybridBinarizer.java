/*
 * Turns a luminance image into a black-and-white BitMatrix using thresholds that vary across the
 * image. getBlackMatrix splits the image into 8x8 blocks, i computes one black point per block, j
 * averages them over 5x5 block neighbourhoods and l marks each pixel at or below its block's
 * threshold. The result is cached in e; images under 40 pixels in either dimension use the
 * inherited global histogram method instead.
 */
package decoding2;

import java.lang.reflect.Array;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

public final class HybridBinarizer extends GlobalHistogramBinarizer {
    /**
     * Cached result, built once per instance and returned as is by later getBlackMatrix calls.
     */
    private BitMatrix e;

    public HybridBinarizer(LuminanceSource luminanceSource) {
        super(luminanceSource);
    }

    // One black point per 8x8 block: the block average, or for low-contrast blocks an estimate from min and neighbours
    private static int[][] i(byte[] luminances, int subWidth, int subHeight, int width, int height) {
        int[] dimensions = new int[2];
        dimensions[1] = subWidth;
        dimensions[0] = subHeight;
        // Dimensions {subHeight, subWidth} give an int[subHeight][subWidth] indexed by block row,
        // then block column.
        int[][] blackPoints = (int[][]) Array.newInstance(int.class, dimensions);
        int maxYOffset = height - 8;
        int maxXOffset = width - 8;
        for (int blockY = 0; blockY < subHeight; blockY++) {
            int yOffset = blockY << 3;
            // The last block in a row or column is pulled back to end at the image edge and
            // overlaps its neighbour: width 45 gives blocks at x 0 to 32 and then 37 instead of
            // 40.
            if (yOffset > maxYOffset) {
                yOffset = maxYOffset;
            }
            for (int blockX = 0; blockX < subWidth; blockX++) {
                int xOffset = blockX << 3;
                if (xOffset > maxXOffset) {
                    xOffset = maxXOffset;
                }
                int sum = 0;
                int max = 0;
                int min = 255;
                int offset = (yOffset * width) + xOffset;
                int row = 0;
                while (row < 8) {
                    for (int col = 0; col < 8; col++) {
                        int pixel = luminances[offset + col] & 255;
                        sum += pixel;
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                    }
                    int range = max - min;
                    // Once a row pushes the range above 24, later rows only add to the sum and min
                    // and max stop changing; the contrast test below only needs to know the range
                    // passed 24.
                    if (range > 24) {
                        // Enough contrast found: only sum up the remaining rows
                        while (true) {
                            row++;
                            offset += width;
                            if (row >= 8) {
                                break;
                            }
                            for (int col = 0; col < 8; col++) {
                                sum += luminances[offset + col] & 255;
                            }
                        }
                    }
                    row++;
                    offset += width;
                }
                // Shifting by 6 divides by the 64 pixels of the block.
                int average = sum >> 6;
                int contrast = max - min;
                if (contrast <= 24) {
                    // A flat block defaults to half its minimum so its pixels stay white; if the
                    // weighted mean of the upper, upper-left and doubled left neighbours exceeds
                    // min, that mean is used instead, e.g. min 100 with neighbours 120, 120, 120
                    // gives 120.
                    average = min / 2;
                    if (blockY > 0 && blockX > 0) {
                        int[] previousRow = blackPoints[blockY - 1];
                        int neighbourAverage = (previousRow[blockX] + (blackPoints[blockY][blockX - 1] * 2) + previousRow[blockX - 1]) / 4;
                        if (min < neighbourAverage) {
                            average = neighbourAverage;
                        }
                    }
                }
                blackPoints[blockY][blockX] = average;
            }
        }
        return blackPoints;
    }

    // Thresholds each block against the average black point of the surrounding 5x5 blocks
    private static void j(byte[] luminances, int subWidth, int subHeight, int width, int height, int[][] blackPoints, BitMatrix matrix) {
        int maxYOffset = height - 8;
        int maxXOffset = width - 8;
        for (int blockY = 0; blockY < subHeight; blockY++) {
            int yOffset = blockY << 3;
            if (yOffset > maxYOffset) {
                yOffset = maxYOffset;
            }
            // k keeps the window centre within [2, count-3] so rows top-2 to top+2 exist; this
            // needs at least five blocks, which the 40-pixel minimum ensures.
            int top = k(blockY, subHeight - 3);
            for (int blockX = 0; blockX < subWidth; blockX++) {
                int xOffset = blockX << 3;
                if (xOffset > maxXOffset) {
                    xOffset = maxXOffset;
                }
                int left = k(blockX, subWidth - 3);
                int sum = 0;
                for (int dy = -2; dy <= 2; dy++) {
                    int[] blackRow = blackPoints[top + dy];
                    sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2];
                }
                // The mean of the 25 black points is this block's threshold.
                l(luminances, xOffset, yOffset, sum / 25, width, matrix);
            }
        }
    }

    /**
     * Clamps to [2, max]: with six blocks (max 3), indexes 0 to 5 map to 2, 2, 2, 3, 3, 3.
     */
    private static int k(int value, int max) {
        if (value < 2) {
            return 2;
        }
        return value > max ? max : value;
    }

    /**
     * Pixels at or below the threshold are passed to matrix.set. The stride is the full image width.
     */
    private static void l(byte[] luminances, int xOffset, int yOffset, int threshold, int stride, BitMatrix matrix) {
        int offset = (yOffset * stride) + xOffset;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if ((luminances[offset + col] & 255) <= threshold) {
                    matrix.set(xOffset + col, yOffset + row);
                }
            }
            offset += stride;
        }
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource luminanceSource) {
        // Each new instance starts with its own empty cache.
        return new HybridBinarizer(luminanceSource);
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        BitMatrix cached = this.e;
        if (cached != null) {
            return cached;
        }
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        if (width >= 40 && height >= 40) {
            byte[] luminances = source.getMatrix();
            // Block count is the size divided by 8, rounded up: width 45 gives 5 plus 1, so 6.
            int blocksX = width >> 3;
            if ((width & 7) != 0) {
                blocksX++;
            }
            int subWidth = blocksX;
            int blocksY = height >> 3;
            if ((height & 7) != 0) {
                blocksY++;
            }
            int subHeight = blocksY;
            BitMatrix matrix = new BitMatrix(width, height);
            j(luminances, subWidth, subHeight, width, height, i(luminances, subWidth, subHeight, width, height), matrix);
            this.e = matrix;
        } else {
            this.e = super.getBlackMatrix();
        }
        return this.e;
    }
}
