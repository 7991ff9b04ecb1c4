// Stand-in for androidx.renderscript (no registry serves it): not the vendor's code. The blur is
// a separable gaussian done in plain Java.
package androidx.renderscript;

/**
 * Gaussian blur of a U8_4 allocation: every 8-bit channel of each pixel is blurred on its own,
 * first along rows and then along columns, with edge pixels repeated beyond the border.
 */
public class ScriptIntrinsicBlur {
    private final Element element;
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur(Element element) {
        this.element = element;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur(element);
    }

    /**
     * @param radius in (0, 25]
     */
    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Nothing native is held here, so there is nothing to free.
     */
    public void destroy() {
    }

    /**
     * Blurs the input into output, which has the input's shape.
     */
    public void forEach(Allocation output) {
        int width = input.getType().getX();
        int height = input.getType().getY();
        float[] kernel = kernel();
        int[] rows = new int[width * height];
        pass(input.pixels, rows, width, height, 1, width, kernel);
        pass(rows, output.pixels, height, width, width, 1, kernel);
    }

    private float[] kernel() {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /**
     * Blurs along one direction: each of the lines runs length cells apart by step; lines start
     * lineStep apart.
     */
    private void pass(int[] src, int[] dst, int length, int lines, int step, int lineStep, float[] kernel) {
        int r = kernel.length / 2;
        int channels = element.getChannels();
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int pixel = 0;
                for (int c = 0; c < channels; c++) {
                    int shift = c * 8;
                    float value = 0f;
                    for (int k = -r; k <= r; k++) {
                        int j = Math.min(length - 1, Math.max(0, i + k));
                        value += kernel[k + r] * ((src[base + j * step] >>> shift) & 0xff);
                    }
                    pixel |= Math.min(255, Math.round(value)) << shift;
                }
                dst[base + i * step] = pixel;
            }
        }
    }
}
