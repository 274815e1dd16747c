/*
 * Shared string constants for a parameter separator, a key-value sign and a transaction endpoint.
 */
package avenues.lib.utility;

public class Constants
{
    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";
    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
}
