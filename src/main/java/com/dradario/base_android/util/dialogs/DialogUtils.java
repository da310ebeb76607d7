/*
 * Builds and shows modal AlertDialogs from resource ids, where an id of 0 leaves out that title,
 * message or button. The title, buttons and message all get one shared typeface. createDialog
 * shows the dialog before styling it. The other methods post it to the UI thread through
 * runOnUiThread, and showRateDialog fills in fixed rating-prompt strings.
 */
package com.dradario.base_android.util.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.dradario.base_android.AppResources;

public class DialogUtils
{

    public static AlertDialog createDialog(Context context, final Typeface typeface, DialogInterface.OnClickListener listener, int titleResId, int messageResId, int positiveResId, int negativeResId)
    {
        // A missing listener becomes one that just dismisses, so the buttons still close the
        // dialog.
        if (listener == null)
        {
            listener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (positiveResId != 0) builder.setPositiveButton(positiveResId, listener);
        if (negativeResId != 0) builder.setNegativeButton(negativeResId, listener);
        if (titleResId != 0)
        {
            String title = context.getString(titleResId);
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            // The span covers the whole title so every character gets the typeface.
            ssb.setSpan(new CustomTypefaceSpan("", typeface), 0, title.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setTitle(ssb);
        }
        if (messageResId != 0) builder.setMessage(messageResId);
        // show() creates the dialog's views, which applyTypefaceToDialog looks up by id, so
        // styling has to come after it.
        final AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // With both set, back presses and outside taps do nothing; only a button closes the
        // dialog.
        alertDialog.setCancelable(false);

        // Buttons and message are set to 20 sp.
        applyTypefaceToDialog(alertDialog, typeface, 20);
        return alertDialog;
    }

    public static void showDialogOnUiThread(final Activity activity, final Typeface typeface, final DialogInterface.OnClickListener listener, final int titleResId, final int messageResId, final int positiveResId, final int negativeResId)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                createDialog(activity, typeface, listener, titleResId, messageResId, positiveResId, negativeResId).show();
            }
        });
    }

    public static void showOkDialog(final Activity activity, final Typeface typeface, final int messageResId)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // No title or negative button here, and the null listener makes OK simply dismiss.
                createDialog(activity, typeface, null, 0, messageResId, android.R.string.ok, 0).show();
            }

        });
    }


    public static void showRateDialog(final Activity activity, final Typeface typeface, final DialogInterface.OnClickListener listener)
    {
        showDialogOnUiThread(activity, typeface, listener, AppResources.StringIds.dialog_rate_title, AppResources.StringIds.dialog_rate_msg, AppResources.StringIds.dialog_rate_now, AppResources.StringIds.dialog_rate_later);
    }

    public static void applyTypefaceToDialog(final AlertDialog dialog, Typeface typeface, int textSize)
    {
        // button1, button2 and button3 are the platform ids for the positive, negative and neutral
        // buttons. The buttons are used without a null check, while the message view is checked.
        Button buttonPositive = (Button) dialog.findViewById(android.R.id.button1);
        Button buttonNegative = (Button) dialog.findViewById(android.R.id.button2);
        Button buttonNeutral = (Button) dialog.findViewById(android.R.id.button3);
        TextView textMessage = (TextView) dialog.findViewById(android.R.id.message);

        buttonPositive.setTypeface(typeface);
        buttonPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        buttonNegative.setTypeface(typeface);
        buttonNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        buttonNeutral.setTypeface(typeface);
        buttonNeutral.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        if (textMessage != null)
        {
            textMessage.setTypeface(typeface);
            textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

}
