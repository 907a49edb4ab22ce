/*
 * An AlertDialog that reads the theme's tint attribute when constructed and, if one is found,
 * colours the window background with it each time the dialog is shown. Its Builder makes the
 * dialog in its constructor and writes each overridden setter straight to it. As a result, create
 * and show both return that one instance. The two button helpers wire plain Buttons to cancel or
 * dismiss the dialog.
 */
package com.welvador.im4s.fulitong.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

public class CustomAlertDialog extends AlertDialog {

    /**
     * Sentinel for "no tint attribute"; show applies no filter then, as a colour int it would paint
     * the background opaque white.
     */
    private static int NONE = -1;
    private int tint = NONE;

    @Override
    public void setIcon(Drawable icon) {

        super.setIcon(icon);
    }

    @Override
    public void setIcon(int resId) {

        super.setIcon(resId);
    }

    @Override
    public void setTitle(CharSequence title) {

        super.setTitle(title);
    }

    @Override
    public void setView(View view) {

        super.setView(view);
    }

    protected CustomAlertDialog(Context context) {
        super(context);
        init();
    }

    protected CustomAlertDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {

        Resources.Theme theme = this.getContext().getTheme();
        TypedArray attrs = theme.obtainStyledAttributes(new int[] { android.R.attr.tint });

        // getColor yields NONE when the theme lacks the attribute. A theme tint of exactly opaque
        // white equals NONE, so it is skipped too.
        this.tint = attrs.getColor(0, NONE);
        // The colour has already been copied into tint, so the TypedArray can be returned to the
        // pool here.
        attrs.recycle();
    }

    @Override
    public void show() {

        super.show();

        // The tint is re-applied after super.show on every show, so the stored colour covers the
        // decor background each time the dialog appears.
        if (this.tint != NONE) {
            this.setTint(this.tint);
        }
    }

    public void setTint(int tint) {

        this.tint = tint;

        // The decor view must have a background drawable; if getBackground returns null, the
        // mutate call below throws.
        final Drawable d = this.getWindow().getDecorView().getBackground();

        // mutate gives this drawable its own state, so the filter does not reach other users of
        // the same resource. SRC_ATOP paints the tint only where the drawable has pixels, which
        // keeps its shape.
        d.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * cancel triggers any cancel listener before dismissing, whereas setPositiveButton only
     * dismisses.
     */
    public void setCancelButton(final Button button) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setPositiveButton(final Button button) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static class Builder extends AlertDialog.Builder {

        /**
         * Created in the constructor, so every setter call, create and show on one Builder act on
         * this single dialog.
         */
        private CustomAlertDialog dialog;

        public Builder(Context context) {

            super(context);

            this.dialog = new CustomAlertDialog(context);
        }

        public Builder(Context context, int theme) {

            // The theme goes only to the held dialog; the parent builder receives the context
            // alone.
            super(context);

            this.dialog = new CustomAlertDialog(context, theme);
        }

        @Override
        public CustomAlertDialog.Builder setPositiveButton(int textId, OnClickListener listener) {

            // Resource-id setters write to the held dialog too, like the text setters below.
            return this.setPositiveButton(getContext().getText(textId), listener);
        }

        @Override
        public CustomAlertDialog.Builder setNegativeButton(int textId, OnClickListener listener) {

            // textId is resolved through the builder's context, and the text and listener are set
            // directly on the held dialog.
            this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(textId), listener);

            return this;
        }

        @Override
        public CustomAlertDialog create() {

            // No new dialog is built; repeated calls return the same instance, which already
            // carries every value the overridden setters stored.
            return this.dialog;
        }

        @Override
        public CustomAlertDialog.Builder setMessage(CharSequence message) {

            this.dialog.setMessage(message);

            return this;
        }

        @Override
        public CustomAlertDialog.Builder setTitle(int titleId) {

            this.dialog.setTitle(titleId);

            return this;
        }

        @Override
        public CustomAlertDialog.Builder setTitle(CharSequence title) {

            this.dialog.setTitle(title);

            return this;
        }

        @Override
        public CustomAlertDialog.Builder setPositiveButton(CharSequence text, final OnClickListener listener) {

            this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);

            return this;
        }

        @Override
        public CustomAlertDialog.Builder setIcon(int iconId) {

            this.dialog.setIcon(iconId);

            return this;
        }

        @Override
        public CustomAlertDialog.Builder setView(View view) {

            this.dialog.setView(view);

            return this;
        }

        @Override
        public CustomAlertDialog show() {

            // Shows the held dialog, the one that create returns.
            this.dialog.show();

            return this.dialog;
        }
    }
}
