/*
 * Builds a PromoTemplate from one JSON object. It reads id, slug, name and type, resolves type to
 * a PromoTemplateType and attaches creatives parsed from the same object. A JSONException is
 * logged and turns into a null result.
 */
package com.dradario.custoppromos.campaign.promotemplate;

import android.util.Log;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.dradario.custoppromos.campaign.promotemplate.creative.Creative;
import com.dradario.custoppromos.campaign.promotemplate.creative.CreativeParserKt;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoTemplateFactoryKt {

    private static final Function1<JSONObject, PromoTemplate> buildPromoTemplateFromJson = json -> {
        Intrinsics.checkParameterIsNotNull(json, "json");
        PromoTemplate result = null;
        try {
            String id = json.getString("id");
            Intrinsics.checkExpressionValueIsNotNull(id, "getString(\"id\")");
            String slug = json.getString("slug");
            Intrinsics.checkExpressionValueIsNotNull(slug, "getString(\"slug\")");
            String name = json.getString("name");
            Intrinsics.checkExpressionValueIsNotNull(name, "getString(\"name\")");
            String type = json.getString("type");
            Intrinsics.checkExpressionValueIsNotNull(type, "getString(\"type\")");
            // case-insensitive lookup of the template type by constant name
            PromoTemplateType promoTemplateType = null;
            // Matching ignores case, so "promo" and "Promo" both resolve to PROMO.
            for (PromoTemplateType candidate : PromoTemplateType.values()) {
                if (StringsKt.equals(type, candidate.name(), true)) {
                    promoTemplateType = candidate;
                    break;
                }
            }
            if (promoTemplateType == null) {
                // This exception is not a JSONException, so the catch below does not handle it,
                // and it passes out of the function to the caller.
                throw new IllegalStateException(type + " not found in " +
                                                        PromoTemplateType.class.getSimpleName());
            }

            // Creatives are read from the whole template object, and a JSONException raised while
            // reading them is caught below like any other field failure.
            List<Creative> creatives = CreativeParserKt.parseCreativesFromJson(json);
            result = new PromoTemplate(id, name, slug, promoTemplateType, creatives);
        } catch (JSONException e) {
            Log.d(PromoTemplateFactoryKt.TAG, "promo template not parsed because: " + e);
        }

        return result;
    };
    /**
     * TAG is read only when the function runs, so declaring it after the lambda is fine.
     */
    private static final String TAG = "Promo template builder";

    public static final Function1<JSONObject, PromoTemplate> getBuildPromoTemplateFromJson() {
        return buildPromoTemplateFromJson;
    }
}
