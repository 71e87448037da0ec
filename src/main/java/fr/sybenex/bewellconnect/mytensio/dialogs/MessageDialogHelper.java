/*
 * Collects a title and a message in a fluent DialogBuilder, each either as a string or as a string
 * resource id. show() resolves both to text through the activity and displays a JustMessageDialog
 * on the activity's fragment manager under the tag CUSTOM_DIALOG.
 */
package fr.sybenex.bewellconnect.mytensio.dialogs;

import android.app.Activity;

public class MessageDialogHelper {
    public static class DialogBuilder {
        /**
         * 0 marks an unset resource id; Android never assigns 0 to a real resource, so the two
         * cannot collide.
         */
        private static final int NO_VALUE = 0;
        private Activity activity;
        private String message;
        private String title;
        private int messageRes = NO_VALUE;
        private int titleRes = NO_VALUE;
        private boolean htmlMessage = false;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public DialogBuilder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public DialogBuilder setHtmlMessage(boolean htmlMessage) {
            this.htmlMessage = htmlMessage;
            return this;
        }

        public void show() {
            showDialog(this);
        }

        public DialogBuilder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }
    }

    private static String resolveText(DialogBuilder dialogBuilder, String text, int textRes) {
        // A set resource id takes precedence over the raw string; with neither set, the result is
        // null.
        if (textRes != DialogBuilder.NO_VALUE) {
            return dialogBuilder.activity.getString(textRes);
        }
        return text;

    }

    private static void showDialog(DialogBuilder dialogBuilder) {
        final String title = resolveText(dialogBuilder, dialogBuilder.title, dialogBuilder.titleRes);
        final String actualMessage = resolveText(dialogBuilder, dialogBuilder.message, dialogBuilder.messageRes);
        JustMessageDialog.newInstance(actualMessage, title, dialogBuilder.htmlMessage).show(dialogBuilder.activity.
                getFragmentManager(), "CUSTOM_DIALOG");
    }
}
