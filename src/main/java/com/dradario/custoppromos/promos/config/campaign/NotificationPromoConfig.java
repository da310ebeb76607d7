package com.dradario.custoppromos.promos.config.campaign;

import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.promos.config.PromoConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promo config provide all required data to create and manage push notification.
 */
public interface NotificationPromoConfig extends PromoConfig {

  /**
   * Get title text for push notification.
   *
   * @return String
   */
  String getTitleText();

  /**
   * Get body text for push notification.
   *
   * @return String
   */
  String getBodyText();

  /**
   * Get text for close button of notification.
   *
   * @return String
   */
  String getCloseButtonText();

  /**
   * Notification configs add no defaults of their own. Each one forwards to PromoConfig, so the
   * click limit is -1 and the handler mode is Or.
   */
  final class DefaultImpls {
    public static JSONObject getGetOriginalObject(NotificationPromoConfig config) throws JSONException {
      return PromoConfig.DefaultImpls.getGetOriginalObject(config);
    }

    public static PromoConstants.PromoHandlersMode getPromoHandlersMode(NotificationPromoConfig config) {
      return PromoConfig.DefaultImpls.getPromoHandlersMode(config);
    }

    public static boolean getResetOnUpdate(NotificationPromoConfig config) {
      return PromoConfig.DefaultImpls.getResetOnUpdate(config);
    }

    /**
     * -1 means there is no click limit.
     */
    public static int getTotalClickLimit(NotificationPromoConfig config) {
      return PromoConfig.DefaultImpls.getTotalClickLimit(config);
    }
  }
}
