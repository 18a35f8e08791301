/*
 * Wraps an AlertDialog whose content view is inflated from the layout id a subclass supplies.
 * buildDialog must run before show, dismiss, getView or getDialog, because the fields those
 * methods use stay null until it does.
 */
package com.landaria.slideshow.videoeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseDialog {
    private AlertDialog dialog;
    private View view;
    private AlertDialog.Builder builder;
    private Context context;

    public BaseDialog(Context context) {
        this.context = context;
    }
    public View getView(){
        return view;
    }

    public void show(){
        dialog.show();
    }

    public void buildDialog(){
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        builder = new AlertDialog.Builder(context);
        builder.setView(view);
        dialog = builder.create();
    }

    /**
     * Called from buildDialog, so it must not rely on state a subclass sets after that call.
     */
    public abstract int getLayoutId();

    public AlertDialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
