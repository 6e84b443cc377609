/*
 * Stand-in for the phone operator's billing SDK (cn.cmgame.billing.api), which cannot be had here.
 * It keeps only the members the game calls. No payment service stands behind it: doBilling answers
 * unpaid every time, and exit asks the player with a plain confirm/cancel dialog.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GameInterface {

    /** What doBilling reports to its callback; only the tests change it. */
    static int billingAnswer = BillingResult.FAILED;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object extra);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static void initializeApp(Activity activity) {
    }

    /** Asks for the purchase billingIndex and reports the answer to callback: unpaid, as no payment service is here. */
    public static void doBilling(Context context, boolean useSdkUi, boolean repeatable, String billingIndex,
            String cpParam, IPayCallback callback) {
        callback.onResult(billingAnswer, billingIndex, null);
    }

    /** Asks whether to leave the game and calls back onConfirmExit or onCancelExit. */
    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage("Exit?")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }

    /** The operator's catalogue of more games is not here; nothing opens. */
    public static void viewMoreGames(Context context) {
    }

    /** The SDK's own sound setting, which this stand-in leaves on. */
    public static boolean isMusicEnabled() {
        return true;
    }
}
