/*
 * Option kinds used in Option.id and SubscriptionProductInfo. Their constant names are written to
 * JSON and read back with valueOf.
 */
package au.com.ds.oakleaf.rest.policy;

public enum PolicyOptionType {
    permanent_pass,
    trial_pass,
    sub_basic_1m,
    sub_basic_12m
}
