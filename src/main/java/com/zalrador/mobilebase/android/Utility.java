package com.zalrador.mobilebase.android;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide state from the sign-in (token, flags, platform, translations), the server address,
 * alerts, and the number and date formats the screens show.
 */
public class Utility {
    /**
     * All state is static and process-wide: it is set at sign-in, read by any screen, and lost
     * when the process ends.
     */
    private static String deviceId;
    private static String token;
    private static boolean multiStore;
    private static boolean canUnlockUser;
    private static boolean canOverride;
    private static String tfpFlag = "";
    private static String platform;
    /**
     * Never null: setTranslationText always replaces it with a new map.
     */
    private static HashMap<String, String> translations = new HashMap<String, String>();
    private static String url;
    private static String baseUrl;
    private static String basePath;

    /**
     * The device id sent to the server is Android's ANDROID_ID.
     */
    public static void setDeviceId(Context context, ContentResolver contentResolver) {
        // Until this runs, getDeviceId returns null.
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setToken(String newToken) {
        token = newToken;
    }

    public static String getToken() {
        return token;
    }

    public static void setMultiStore(boolean newValue) {
        multiStore = newValue;
    }

    public static boolean isMultiStore() {
        return multiStore;
    }

    public static void setCanUnlockUser(boolean newValue) {
        canUnlockUser = newValue;
    }

    public static void setCanOverride(boolean newValue) {
        canOverride = newValue;
    }

    public static boolean canOverride() {
        return canOverride;
    }

    public static void setTfpFlag(String flag) {
        tfpFlag = flag;
    }

    /**
     * "" until the sign-in sets it.
     */
    public static String TfpFlag() {
        return tfpFlag;
    }

    public static void setPlatform(String newPlatform) {
        platform = newPlatform;
    }

    /**
     * null until the sign-in or a lookup screen sets it.
     */
    public static String getPlatform() {
        return platform;
    }

    /**
     * Takes "Term=Translation" pairs separated by ";", e.g. "Item=Part;Class=Line". null or ""
     * leaves every term as it is.
     */
    public static void setTranslationText(String text) {
        // A new map on each call, so earlier translations never carry over.
        translations = new HashMap<String, String>();
        if (text == null) {
            return;
        }
        // Only the first "=" splits, so "A=B=C" maps A to "B=C". Pairs without "=", or starting
        // with it, are skipped, and a repeated term keeps its last translation.
        for (String pair : text.split(";")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                translations.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
    }

    /**
     * Replaces each bracketed term by its translation, or by the bare term when it has none:
     * "[Item] Info" gives "Part Info" with "Item=Part", else "Item Info".
     */
    public static String translateText(String text) {
        // text must not be null. Brackets do not nest: "[a[b]" has the term "a[b". Terms are not
        // trimmed, so "[ Item ]" finds no translation.
        Matcher term = Pattern.compile("\\[([^\\]]*)\\]").matcher(text);
        StringBuffer result = new StringBuffer();
        while (term.find()) {
            String translation = translations.get(term.group(1));
            // quoteReplacement keeps "$" and "\" in a translation literal, so they are not read as
            // group references.
            term.appendReplacement(result, Matcher.quoteReplacement(translation != null ? translation : term.group(1)));
        }
        term.appendTail(result);
        return result.toString();
    }

    public static void setUrl(String newUrl) {
        url = newUrl;
    }

    public static void setBaseUrl(String newBaseUrl) {
        baseUrl = newBaseUrl;
    }

    public static void setBasePath(String newBasePath) {
        basePath = newBasePath;
    }

    /**
     * The address of one SOAP service, e.g. "http://host/services-1.0/Inventory".
     */
    public static String serviceUrl(String service) {
        // setUrl must run first, or the address starts with "null/".
        return url + "/" + service;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void showAlert(Context context, String message) {
        showAlertBase(context, message, null);
    }

    /**
     * A message with one OK button that runs the listener.
     */
    public static void showAlertBase(Context context, String message, DialogInterface.OnClickListener listener) {
        // With a null listener the OK button still shows and just closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", listener).show();
    }

    /**
     * The number with exactly that many decimals, e.g. "12.5" and 2 give "12.50".
     */
    public static String DecimalToString(String value, int places) {
        return formatNumber(value, places, false);
    }

    /**
     * As DecimalToString, with thousands separators: "1234.5" and 2 give "1,234.50".
     */
    public static String DecimalToDollars(String value, int places) {
        return formatNumber(value, places, true);
    }

    /**
     * The number rounded to a whole one, e.g. "12.0" gives "12".
     */
    public static String DecimalToInt(String value) {
        return formatNumber(value, 0, false);
    }

    /**
     * A server date, yyyy-MM-dd with or without a time after it, as MM/dd/yyyy; any other value
     * is returned as it is.
     */
    public static String DateParseToString(String value) {
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Non-lenient, so "2026-13-01" is returned as it is instead of rolling over; parse
            // stops after the date, so a trailing time is ignored.
            serverFormat.setLenient(false);
            return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(serverFormat.parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Rounds half up; a value that is not a number is returned as it is.
     */
    private static String formatNumber(String value, int places, boolean grouping) {
        try {
            // US symbols, so the output uses "." and "," whatever the device locale.
            DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
            format.setGroupingUsed(grouping);
            format.setMinimumFractionDigits(places);
            format.setMaximumFractionDigits(places);
            // HALF_UP: "2.345" with 2 places gives "2.35", and "-2.5" with 0 places gives "-3".
            format.setRoundingMode(RoundingMode.HALF_UP);
            // A null value throws here and, like non-numeric text, is returned unchanged.
            return format.format(new BigDecimal(value.trim()));
        } catch (RuntimeException e) {
            return value;
        }
    }
}
