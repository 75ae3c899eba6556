/*
 * Builds two kinds of small custom dialog from two layouts: one with OK and Cancel, and one with
 * OK only. Each fills in a message view and routes button taps to a caller-supplied Listener.
 * Callers reach one shared instance through getInstance. Each create call makes a new Dialog,
 * stores it in the dialog field and shows it at once.
 */
package com.dorrevex.cube.model;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.dorrevex.cube.R;

public class DialogCreater {

    private Dialog dialog;

    //Singleton
    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is built the first time getInstance touches this class, and
         * JVM class initialization makes that happen only once.
         */
        private static DialogCreater instance = new DialogCreater();
    }

    public static DialogCreater getInstance() {
        return DialogCreater.SingletonHolder.instance;
    }

    public interface Listener {
        public void PositiveEvent();
        public void NegativeEvent();
    }

    public void createMessageDialog(final Activity activity, final Listener listener, String messageString) {
        dialog = new Dialog(activity);
        // The click handlers dismiss this captured dialog, not the field, so a later create call
        // that overwrites the field can't make an old dialog's buttons close the new one.
        final Dialog shown = dialog;
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_check_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        SmallParagraph okBtn = (SmallParagraph)dialog.findViewById(R.id.okBtn);
        SmallParagraph cancelBtn = (SmallParagraph)dialog.findViewById(R.id.cancelBtn);
        SmallParagraph message = (SmallParagraph)dialog.findViewById(R.id.dialog_message);
        message.setText(messageString);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.PositiveEvent();
                shown.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.NegativeEvent();
                shown.dismiss();
            }
        });

        dialog.show();
    }

    public void createMessageOkOnlyDialog(final Activity activity, final Listener listener, String messageString) {
        // Unlike createMessageDialog, a null activity here is skipped silently and no dialog
        // appears.
        if (activity == null)
            return;

        dialog = new Dialog(activity);
        final Dialog shown = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_message_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        SmallParagraph okBtn = (SmallParagraph)dialog.findViewById(R.id.okBtn);
        SmallParagraph message = (SmallParagraph)dialog.findViewById(R.id.dialog_message);
        message.setText(messageString);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.PositiveEvent();
                shown.dismiss();
            }
        });

        dialog.show();
    }
}
