/*
 * Describes the prepaid card kinds offered for recharge, each with a display name, a code, the
 * amounts it can be loaded with and a string resource id for its hint; getCardTypes builds the
 * list once from app resources looked up by name and keeps it in a static field for every later
 * call, ignoring the context passed then.
 */
package com.weltaro.sdk.card;

import android.content.Context;
import android.content.res.Resources;

public class CardType {
    private String name;
    private String code;
    // 可充值金额
    private int[] denominations;
    /**
     * A string resource id looked up by name; getIdentifier gives 0 when no resource has that
     * name.
     */
    private int tipResId;

    public CardType(String name, String code, int[] denominations, int tipResId) {
        super();
        this.name = name;
        this.code = code;
        this.denominations = denominations;
        this.tipResId = tipResId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int[] getDenominations() {
        return denominations;
    }

    public int getTipResId() {
        return tipResId;
    }

    private static CardType[] cardTypes = null;

    static Resources resources;
    static String packageName;

    public static CardType[] getCardTypes(Context context) {
        if (cardTypes != null) {
            return cardTypes;
        }

        resources = context.getResources();
        packageName = context.getPackageName();
        cardTypes = new CardType[]{
                new CardType(context.getString(resources.getIdentifier(
                        "com_weltaro_sdk_str_charge_szx", "string", packageName)),
                        "SZX", new int[]{10, 20, 30, 50, 100, 300, 500},
                        resources.getIdentifier("com_weltaro_sdk_str_card_tip_mobile", "string", packageName)),
                new CardType(context.getString(resources.getIdentifier(
                        "com_weltaro_sdk_str_charge_unicom", "string", packageName)),
                        "UNICOM", new int[]{20, 30, 50, 100, 300, 500},
                        resources.getIdentifier("com_weltaro_sdk_str_card_tip_unicom", "string", packageName)),
        };
        return cardTypes;
    }

}
