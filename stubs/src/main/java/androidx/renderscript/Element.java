// Stand-in for androidx.renderscript (no registry serves it): not the vendor's code.
package androidx.renderscript;

/**
 * The kind of one cell of an {@link Allocation}; U8_4 is four 8-bit channels (an ARGB pixel).
 */
public class Element {
    private static final Element U8_4 = new Element(4);

    private final int channels;

    private Element(int channels) {
        this.channels = channels;
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }

    int getChannels() {
        return channels;
    }
}
