/*
 * Base for controllers. It keeps the screen that supplies an Android Context and the REST client
 * to call, and declares ParsedResponse, the callback that takes a parsed result or error text.
 */
package it.qualebex.network;

import it.qualebex.network.rest.CoreRest;
import it.qualebex.network.uielements.VolleyUi;

public class CoreController {
    public interface ParsedResponse<T> {
        void onSuccess(T result);

        void onError(String errorMessage);
    }

    protected final VolleyUi view;
    protected final CoreRest rest;

    public CoreController(VolleyUi view, CoreRest rest) {
        this.view = view;
        this.rest = rest;
    }

    public VolleyUi getView() {
        return view;
    }
}
