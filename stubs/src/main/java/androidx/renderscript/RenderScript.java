// Stand-in for androidx.renderscript (no registry serves it): not the vendor's code. Scripts run
// in plain Java on the calling thread.
package androidx.renderscript;

import android.content.Context;

/**
 * The context the other renderscript objects are made in.
 */
public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Nothing native is held here, so there is nothing to free.
     */
    public void destroy() {
    }
}
