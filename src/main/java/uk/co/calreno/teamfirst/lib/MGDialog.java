package uk.co.calreno.teamfirst.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A title-less dialog built from a layout. Subclasses wire up the views in initView.
 */
public abstract class MGDialog {

    private Context context;
    private int layout;
    protected Dialog dialog;

    public MGDialog(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    protected abstract void initView(Dialog d, View v);

    public void show() {

        this.dialog = new Dialog(this.context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = LayoutInflater.from(this.context).inflate(this.layout, null);
        this.dialog.setContentView(v);

        initView(this.dialog, v);

        this.dialog.show();

    }

    public void dismiss() {
        this.dialog.dismiss();
    }

}
