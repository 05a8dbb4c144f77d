/*
 * Static helpers that build and immediately show dialogs through CommonDialog.AlertDlgBuilder.
 * Variants come with or without a title, with fixed or caller-chosen buttons, or with a content
 * view supplied by the caller. Each helper creates a new builder, configures it, calls create,
 * shows the result and returns it, so callers get a dialog that is already on screen and keep the
 * reference to dismiss it. Depending on the variant, text arrives as string resource ids or as
 * plain strings.
 */
package com.norradex.appmarket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norradex.appmarket.R;

public class DialogUtils {
    /**
     * Untitled confirm dialog: the caller's message and positive label id, plus a cancel button
     * labelled from the app's cancel string with no listener attached.
     */
    public static Dialog showNoTitleConfirmDialog(Context context,
            String msg, int okClick, View.OnClickListener onOkClick) {
        CommonDialog.AlertDlgBuilder builder = new CommonDialog.AlertDlgBuilder(context);
        CommonDialog d = builder.init(0).setMessage(msg)
                .setPositiveButton(okClick, onOkClick)
                .setNegativeButton(R.string.dialogCancelButtonText, null)
                .create();
        d.show();
        return d;
    }
    /**
     * Untitled dialog with a null message, holding buttons only; each label is a string resource
     * id.
     */
    public static Dialog showNoTitleConfirmCancelDialog(Context context,
			int okClick, android.view.View.OnClickListener onOkClick,
			int cancelClick, android.view.View.OnClickListener onCancelClick) {
    	CommonDialog.AlertDlgBuilder builder = new CommonDialog.AlertDlgBuilder(context);
        builder.init(0);
        builder.setMessage(null);
        // A button is added only for an id above zero, so passing 0 for okClick or cancelClick
        // leaves that button out; e.g. (R.string.x, l, 0, null) yields a single positive button.
        if(okClick > 0)
        	builder.setPositiveButton(okClick, onOkClick);
        if(cancelClick > 0)
        	builder.setNegativeButton(cancelClick, onCancelClick);
        CommonDialog d = builder.create();
        d.show();
        return d;
    }    
    /**
     * Same as the untitled confirm dialog but titled from a string resource id; the cancel button
     * again has no listener.
     */
    public static Dialog showConfirmDialog(Context context,
            int title, String msg, int okClick,
            View.OnClickListener onOkClick) {
        CommonDialog.AlertDlgBuilder builder = new CommonDialog.AlertDlgBuilder(context);
        CommonDialog d = builder.setTitle(title).setMessage(msg)
                .setPositiveButton(okClick, onOkClick)
                .setNegativeButton(R.string.dialogCancelButtonText, null)
                .create();
        d.show();
        return d;
    }
    
    /**
     * Titled dialog where the caller picks both button labels and both listeners; both buttons are
     * always added, with no check on the ids.
     */
    public static Dialog showConfirmCancelDialog(Context context,
            int title, String msg, int okClick,
            View.OnClickListener onOkClick , int cancelClick , View.OnClickListener onCancelClick) {
        CommonDialog.AlertDlgBuilder builder = new CommonDialog.AlertDlgBuilder(context);
        CommonDialog d = builder.setTitle(title).setMessage(msg)
                .setPositiveButton(okClick, onOkClick)
                .setNegativeButton(cancelClick, onCancelClick)
                .create();
        d.show();
        return d;
    }
    /**
     * Dialog whose body is the given view, titled by a plain string, with at most one positive
     * button.
     */
    public static Dialog showCustomViewOkDialog(Context context,String title, String okStr, View.OnClickListener onOkClick,View mContentView){
    	CommonDialog.AlertDlgBuilder builder = new CommonDialog.AlertDlgBuilder(context);
    	builder.setTitle(title);
    	builder.setView(mContentView);
		// A null or empty okStr skips the button entirely, leaving a dialog with only the custom
		// view.
		if (okStr != null && !okStr.equals("")) {
			builder.setPositiveButton(okStr, onOkClick);
		}
		CommonDialog d = builder.create();
		d.show();
		return d;
    }
    /**
     * Delegates to the overload below with auto-close set to true.
     */
    public static Dialog showCustomViewOkCancelDialog(Context context,
    		String title, String okStr, View.OnClickListener onOkClick,
    		String canceStr, View.OnClickListener onCancelclicklistener,
    		View mContentView){
    	return showCustomViewOkCancelDialog( context, title,  okStr,  onOkClick,canceStr,  onCancelclicklistener,mContentView, true);
    }
    /**
     * Like the single-button variant, but also adds a negative button under the same null-or-empty
     * rule, and hands bautocancel to the builder's auto-close setting before anything else.
     */
    public static Dialog showCustomViewOkCancelDialog(Context context,
    		String title, String okStr, View.OnClickListener onOkClick,
    		String canceStr, View.OnClickListener onCancelclicklistener,
    		View mContentView, boolean bautocancel){
    	CommonDialog.AlertDlgBuilder builder = new CommonDialog.AlertDlgBuilder(context);
    	builder.setAutoClose(bautocancel);
    	builder.setTitle(title);
    	builder.setView(mContentView);
    	
    	if (okStr != null && !okStr.equals("")) {
    		builder.setPositiveButton(okStr, onOkClick);
    	}
    	if(canceStr!=null && !canceStr.equals("")){
    		builder.setNegativeButton(canceStr, onCancelclicklistener);
    	}
    	Dialog dialog = builder.create();
    	dialog.show();
    	return dialog;
    }
    /**
     * Titled dialog whose content is an empty ImageView created here; bCanCancel decides whether
     * the dialog can be cancelled.
     */
    public static Dialog showWaitingDialogDefault(Context context, String title, boolean bCanCancel){
    	CommonDialog.AlertDlgBuilder builder = new CommonDialog.AlertDlgBuilder(context);
        builder.setTitle(title);
        ImageView imgView = new ImageView(context);

        builder.setView(imgView);
        Dialog d = builder.create();
        // Cancelability is set on the created dialog rather than through the builder.
        d.setCancelable(bCanCancel);
        d.show();
        return d;
    }
    
    
    /**
     * Untitled form of the waiting dialog: the same init(0) and null message as the untitled
     * confirm-cancel dialog, an empty ImageView as content, and cancelability chosen by the
     * caller.
     */
    public static Dialog showWaitingDialogNoTitleDefault(Context context, boolean bCanCancel){
    	CommonDialog.AlertDlgBuilder builder = new CommonDialog.AlertDlgBuilder(context);
        builder.init(0);
        builder.setMessage(null);
        ImageView imgView = new ImageView(context);
        builder.setView(imgView);
        Dialog d = builder.create();
        d.setCancelable(bCanCancel);
        d.show();
        return d;
    }
}
