// Stand-in for androidx.renderscript (no registry serves it): not the vendor's code. The cells
// are an int array in the bitmap's own pixel layout (copied with copyPixelsToBuffer), so the
// bitmap need not be mutable to take them back.
package androidx.renderscript;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

/**
 * A 2D array of 32-bit pixels.
 */
public class Allocation {
    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    private final Type type;
    final int[] pixels;

    private Allocation(Type type, int[] pixels) {
        this.type = type;
        this.pixels = pixels;
    }

    /**
     * Copies an ARGB_8888 bitmap's pixels.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        IntBuffer buffer = IntBuffer.allocate(bitmap.getWidth() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        return new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()), buffer.array());
    }

    /**
     * @return a new allocation of the given shape, all cells zero
     */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type, new int[type.getX() * type.getY()]);
    }

    public Type getType() {
        return type;
    }

    /**
     * Writes the cells back into bitmap, which must have this allocation's size.
     */
    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
    }

    /**
     * Nothing native is held here, so there is nothing to free.
     */
    public void destroy() {
    }
}
