/*
 * Parses a JSON array of product maps into SubscriptionProductInfo objects and searches such a
 * list by option type. listFromJson reads whatever node the navigator is on, which
 * CheckUpdateResult first moves to "products". getProductInfo then picks the entry for a given
 * PolicyOptionType from the resulting list.
 */
package au.com.ds.oakleaf.rest.policy.events;

import kotlin.jvm.internal.Intrinsics;

import au.com.ds.oakleaf.rest.policy.PolicyOptionType;

import net.minidev.json.JSONNavi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SubscriptionProductInfoKt {
    public static final List<SubscriptionProductInfo> listFromJson(JSONNavi<Object> jsonProducts) {
        Intrinsics.checkParameterIsNotNull(jsonProducts, "jsonProducts");
        List<SubscriptionProductInfo> products = new ArrayList<>();
        // The current node must be a List. Anything else yields an empty list rather than an
        // error.
        Object root = jsonProducts.getCurrentObject();
        List items;
        items = (List)(root instanceof List?root:null);
        if (items != null) {
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                Object item = iterator.next();
                // Entries that are not maps are skipped.
                if (item instanceof Map) {
                    Map map = (Map)item;
                    Object rawOption = map.get("policyOption");
                    String optionName = (String)(rawOption instanceof String?rawOption:null);
                    // A missing or non-string policyOption becomes an empty name, which matches no
                    // constant. valueOf then throws IllegalArgumentException and the whole list
                    // fails to parse.
                    if (optionName == null) {
                        optionName = "";
                    }

                    PolicyOptionType optionType = PolicyOptionType.valueOf(optionName);
                    Object rawId = map.get("rawProductId");
                    String productId = (String)(rawId instanceof String?rawId:null);
                    if (productId == null) {
                        productId = "";
                    }

                    // Cycle and level default to 1 and are replaced only by Integer values, so a
                    // Long or a string is ignored. For example,
                    // {"policyOption":"sub_basic_12m","rawProductId":"x","cycle":12} yields cycle
                    // 12 and level 1.
                    int cycle = 1;
                    Object rawValue = map.get("cycle");
                    Integer value = (Integer)(rawValue instanceof Integer?rawValue:null);
                    if (value != null) {
                        cycle = value.intValue();
                    }

                    int level = 1;
                    rawValue = map.get("level");
                    value = (Integer)(rawValue instanceof Integer?rawValue:null);
                    if (value != null) {
                        level = value.intValue();
                    }

                    SubscriptionProductInfo info = new SubscriptionProductInfo(optionType, productId, cycle, level);
                    products.add(info);
                }
            }
        }

        return products;
    }

    /**
     * Linear scan that returns the first product whose option is optionType. It returns null when
     * nothing matches or the list is empty.
     */
    public static final SubscriptionProductInfo getProductInfo(PolicyOptionType optionType, List<SubscriptionProductInfo> products) {
        Intrinsics.checkParameterIsNotNull(optionType, "optionType");
        Intrinsics.checkParameterIsNotNull(products, "products");
        Iterator iterator = ((Iterable)products).iterator();

        Object found;
        while(true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                // Enum constants are singletons, so == fully compares the option here.
                if((((SubscriptionProductInfo)candidate).getPolicyOption() == optionType?(byte)1:(byte)0) == 0) {
                    continue;
                }

                found = candidate;
                break;
            }

            found = null;
            break;
        }
        return (SubscriptionProductInfo)found;
    }
}
