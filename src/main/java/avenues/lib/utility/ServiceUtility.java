/*
 * Static text helpers that build the name/value pairs of the payment request. Null values are
 * turned into empty text along the way.
 */
package avenues.lib.utility;

/**
 * Helpers for the payment request's text.
 */
public class ServiceUtility {

    /** null becomes "", anything else its text. */
    public static String chkNull(Object value) {
        return value == null ? "" : value.toString();
    }

    /** One "name=value&amp;" pair of the request; a null value is sent empty. */
    public static String addToPostParams(String name, String value) {
        // Name and value are joined as given, with no encoding. Every pair ends with the
        // separator, including the last one.
        return name + Constants.PARAMETER_EQUALS + chkNull(value) + Constants.PARAMETER_SEP;
    }
}
