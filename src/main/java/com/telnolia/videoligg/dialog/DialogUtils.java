/*
 * Helpers for the app's alert dialogs. setupDialog shows a dialog and sets its window width.
 * showInputDialog builds a one-line text prompt and sends it through setupDialog. The typed text
 * reaches the caller only through InputCallback, and only when the action button is pressed.
 */
package com.telnolia.videoligg.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnolia.videoligg.utils.DisplayUtils;

public final class DialogUtils {

    /**
     * Receives the text exactly as typed, untrimmed. It is not called when the dialog is closed
     * any other way.
     */
    public interface InputCallback {
        void onInput(String text);
    }

    /**
     * Private constructor, so the class is used only through its static helpers.
     */
    private DialogUtils() {
    }

    /**
     * Shows the dialog if it is not showing yet, as wide as the screen allows up to 400dp.
     */
    public static void setupDialog(Activity activity, Dialog dialog) {
        // Calling this on a dialog already showing only applies the width again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Screen width minus a 32dp margin, capped at 400dp. For example, a 360dp screen gives
        // 328dp and a 600dp screen gives 400dp. The height wraps the content.
        int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(32f),
                DisplayUtils.dpToPx(400f));
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for one line of text, starting from currentText; the action button hands it on.
     */
    public static void showInputDialog(Activity activity, int titleRes, int hintRes, String currentText,
                                       int actionRes, final InputCallback callback) {
        final EditText editText = new EditText(activity);
        editText.setHint(hintRes);
        // Single line, so Enter does not add a line break to the result.
        editText.setSingleLine();
        editText.setText(currentText);
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(editText)
                .setPositiveButton(actionRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onInput(editText.getText().toString());
                    }
                })
                .create();
        setupDialog(activity, dialog);
    }
}
