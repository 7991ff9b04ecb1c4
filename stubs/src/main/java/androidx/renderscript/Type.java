// Stand-in for androidx.renderscript (no registry serves it): not the vendor's code.
package androidx.renderscript;

/**
 * The shape of an {@link Allocation}: width and height.
 */
public class Type {
    private final int x;
    private final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
