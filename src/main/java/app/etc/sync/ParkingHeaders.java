/*
 * Builds the HTTP request headers for each city's parking-fee site, combining a shared cookie and
 * user agent with fixed Host, Referer, Accept and encoding values. The caller sets cookie and
 * userAgent, calls fillHeadersForCity, then reads headers.
 */
package app.etc.sync;

import java.util.HashMap;
import java.util.Map;

public class ParkingHeaders {
    public static ParkingHeaders instance;
    public String cookie;
    public String userAgent;
    /**
     * One map reused across calls. A known city overwrites the same eight keys, so an earlier
     * city's values are replaced rather than added to. Only an unknown city empties the map.
     */
    public Map<String,String> headers = new HashMap<>();

    /**
     * Matches the city's exact name in Traditional Chinese; a null city throws
     * NullPointerException from the string switch.
     */
    public void fillHeadersForCity(String city){

        switch (city){
            // Every case sets the same eight header names. They differ only in Host and Referer,
            // the Accept and Accept-Encoding lists, the Accept-Language value and, for three
            // cities, extra cookie pairs.
            case "台北市":
                // The cookie is stored as given, so if cookie was never set this key maps to null.
                headers.put("Cookie",cookie);
                headers.put("User-Agent",userAgent);
                headers.put("Connection","keep-alive");
                headers.put("Host","parkingfee.pma.gov.taipei");
                headers.put("Referer","https://parkingfee.pma.gov.taipei/");
                headers.put("Accept","image/png,image/svg+xml,image/*;q=0.8,video/*;q=0.8,*/*;q=0.5");
                headers.put("Accept-Encoding","br, gzip, deflate");
                headers.put("Accept-Language","zh-tw");
                break;

            case "新北市":
                headers.put("Cookie",cookie);
                headers.put("User-Agent",userAgent);
                headers.put("Connection","keep-alive");
                headers.put("Host","parkweb.traffic.ntpc.gov.tw");
                headers.put("Referer","https://parkweb.traffic.ntpc.gov.tw/");
                headers.put("Accept","image/png,image/svg+xml,image/*;q=0.8,video/*;q=0.8,*/*;q=0.5");
                headers.put("Accept-Encoding","br, gzip, deflate");
                headers.put("Accept-Language","zh-tw");
                break;

            case "彰化縣":
                headers.put("Cookie",cookie);
                headers.put("User-Agent",userAgent);
                headers.put("Connection","keep-alive");
                headers.put("Host","chpark.chcg.gov.tw");
                headers.put("Referer","https://chpark.chcg.gov.tw/");
                headers.put("Accept","image/webp,image/apng,image/*,*/*;q=0.8");
                headers.put("Accept-Encoding","gzip, deflate, br");
                headers.put("Accept-Language","zh-tw");
                break;

            case "新竹縣":
                // Appends fixed visitor-counter cookie pairs after the caller's cookie, joined
                // with "; " as a Cookie header requires.
                headers.put("Cookie",cookie+"; visitortoday2019-12-31=1; visitortotal0000-00-00=1");
                headers.put("User-Agent",userAgent);
                headers.put("Connection","keep-alive");
                headers.put("Host","hcpark.hchg.gov.tw");
                headers.put("Referer","https://hcpark.hchg.gov.tw/");
                headers.put("Accept","image/png,image/svg+xml,image/*;q=0.8,video/*;q=0.8,*/*;q=0.5");
                headers.put("Accept-Encoding","br, gzip, deflate");
                headers.put("Accept-Language","zh-tw");
                break;

            case "新竹市":
                // Appends a different set of fixed cookie pairs from the other counties, including
                // a literal Key=Value pair.
                headers.put("Cookie",cookie+"; visitortoday=1; visitortotal=1; Key=Value");
                headers.put("User-Agent",userAgent);
                headers.put("Connection","keep-alive");
                headers.put("Host","hispark.hccg.gov.tw");
                headers.put("Referer","https://hispark.hccg.gov.tw/");
                headers.put("Accept","image/png,image/svg+xml,image/*;q=0.8,video/*;q=0.8,*/*;q=0.5");
                headers.put("Accept-Encoding","br, gzip, deflate");
                headers.put("Accept-Language","zh-tw");
                break;

            case "苗栗縣":
                headers.put("Cookie",cookie+"; visitortoday2019-12-31=1; visitortotal0000-00-00=1");
                headers.put("User-Agent",userAgent);
                headers.put("Connection","keep-alive");
                headers.put("Host","tfpark.futek.com.tw");
                // The only plain-http Referer, and its encoding list leaves out br.
                headers.put("Referer","http://tfpark.futek.com.tw/");
                headers.put("Accept","image/png,image/svg+xml,image/*;q=0.8,video/*;q=0.8,*/*;q=0.5");
                headers.put("Accept-Encoding","gzip, deflate");
                headers.put("Accept-Language","zh-tw");
                break;

            case "台中市":
                headers.put("Cookie",cookie);
                headers.put("User-Agent",userAgent);
                headers.put("Connection","keep-alive");
                headers.put("Host","tcparking.taichung.gov.tw");
                headers.put("Referer","https://tcparking.taichung.gov.tw/ParkWeb/PublicService/ParkingFee");
                // Unlike the image-oriented cases, this one accepts JSON or script responses and
                // sends a weighted language list.
                headers.put("Accept","application/json, text/javascript, */*; q=0.01");
                headers.put("Accept-Encoding","gzip, deflate, br");
                headers.put("Accept-Language","zh-TW,zh;q=0.9,en-US;q=0.8,en;q=0.7");
                break;


            case "基隆市":
                headers.put("Cookie",cookie);
                headers.put("User-Agent",userAgent);
                headers.put("Connection","keep-alive");
                headers.put("Host","park.klcg.gov.tw");
                headers.put("Referer","https://park.klcg.gov.tw/");
                headers.put("Accept","image/webp,image/apng,image/*,*/*;q=0.8");
                headers.put("Accept-Encoding","gzip, deflate, br");
                headers.put("Accept-Language","zh-TW,zh;q=0.9,en-US;q=0.8,en;q=0.7");
                break;

            case "宜蘭縣":
                headers.put("Cookie",cookie);
                headers.put("User-Agent",userAgent);
                headers.put("Connection","keep-alive");
                headers.put("Host","park.e-land.gov.tw");
                headers.put("Referer","https://park.e-land.gov.tw/search");
                headers.put("Accept","image/webp,image/apng,image/*,*/*;q=0.8");
                headers.put("Accept-Encoding","gzip, deflate, br");
                headers.put("Accept-Language","zh-TW,zh;q=0.9,en-US;q=0.8,en;q=0.7");
                break;
            // An unknown city clears the map, so no headers from a previously chosen city remain
            // to be sent.
            default:
                headers.clear();
                break;


        }
    }
}
