/*
 * Shows a dialog holding only a percentage text, driven by JavaScript calls to the actions "show",
 * "setValue" and "hide". "show" opens a fresh dialog at 0% and starts a background thread that
 * adds one percent per tick until 100%. "setValue" writes a given number into the dialog, and
 * "hide" dismisses it. Work on the dialog is posted to the UI thread. The counter thread and the
 * action methods share _progress, _counter and progressDialog under the plugin's own lock.
 */
package il.co.dradaza;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ProgressHUD extends CordovaPlugin {
    public  int       confirmResult = -1;
    private static final String LOG_TAG = "ProgressHUD";
  /**
   * Counter state, reset by startProcess and raised only by the counter thread; setValue does not
   * change it, so the next tick shows this count again.
   */
  private int _progress;
    public boolean execute (final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Returns true without calling success or error on the callback.
        if (cordova.getActivity().isFinishing()) {
            return  true;
            }
        if (action.equals("show")) {

            progressStart("","");          
            progressValue(0);
            startProcess (args.getInt(0));
        }
        
        else if (action.equals("hide")) { 
           progressStop();         
        } 
        else if (action.equals("setValue")) {     
            progressValue(args.getInt(0));
        } 
        else return false;
  
        callbackContext.success();
        return true;
    }
    private Thread _counter;
    private synchronized void startProcess (final int seconds) 
   {
        _progress = 0;         
             _counter = new Thread() {
        					public void run() {
                                // Each tick is a hundredth of the requested time, so 100 ticks
                                // take about that many seconds; for example 5 seconds gives 50 ms
                                // per step.
                                int stepMillis = seconds * 10;
        						while (true) {
        							try {Thread.sleep( stepMillis );
        							}
        							catch (Exception e) {}
									
              // If the UI thread has not yet run the dialog creation posted by progressStart,
              // progressDialog is still null here and the counter ends at once.
              synchronized (ProgressHUD.this) {
                // Stops at 100%, once progressStop has cleared the dialog or once a later show
                // has begun.
                if ( _progress >= 100 || progressDialog == null || _counter != this) {
                    return;
                                }
									_progress++;                              
									progressValue(_progress);
              }
        						}
        					}
        				};
             _counter.start();
    }

    protected volatile ProgressActivity progressDialog = null;

    // Shows the progress dialog
    public synchronized void progressStart(final String title, final String message) {
        // Clearing the reference makes any counter thread still running see a different _counter
        // and exit on its next tick.
        _counter = null;
        // The dismissal is queued on the UI thread before the creation below, so the old dialog is
        // closed before progressDialog points at the new one.
        progressStop();
        cordova.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog = createProgressDialog(cordova);

                progressDialog.getWindow().setBackgroundDrawable(null);
                // don't dim the activity behind the dialog
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                progressDialog.show();


            }
        });
    }
	
    public synchronized void progressValue(final int value) {
        cordova.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Updates may arrive after hide or before the dialog exists; they are dropped.
                if (progressDialog != null) {
                  progressDialog.setProgress( value );
                }
           }
        });
    }
	
    // Hides the progress dialog
    // Inconsequential if there is no active dialog
    public synchronized void progressStop() {
        cordova.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
              if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;  
              }
            }
        });
    }
	
	
    private ProgressActivity createProgressDialog( CordovaInterface cordova) {
           return new ProgressActivity(cordova.getActivity());
    }

	
    /**
     * The text view is built in onCreate, which Dialog runs on the first show(), so setProgress
     * works only after show.
     */
    public class ProgressActivity extends Dialog {

      private  TextView txt ;


      public ProgressActivity(Activity context) {
            super (context);

       }

        @Override
       protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            txt = new TextView(this.getContext());
            txt.setTextSize(32);
            setContentView(txt);
       }
       public void setProgress(final int pct) {
         txt.setText(" "+pct+"% ");
       }
     }
}
