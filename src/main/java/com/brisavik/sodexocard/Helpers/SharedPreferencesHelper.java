/*
 * Static accessors over the private "shared_preferences" file. logout unlinks the push id and
 * clears the token, unread count and cached card and transaction values. Paired save and get
 * methods store the feedback time, the open counters, a session-shown flag, the notification
 * switch and a uid. Every call opens the file by name, so all methods share it. With a null
 * Context, saves do nothing and gets return an empty string, 0 or false.
 */
package com.brisavik.sodexocard.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedPreferencesHelper {

    private static final String TAG = SharedPreferencesHelper.class.getSimpleName();

    public static void logout(final Context context) {
        if (context != null) {
            // The OneSignal external id is removed whenever context is non-null, before the file
            // is even opened.
            PushManager.removeUID();

            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {

                SharedPreferences.Editor editor = settings.edit();

                editor.remove("token_identificator");
                editor.remove("unread_messages");
                editor.remove("prefs_card_amount");
                editor.remove("prefs_transaction_date");
                editor.remove("prefs_transaction_amount");
                editor.remove("prefs_transaction_store");
                editor.remove("prefs_transaction_type");

                // apply writes asynchronously. Keys not removed above, such as prefs_uuid, the
                // feedback time, the counters and show_notif, survive logout.
                editor.apply();
            }
        }
    }

    public static void saveFeedbackTime(final Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();

                // The year, month and day come before the 24-hour time, so saved strings sort in
                // time order; the current default time zone applies.
                final String dateFormat = "yyyyMMdd_HHmmss";

                String date = new SimpleDateFormat(dateFormat).format(new Date());

                Log.d(TAG, "current date: " + date);

                editor.putString("prefs_feedback_time", date);

                editor.apply();
            }
        }
    }

    public static String getFeedbackTime(final Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                // An empty string means no feedback time has been saved.
                return settings.getString("prefs_feedback_time", "");
            }
        }

        return "";
    }

    public static void saveOpenTimes(final Context context, final int openTimes) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();

                Log.d(TAG, "open times: " + openTimes);

                // The count is stored as given; any incrementing is left to callers.
                editor.putInt("prefs_open_times", openTimes);

                editor.apply();
            }
        }
    }

    public static int getOpenTimes(final Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                // Returns 0 when no count has been saved.
                return settings.getInt("prefs_open_times", 0);
            }
        }

        return 0;
    }

    public static void saveOpenAfter(final Context context, final int openAfter) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();

                Log.d(TAG, "open after: " + openAfter);

                editor.putInt("prefs_open_after", openAfter);

                editor.apply();
            }
        }
    }

    public static int getOpenAfter(final Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                // Returns 0 when no value has been saved.
                return settings.getInt("prefs_open_after", 0);
            }
        }

        return 0;
    }

    public static void saveShownSession(final Context context, final boolean shownThisSession) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();

                Log.d(TAG, "shown this session: " + shownThisSession);

                // Kept in the file, so the flag outlives the process, and logout does not reset
                // it.
                editor.putBoolean("prefs_session_shown", shownThisSession);

                editor.apply();
            }
        }
    }

    public static boolean getShownSession(final Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                return settings.getBoolean("prefs_session_shown", false);
            }
        }

        return false;
    }

    public static void saveShowNotifs(final Context context, final boolean showNotifs) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();

                Log.d(TAG, "shownotifs: " + showNotifs);

                editor.putBoolean("show_notif", showNotifs);

                editor.apply();
            }
        }
    }

    public static boolean getShowNotifs(final Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                // Defaults to true when never saved, but a null Context gives false at the end of
                // the method.
                return settings.getBoolean("show_notif", true);
            }
        }

        return false;
    }

    public static void saveUID(final Context context, final String id) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();

                Log.d(TAG, "uuid: " + id);

                editor.putString("prefs_uuid", id);

                editor.apply();
            }
        }
    }

    public static String getUID(final Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

            if (settings != null) {
                // Returns an empty string when no uid has been saved. This stored value is
                // separate from the OneSignal external id that PushManager.saveUID sets.
                return settings.getString("prefs_uuid", "");
            }
        }

        return "";
    }
}
