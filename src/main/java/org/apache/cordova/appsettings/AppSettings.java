/*
 * Handles the single action "get": each argument is read as a key and looked up in the web view's
 * Cordova preferences. The keys and their values are returned to the caller as one JSON object.
 */
package org.apache.cordova.appsettings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)throws JSONException {

        JSONObject result = new JSONObject();

        if( action.equals( "get" ) ) {

            try {
                CordovaPreferences preferences = this.webView.getPreferences();

                for( int i = 0; i < args.length(); i++ ) {
                    String key = args.getString(i);

                    // Keys with no preference are left out of the result instead of mapping to
                    // null.
                    String value = preferences.getString(key, null);

                    if(value!=null) {
                        result.put(key, value);
                    }
                }       
                callbackContext.success(result);
            }
            catch( Exception e ) {
                // Any exception sends error code 0 and no partial result.
                callbackContext.error(0);
            }
        }
        else {
            return false;
        }

        return true;
    }
}
