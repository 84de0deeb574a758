/*
 * Runs background work with a progress dialog and reports an Integer result code. onPreExecute
 * gets the activity through a weak reference and calls showDialog. Subclasses implement
 * doInBackground and call finishWithResult, which stores the code and dismisses the dialog. Both
 * dialog steps are skipped while enabled is false.
 */
package app.etc.sync;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialogFragment;

import com.lorrinor.ezetc.R;

import java.lang.ref.WeakReference;

public class BaseAsyncTask<Params,Progress> extends AsyncTask<Params,Progress,Integer> {

    /**
     * Set by showDialog and cleared by dismissDialog, so a second dismiss finds null and does
     * nothing.
     */
    public ProgressDialogFragment dialog;
    public int result = 0;
    public boolean enabled = true;
    /**
     * Weak, so a task that outlives its activity does not keep it alive, and getActivity2 may
     * return null.
     */
    public WeakReference<FragmentActivity> activityRef = null;
    public BaseAsyncTask(FragmentActivity activity){
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Null makes showDialog use the default updating string resource; subclasses override this to
     * supply their own text.
     */
    public String getDialogMessage(){
        return null;
    }

    public void dismissDialog(){
        if(!enabled)
            return;
        if(dialog!=null){
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    public FragmentActivity getActivity2(){
        return activityRef.get();
    }

    public void finishWithResult(Integer result){
        this.result = result;
        dismissDialog();
    }

    public void showDialog(FragmentActivity activity){
        if(!enabled)
            return;
        if(getDialogMessage()==null)
            dialog = ProgressDialogFragment.showWithMsgId(activity.getSupportFragmentManager(),R.string.etc_updating);
        else
            dialog = ProgressDialogFragment.showWithMessage(activity.getSupportFragmentManager(),getDialogMessage());
    }

    @Override
    public void onPreExecute(){
        FragmentActivity activity = getActivity2();
        if(activity == null) return;
        showDialog(activity);
    }

    @Override
    protected Integer doInBackground(Params... params) {
        // Subclasses must override this; the base version only throws.
        throw new AbstractMethodError();
    }
}
