/*
 * Base for one handler of custom promo actions; validateAction matches case-insensitively by
 * substring, so the name Share_App matches an action name of share.
 */
package com.dradario.custoppromos.promos.interceptors.custom_action;

import io.reactivex.functions.Consumer;

import com.dradario.custoppromos.promos.config.legacy.CustomActionConfig;

public abstract class CustomActionBehaviour {


    public abstract String getActionName();

    public boolean validateAction(String name) {
        return name.toLowerCase().contains(getActionName().toLowerCase());
    }

    public abstract boolean showPromo(CustomActionConfig config, Consumer<Boolean> andThen);

}
