/*
 * Exposes R.anim.loading under the res package.
 */
package res;

import app.R;

/** Animations. */
public final class AnimIds {

    private AnimIds() {
    }

    public static final int loading = R.anim.loading;
}
