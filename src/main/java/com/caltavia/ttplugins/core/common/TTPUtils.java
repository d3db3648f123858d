package com.caltavia.ttplugins.core.common;

import java.util.Locale;
import java.util.UUID;

public class TTPUtils {
    static final String TT_CLIENT_ID = "ttClientId";

    private static final String[][] ADMOB_NETWORKS = {
            {"applovin", "admob-applovin"},
            {"mintegral", "admob-mintegral"},
            {"facebook", "admob-facebook"},
            {"unity", "admob-unityads"},
            {"vungle", "admob-vungle"},
            {"inmobi", "admob-inmobi"},
            {"pangle", "admob-pangle"},
            {"ironsource", "admob-ironsource"},
            {"fyber", "admob-dtexchange"},
            {"moloco", "admob-moloco"},
            {"bigo", "admob-bigo"},
    };

    /**
     * Maps an AdMob mediation adapter class name to a network name: a known network in the class
     * name, else AdMob's own adapter, else the loaded ad source's name.
     */
    public static String convertAdMobMedName(String medName, String adSourceName) {
        String lower = medName.toLowerCase(Locale.ROOT);
        for (String[] network : ADMOB_NETWORKS) {
            if (lower.contains(network[0])) return network[1];
        }
        if (lower.contains("admob")) return "admob";
        if (adSourceName != null && !adSourceName.isEmpty()) {
            return "admob-" + adSourceName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        }
        return "admob-unknown";
    }

    /** The id that ties this install to the game's own backend, made once and then kept. */
    public static String getTTClientId(TTPLocalStorage localStorage) {
        String id = localStorage.getString(TT_CLIENT_ID);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            localStorage.setString(TT_CLIENT_ID, id);
        }
        return id;
    }

    /** Keeps the leading numeric parts of a version, e.g. "1.2.3-beta" gives "1.2.3". */
    public static String parseServiceVersion(String version) {
        if (version == null) return null;
        StringBuilder parsed = new StringBuilder();
        for (String part : version.trim().split("\\.")) {
            String digits = part.replaceAll("^(\\d+).*$", "$1");
            if (!digits.matches("\\d+")) break;
            if (parsed.length() > 0) parsed.append('.');
            parsed.append(digits);
            if (!digits.equals(part)) break;
        }
        return parsed.toString();
    }
}
