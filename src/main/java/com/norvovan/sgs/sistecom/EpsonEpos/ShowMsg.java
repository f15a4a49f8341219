/*
 * Builds readable text about Epson ePOS printer results and shows it in an Android alert dialog.
 * The static setters each overwrite one shared message field, turning an exception, a callback
 * code, a status bit mask or a string resource into labelled, tab-indented lines through three
 * private code-to-name lookups; setTitle fills a second shared field. show must be called after
 * the setters, since it reads whatever both fields hold at that moment. The title is kept across
 * later messages until setTitle changes it, and because all state is static, every caller shares
 * it.
 */
package com.norvovan.sgs.sistecom.EpsonEpos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.epson.eposdevice.EposException;
import com.norvovan.sgs.sistecom.R;

import java.util.Locale;

public class ShowMsg {

    /**
     * Number of bits in a Java int; getEposStatusText tests bits 0 through 31.
     */
    static final int BITCNT_INT  = 32;

    /**
     * protected constructor
     */
    protected ShowMsg() {
        // Throwing here blocks any instance, even through a subclass, so the class is used only
        // through its static members.
        throw new UnsupportedOperationException();
    }

    /**
     * Each setter replaces this value, so only the latest message survives until show reads it.
     */
    private static String mMessage = "";

    /**
     * Message setter
     *
     * @param str
     *            String
     */
    static void setMessage(String str) {
        mMessage = str;
    }

    /**
     * EposException setter
     *
     * @param ex
     *            Exception
     * @param name
     *            String
     * @param activity
     *            Context
     */
    static void setException(Exception ex, String name, Context activity) {
        // If building the text below throws, for example on a null ex, mMessage stays null instead
        // of keeping the previous message.
        mMessage = null;

        if (ex instanceof EposException) {
            // The EposException status is turned into a name, so status 4 gives "ERR_CONNECT",
            // then laid out as label, tabbed name, label and tabbed method name on four lines.
            mMessage = String.format("%s\n\t%s\n%s\n\t%s",
                    activity.getString(R.string.method_err_code),
                    getEposExceptionText(((EposException) ex).getErrorStatus()),
                    activity.getString(R.string.method_err_method), name);
        } else {
            // Other exceptions show only their toString text; name is not used in this branch.
            mMessage = ex.toString();
        }
    }

    /**
     * callback code setter
     *
     * @param code
     *            int
     * @param name
     *            String
     * @param activity
     *            Context
     */
    static void setCallbackCode(int code, String name, Context activity) {
        // Same four-line layout as for exceptions, but the code goes through the callback table,
        // where 0 reads "SUCCESS" and 3 reads "ERR_TIMEOUT".
        mMessage = String.format("%s\n\t%s\n%s\n\t%s",
                activity.getString(R.string.method_err_code),
                getEposCallbackCodeText(code),
                activity.getString(R.string.method_err_method), name);
    }

    /**
     * Printer status setter
     *
     * @param code
     *            int
     * @param status
     *            int
     * @param battery
     *            int
     * @param activity
     *            Context
     */
    static void setStatus(int code, int status, int battery, Context activity) {
        // The status line gets no extra tab because getEposStatusText already starts each of its
        // lines with one; battery prints as four-digit uppercase hex, so 3 becomes "0x0003" and
        // 255 "0x00FF". A status of 0 leaves that part as an empty line.
        mMessage = String.format(
                "%s\n\t%s\n" + "%s\n" + "%s\n" + "%s\n\t0x%04X",
                activity.getString(R.string.status_msg_result),
                getEposCallbackCodeText(code),
                activity.getString(R.string.status_msg_status),
                getEposStatusText(status),
                activity.getString(R.string.status_msg_battery_status), battery);
    }

    /**
     * Error message setter
     *
     * @param id
     *            int
     * @param activity
     *            Context
     */
    static void setError(int id, Context activity) {
        // id is a string resource id resolved through the Context; the text is shown as is, with
        // no code or method label.
        mMessage = activity.getString(id);
    }

    /**
     * Error message setter
     *
     * @param code
     *            int
     * @param method
     *            String
     * @param activity
     *            Context
     */
    static void setErrorCode(int code, String method, Context activity) {
        // Takes a raw code instead of an exception but uses the exception table, so 12 shows
        // "ERR_MEMORY" and an unlisted 3 shows just "3".
        mMessage = String.format("%s\n\t%s\n%s\n\t%s",
                activity.getString(R.string.method_err_code),
                getEposExceptionText(code),
                activity.getString(R.string.method_err_method), method);
    }

    /**
     * Starts empty so show leaves the title out until setTitle is called; setTitle(null) would
     * make show throw at isEmpty.
     */
    private static String mTitle = "";

    /**
     * title setter
     *
     * @param str
     *            String
     */
    static void setTitle(String str) {
        mTitle = str;
    }

    /**
     * Show message
     *
     * @param activity
     *            Context
     */
    static void show(Context activity) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        if (!mTitle.isEmpty()) {
            ad.setTitle(mTitle);
        }
        ad.setMessage(mMessage);
        // The listener does nothing; an AlertDialog is dismissed when its button is pressed, so OK
        // only closes it.
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        ad.create();
        ad.show();
    }

    /**
     * EposException text getter
     *
     * @param type
     *            int
     * @return String
     */

    private static String getEposExceptionText(int type) {
        String matchWord = "";

        // Only the codes listed get a name; any other value, negatives included, falls to the
        // default and is shown as its decimal number in the device locale.
        switch (type) {
            case 1:
                matchWord = "ERR_PARAM";
                break;
            case 2:
                matchWord = "ERR_PROCESSING";
                break;
            case 4:
                matchWord = "ERR_CONNECT";
                break;
            case 5:
                matchWord = "ERR_ILLEGAL";
                break;
            case 8:
                matchWord = "ERR_IN_USE";
                break;
            case 12:
                matchWord = "ERR_MEMORY";
                break;
            case 255:
                matchWord = "ERR_FAILURE";
                break;
            default:
                matchWord = String.format(Locale.getDefault(), "%d", type);
                break;
        }

        return matchWord;
    }

    /**
     * CallbackCode text getter
     *
     * @param type
     *            int
     * @return String
     */
    private static String getEposCallbackCodeText(int type) {
        String matchWord = "";

        // A separate table from the exception one: it adds codes such as 0 and 3 and lacks 2 and
        // 4, so the same number can read differently depending on which setter handled it.
        switch (type) {
            case 0:
                matchWord = "SUCCESS";
                break;
            case 1:
                matchWord = "ERR_PARAM";
                break;
            case 3:
                matchWord = "ERR_TIMEOUT";
                break;
            case 5:
                matchWord = "ERR_ILLEGAL";
                break;
            case 6:
                matchWord = "ERR_NOT_FOUND";
                break;
            case 7:
                matchWord = "ERR_TYPE_INVALID";
                break;
            case 8:
                matchWord = "ERR_IN_USE";
                break;
            case 9:
                matchWord = "ERR_OPEN";
                break;
            case 10:
                matchWord = "ERR_NOT_OPENED";
                break;
            case 11:
                matchWord = "ERR_CLOSE";
                break;
            case 12:
                matchWord = "ERR_MEMORY";
                break;
            case 13:
                matchWord = "ERR_AUTOMATICAL";
                break;
            case 14:
                matchWord = "ERR_COVER_OPEN";
                break;
            case 15:
                matchWord = "ERR_CUTTER";
                break;
            case 16:
                matchWord = "ERR_MECHANICAL";
                break;
            case 17:
                matchWord = "ERR_EMPTY";
                break;
            case 18:
                matchWord = "ERR_UNRECOVERABLE";
                break;
            case 19:
                matchWord = "ERR_SYSTEM";
                break;
            case 20:
                matchWord = "ERR_PORT";
                break;
            case 21:
                matchWord = "ERR_INVALID_WINDOW";
                break;
            case 22:
                matchWord = "ERR_ALREADY_OPENED";
                break;
            case 23:
                matchWord = "ERR_ALREADY_USED";
                break;
            case 24:
                matchWord = "ERR_BOX_COUNT_OVER";
                break;
            case 25:
                matchWord = "ERR_BOX_CLIENT_OVER";
                break;
            case 29:
                matchWord = "ERR_BATTERY_LOW";
                break;
            case 255:
                matchWord = "ERR_FAILURE";
                break;
            default:
                matchWord = String.format(Locale.getDefault(), "%d", type);
                break;
        }

        return matchWord;
    }

    /**
     * Printer status text getter
     *
     * @param type
     *            int
     * @return String
     */
    private static String getEposStatusText(int type) {

        String stringType = "";

        // Each set bit of type yields its own line, lowest bit first; type 10 (bits 2 and 8) gives
        // "\tPRINT_SUCCESS\n\tOFF_LINE", and type 0 returns an empty string.
        for (int matchType = 0; matchType < BITCNT_INT; ++matchType) {
            String matchWord = "";
            // At matchType 31 the shift reaches the sign bit, so matchFlag is negative and, having
            // no name, prints as -2147483648.
            int matchFlag = 1 << matchType;

            if ((matchFlag & type) != 0) {
                switch (matchFlag) {
                    case 1:
                        matchWord = "NO_RESPONSE";
                        break;
                    case 2:
                        matchWord = "PRINT_SUCCESS";
                        break;
                    case 4:
                        matchWord = "DRAWER_KICK";
                        break;
                    case 8:
                        matchWord = "OFF_LINE";
                        break;
                    case 32:
                        matchWord = "COVER_OPEN";
                        break;
                    case 64:
                        matchWord = "PAPER_FEED";
                        break;
                    case 256:
                        matchWord = "WAIT_ON_LINE";
                        break;
                    case 512:
                        matchWord = "PANEL_SWITCH";
                        break;
                    case 1024:
                        matchWord = "MECHANICAL_ERR";
                        break;
                    case 2048:
                        matchWord = "AUTOCUTTER_ERR";
                        break;
                    case 8192:
                        matchWord = "UNRECOVER_ERR";
                        break;
                    case 16384:
                        matchWord = "AUTORECOVER_ERR";
                        break;
                    case 131072:
                        matchWord = "RECEIPT_NEAR_END";
                        break;
                    case 524288:
                        matchWord = "RECEIPT_END";
                        break;
                    case 16777216:
                        matchWord = "BUZZER";
                        break;
                    default:
                        // Set bits without a name, such as 16, are still listed by their flag
                        // value rather than dropped.
                        matchWord = String.format(Locale.getDefault(), "%d",
                                matchFlag);
                        break;
                }

                if (!matchWord.isEmpty()) {
                    // The newline goes only between entries, so the result never ends with a line
                    // break.
                    if (!stringType.isEmpty()) {
                        stringType = stringType + "\n";
                    }

                    stringType = stringType + "\t" + matchWord;
                }
            }
        }

        return stringType;
    }
}
