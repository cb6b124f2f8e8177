package app.mivator;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.lorronix.android.irplus.CodefinderActivity;
import app.remote.UiHelper;

/**
 * The Class CodeFinderTask. Used to load the codes of the code finder in the background
 * while a progress dialog is shown.
 */
public class CodeFinderTask extends AsyncTask {

    /** The progress dialog. */
    private ProgressDialog progressDialog;
    
    /** The activity. */
    private CodefinderActivity activity;

    /**
     * Instantiates a new code finder task.
     *
     * @param activity the activity
     */
    public CodeFinderTask(CodefinderActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected String doInBackground(Object... params) {
        // Works on the activity passed in params[0]. The constructor's activity is used only for
        // the progress dialog.
        CodefinderActivity activity = (CodefinderActivity) params[0];
        activity.loadCodes();

        // loadCodes runs on the worker thread. The list refresh must be posted to the UI thread.
        activity.runOnUiThread(() -> activity.refreshList());

        return null;
    }

    /**
     * Dismisses progress dialog.
     *
     * @param result the task result string
     */
    protected void dismissProgress(String result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns null, so result is null here.
        dismissProgress((String) result);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // The dialog is shown before the background work starts and is dismissed in onPostExecute.
        progressDialog = UiHelper.createProgressDialog(activity);
    }

}
