/*
 * Routes a custom-action promo to registered behaviours: on an impression it asks each added
 * behaviour whether it handles the config's action name, lets each one that does show the promo,
 * and turns the outcome into calls on the flow controller.
 */
package com.dradario.custoppromos.promos.interceptors;

import io.reactivex.functions.Consumer;

import com.dradario.custoppromos.promos.PromoActionInterceptor;
import com.dradario.custoppromos.promos.config.legacy.CustomActionConfig;
import com.dradario.custoppromos.promos.interceptors.custom_action.CustomActionBehaviour;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;

import java.util.ArrayList;
import java.util.List;

public class CustomPromoProxyInterceptor extends PromoActionInterceptor {

    @Override
    public boolean interceptEvent(InternalPromoAction event, FlowController controller) {

        // Assumes the flow's config is a CustomActionConfig. Any other type throws
        // ClassCastException.
        CustomActionConfig config = (CustomActionConfig) controller.getPromoConfig();

        if (InternalPromoAction.PROMO_IMPRESSION.equals(event)) {
            showPromo(controller, config);
        }
        // Every event is reported as intercepted, including events other than an impression, which
        // do nothing here.
        return true;
    }


    public void addBehaviour(CustomActionBehaviour behaviour) {
        mBehaviours.add(behaviour);
    }


    private List<CustomActionBehaviour> mBehaviours = new ArrayList<>();

    /**
     * The returned consumer ends the flow once the behaviour finishes: true is a click, false a
     * cancel.
     */
    private Consumer<Boolean> createCompletionAction(final FlowController controller) {

        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                if (result) {
                    controller.click();
                } else {
                    controller.cancel();
                }
            }
        };
    }

    private void showPromo(FlowController controller, CustomActionConfig config) {
        // With no matching behaviour the flow is neither shown nor cancelled; each match calls
        // show or cancel on the same controller.
        for (CustomActionBehaviour behaviour : mBehaviours) {
            if (behaviour.validateAction(config.getActionName())) {
                boolean success = behaviour.showPromo(config, createCompletionAction(controller));
                if (success) {
                    controller.show();
                } else {
                    controller.cancel();
                }
            }
        }
    }


}
