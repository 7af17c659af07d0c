/*
 * Keeps at most one blocking "please wait" dialog app-wide in a static field. Constructing with
 * true dismisses any earlier dialog and shows a new, non-cancelable one; constructing with false
 * dismisses it and clears the field.
 */
package com.sysafen.commonlibrary;

import android.app.ProgressDialog;
import android.content.Context;

import com.pelravex.digitalgorkha.signwithdg.R;

public class progressDialog {

    private static ProgressDialog progressDialog = null;

    public progressDialog(){

    }

    public progressDialog(Context ctx, Boolean isDialogVisbile){

        if(isDialogVisbile) {
            if(progressDialog!=null)
                progressDialog.dismiss();

            progressDialog = new ProgressDialog(ctx);

            progressDialog.setMessage(ctx.getResources().getString(R.string.PLEASE_WAIT));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }else{
            if(progressDialog!=null)
                progressDialog.dismiss();
            progressDialog = null;
        }

    }


    /**
     * Dismisses but leaves the static reference set.
     */
    public void dismissProgress(){
    if(progressDialog!=null)
        progressDialog.dismiss();
    }
}
