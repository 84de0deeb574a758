/*
 * Provides static helpers for LINE SDK login and related plumbing. Two helpers build URIs from
 * query parameters and path segments. createLoginIntent builds an Intent that starts
 * LineAuthenticationActivity with the config and params as extras, and parseLoginResult reads the
 * outcome from the Intent that comes back under the "authentication_result" key. The remaining
 * helpers store a nullable Date in a Parcel and round floats.
 */
package app.main.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Parcel;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public final class LineAuthUtils {

    /**
     * Parameters are appended in the map's iteration order, so a LinkedHashMap from toParamMap
     * keeps the order of its arguments. appendQueryParameter encodes both keys and values.
     */
    public static Uri appendQueryParams(Uri baseUri, Map<String, String> params) {
        Builder builder = baseUri.buildUpon();
        Iterator iterator = params.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry<String, String> param = (Entry)iterator.next();
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }

        return builder.build();
    }

    /**
     * Arguments alternate key, value, so ("a", "1", "b", "2") gives {a=1, b=2}. A repeated key
     * keeps its first position but takes the later value. No arguments give an empty map.
     */
    public static Map<String, String> toParamMap(String... params) {
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Odd number of key and Value");
        } else {
            LinkedHashMap map = new LinkedHashMap();

            for(int i = 0; i < params.length; i += 2) {
                map.put(params[i], params[i + 1]);
            }

            return map;
        }
    }

    /**
     * appendEncodedPath treats each segment as already percent-encoded, so callers must encode
     * reserved characters themselves. For example, ("a", "b") appends /a/b.
     */
    public static Uri appendPaths(Uri baseUri, String... paths) {
        Builder builder = baseUri.buildUpon();
        String[] segments = paths;
        int count = paths.length;

        for(int index = 0; index < count; ++index) {
            String path = segments[index];
            builder.appendEncodedPath(path);
        }

        return builder.build();
    }

    public static Intent createLoginIntent(Context context, String channelId, LineAuthenticationParams loginParams) {
        LineAuthenticationConfig config = new LineAuthenticationConfig.Builder(channelId).build();
        Intent intent = new Intent(context, LineAuthenticationActivity.class);
        intent.putExtra("authentication_config", config);
        intent.putExtra("authentication_params", loginParams);
        return intent;
    }

    /**
     * Never returns null. A null intent and an intent without the result extra both become an
     * INTERNAL_ERROR result with error code -1 and a message naming the case.
     */
    public static LineLoginResult parseLoginResult(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, new LineApiError(-1, "Callback intent is null"));
        } else {
            LineLoginResult loginResult = (LineLoginResult)data.getParcelableExtra("authentication_result");
            return loginResult == null ? new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, new LineApiError(-1, "Authentication result is not found.")) : loginResult;
        }
    }

    /**
     * -1 marks null and must match writeNullableDate, and the two calls must sit at the same
     * position in the parcel. A Date exactly one millisecond before the epoch would also read back
     * as null.
     */
    public static Date readNullableDate(Parcel in) {
        long expireDate = in.readLong();
        return expireDate != -1L ? new Date(expireDate) : null;
    }

    public static void writeNullableDate(Parcel out, Date date) {
        long expireTime = date != null ? date.getTime() : -1L;
        out.writeLong(expireTime);
    }

    /**
     * A decimals value outside 1..8 returns the input unchanged. For 3.14159f with 2 decimals,
     * factor is 100 and round(314.159) is 314, giving 3.14. Math.round on a float returns an int,
     * so a very large product saturates at Integer.MAX_VALUE.
     */
    public static float roundToDecimals(float original, int decimals) {
        float result = original;
        if (decimals > 0 && decimals <= 8) {
            long factor = (long)Math.pow(10.0D, (double)decimals);
            result = (float)Math.round(original * (float)factor) / (float)factor;
        }

        return result;
    }
}
