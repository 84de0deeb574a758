/*
 * Fetches a code string over HTTP on a background thread and hands it to the owning dialog.
 * doInBackground posts to the first argument passed to execute, adding headers from the owner's
 * callback. It reads the body through the owner, decodes its escapes, parses it as JSON and takes
 * the "codeString" field. onPostExecute then runs on the main thread and passes any non-null
 * result to the owner's loadDataUrlImage.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrinor.ezetc.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class CodeFetchTask extends AsyncTask<String, Void, String> {
    public final String	url;
    public final ParkingFeeDialog owner;

    public CodeFetchTask(ParkingFeeDialog owner, String url) {
        this.owner		= owner;
        this.url		= url;
    }

    @Override
    public String doInBackground(String... params) {
        String code	= null;

        try {
            // No request is made unless the owner has a callback, a context and a network
            // connection; otherwise null is returned and onPostExecute does nothing.
            if( owner.callback != null ) {
                if( owner.getContext( ) != null &&
                    Utility.IsNetworkAvailable( owner.getContext( ) ) ) {
                    Map<String, String> headers = owner.callback.getHeaders();
                    URL u = new URL( params[0] );
                    // Firebase Performance wraps the connection so that the request is measured;
                    // the cast assumes an HTTP(S) URL.
                    HttpURLConnection connection = ((HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection()));

                    connection.setRequestMethod( "POST" );

                    // Each header from the callback becomes a request property, and all of them
                    // must be set before connect.
                    if( headers != null ) {
                        for( Iterator<String> it = headers.keySet().iterator( );
                             it.hasNext( ); ) {
                            String key = it.next( );
                            connection.setRequestProperty( key, headers.get( key ) );
                        }
                    }

                    connection.connect( );

                    InputStream is = connection.getInputStream();
                    String result = owner.readStream(is);
                    // Escape sequences in the body are decoded before JSON parsing, so the parser
                    // sees the decoded text.
                    result = owner.decodeUnicodeEscapes(result).toString();
                    is.close();

                    JSONObject json = new JSONObject( result );
                    // optString returns an empty string when "codeString" is missing, and that
                    // non-null value still reaches loadDataUrlImage.
                    code	= json.optString( "codeString" );
                }
            }
        } catch (JSONException e) {
            e.toString( );
        } catch (IOException e) {
            e.toString();
        }

        // null means the request was skipped or ended in a JSON or I/O exception.
        return( code );
    }

    @Override
    public void onPostExecute( String result ) {
        if( result != null ) {
            owner.loadDataUrlImage( result );
            super.onPostExecute(result);
        }
    }
}
