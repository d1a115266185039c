/*
 * Defines string constants for status and error codes, plus one static helper that shows a modal
 * alert with a single Ok button. Each constant's value is a literal code string and its name is
 * only a Java alias. Renaming a constant changes nothing at runtime, but editing its value changes
 * which code it matches. Matching any of them means string equality, even for codes that look
 * numeric or boolean.
 */
package com.brisavik.sodexocard.Models;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ServerResponses {

    /**
     * ZERO, FALSE and TRUE are plain strings, not numbers or booleans, so a value must be compared
     * with equals against them rather than parsed.
     */
    public static final String ZERO = "0";
    public static final String NO = "nu";
    public static final String YES = "da";
    public static final String FALSE = "false";
    public static final String TRUE = "true";
    public static final String WRONG_ACTION = "wrong_action";
    public static final String WRONG_STATUS= "wrong_status";


    /**
     * In this group, each *_NOT_FOUND, *_EXISTS and *_ACCOUNT value is the lower-case underscore
     * form of its own constant name.
     */
    public static final String HASH_NOT_FOUND = "hash_not_found";
    public static final String ACTIVE_ACCOUNT = "active_account";
    public static final String INACTIVE_ACCOUNT = "inactive_account";
    public static final String DEACTIVATED_ACCOUNT = "deactivated_account";
    public static final String EXPIRED_TOKEN = "expired_token";
    public static final String M_ID_NOT_FOUND = "m_id_not_found";
    public static final String PHONE_NOT_FOUND = "phone_not_found";
    public static final String EMAIL_NOT_FOUND = "email_not_found";
    public static final String TOKEN_NOT_FOUND = "token_not_found";
    public static final String PHONE_EXISTS = "phone_exists";
    public static final String CNP_EXISTS = "cnp_exists";
    /**
     * SUCCES holds success while SMS_SEND_SUCCESS holds sms_success, so the two are distinct
     * codes.
     */
    public static final String SUCCES = "success";
    public static final String OK = "ok";
    public static final String CODE_SUCCESS = "code_success";
    public static final String INVALID_CODE = "invalid_code";
    public static final String NO_CODE_AVAILABLE = "no_code_available";
    public static final String EMAIL_EXISTS = "email_exists";
    public static final String SAME_EMAIL = "same_email";


    public static final String USER_WITH_CARD = "user_with_card";
    public static final String USER_WITHOUT_CARD = "user_without_card";
    public static final String WRONG_OLD_PASSWORD = "wrong_old_password";
    public static final String INCORRECT_PASSWORD = "incorrect_password";
    /**
     * Holds the same string as INCORRECT_PASSWORD, so the two constants match exactly the same
     * code and cannot be told apart.
     */
    public static final String INVALID_PASSWORD = "incorrect_password";
    public static final String TRY_AGAIN = "try_again";

    public static final String SMS_SEND_SUCCESS = "sms_success";
    public static final String SMS_SEND_ERROR = "sms_error";


    /**
     * Empty-field codes follow the form empty_ followed by the field, one for each input that can
     * be blank.
     */
    public static final String EMPTY_MESSAGE = "empty_message";
    public static final String EMPTY_CODE = "empty_code";
    public static final String EMPTY_TOKEN = "empty_token";
    public static final String EMPTY_HASH = "empty_hash";

    public static final String WRONG_PROXY = "wrong_proxy";
    public static final String PROXY_ALREADY_CONFIRMED = "proxy_already_confirmed";
    public static final String NOT_ENOUGH_POINTS = "not_enough_points";
    public static final String PROMOTION_NOT_FOUND = "promotion_not_found";
    public static final String NO_PROMOTION_FOUND = "no_promotion_found";
    public static final String EMPTY_PROMOTION_ID = "empty_promotion_id";
    public static final String EMPTY_PROXY = "empty_proxy";
    public static final String EMPTY_M_ID = "empty_m_id";
    public static final String EMPTY_C_ID = "empty_c_id";
    public static final String EMPTY_STORE_ID = "empty_store_id";
    public static final String EMPTY_P_ID = "empty_p_id";
    public static final String EMPTY_LNG = "empty_lng";
    public static final String EMPTY_LAT = "empty_lat";
    public static final String EMPTY_NL = "empty_nl";
    public static final String CONFIRM_PROXY = "confirm_proxy";
    public static final String DISABLE_ACCOUNT = "disable_account";
    public static final String PROXY_CONFIRM = "proxy_confirm";
    public static final String ALL_PROXIES_LOCKED = "all_proxies_locked";
    /**
     * PROXY_NOT_FOUND holds no_proxy_found and PROXY_NOT_FOUND_2 holds proxy_not_found, so they
     * are two different codes. CONFIRM_PROXY and PROXY_CONFIRM are likewise distinct.
     */
    public static final String PROXY_NOT_FOUND = "no_proxy_found";
    public static final String PROXY_NOT_FOUND_2 = "proxy_not_found";
    public static final String LOCKED = "locked";
    public static final String INVALID_SIGNATURE = "invalid_signature";
    public static final String ALREADY_PURCHASED = "already_purchased";
    public static final String ONLY_TICKETS = "only_tickets";

    public static final String INVALID_CNP = "invalid_cnp";
    public static final String EMPTY_CNP = "empty_cnp";

    public static final String EMPTY_STREET = "empty_street";
    public static final String EMPTY_STREET_NR = "empty_street_nr";
    public static final String EMPTY_CITY = "empty_city";
    public static final String EMPTY_COUNTY = "empty_county";

    public static final String EMPTY_FIRST_NAME = "empty_first_name";
    public static final String EMPTY_LAST_NAME = "empty_last_name";

    public static final String INVALID_PHONE = "invalid_phone";
    public static final String EMPTY_PHONE = "empty_phone";

    public static final String INVALID_EMAIL = "invalid_email";
    public static final String EMPTY_EMAIL_ADDRESS = "empty_email_address";

    public static final String INVALID_CVV = "invalid_cvv";
    public static final String EMPTY_CVV = "empty_cvv";

    public static final String TOO_MANY_REQUESTS = "too_many_requests";

    public static final String EMPTY_TERMS = "empty_terms";

    public static final String EMPTY_COMMENT = "empty_comment";
    public static final String EMPTY_SUBJECT = "empty_subject";
    public static final String EMPTY_NAME = "empty_name";
    /**
     * EMPTY_EMAIL and EMPTY_EMAIL_ADDRESS, and likewise EMPTY_FIRST_NAME and EMPTY_F_N, hold
     * different strings, so each pair is two separate codes.
     */
    public static final String EMPTY_EMAIL = "empty_email";
    public static final String PIN_ERROR = "pin_error";
    public static final String EMPTY_F_N = "empty_fist_name";
    public static final String EMPTY_PASSWORD = "empty_password";
    public static final String EMPTY_OLD_PASSWORD = "empty_old_password";
    public static final String EMPTY_NEW_PASSWORD = "empty_new_password";
    public static final String LOGGED = "logged";

    public static final String INVALID_BEGIN_DATE = "invalid_begin_date";
    public static final String INVALID_END_DATE = "invalid_end_date";


    /**
     * The ERROR_* values drop the error prefix, for example ERROR_CARD_LOCKED is card_locked.
     */
    public static final String ERROR_SEND_SMS = "send_sms";
    public static final String ERROR_QUERY_SMS = "query_sms";
    public static final String ERROR_CARD_LOCKED = "card_locked";
    public static final String ERROR_CARD_BLOCKED = "card_blocked";

    /**
     * Builds and shows the dialog, then returns at once without waiting for the user. Like any
     * Android dialog, it needs the UI thread and a context that can host a window, such as an
     * Activity.
     */
    public static void showPopUp(Context context, String title, String text){
        // A null context turns the call into a silent no-op, so callers need not check it first.
        if(context != null) {
            // Any exception from building or showing the dialog is swallowed, so a failure leaves
            // no dialog and reports nothing.
            try{
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setTitle(title);

                // setCancelable(false) stops the back key and outside taps from closing the
                // dialog, so Ok is the only way out.
                alertDialogBuilder
                        .setMessage(text)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // The listener is empty. Pressing Ok only closes the dialog, because
                            // AlertDialog buttons dismiss it by default.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }catch (Exception ignored){}

        }
    }

}
