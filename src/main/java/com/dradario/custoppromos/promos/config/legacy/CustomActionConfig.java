/*
 * Extends the base legacy config with an optional action name and makes the raw JSON public. The
 * action is read once at construction from the "action" key, may be plain or localized, and is
 * null when absent.
 */
package com.dradario.custoppromos.promos.config.legacy;

import org.json.JSONObject;

public class CustomActionConfig extends BasePromoConfig {
    private static final String ACTION_KEY = "action";
    private String mAction;

    public CustomActionConfig(JSONObject original) {
        super(original);
        mAction = getStringWithDefault(original, ACTION_KEY, null);
    }

    public String getActionName() {
        return mAction;
    }

    @Override
    public JSONObject getOriginalObject() {
        return super.getOriginalObject();
    }
}
