/*
 * Lets a controller reach an Android Context through the screen implementing it.
 */
package it.qualebex.network.uielements;

import android.content.Context;

public interface VolleyUi {
    Context getContext();
}
