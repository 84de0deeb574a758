/*
 * Fetches the attractions payload, parses it into the shared AttractionData.current and, on
 * success, posts a filtered and sorted attraction list to the parking map view model on the UI
 * thread. A failure of any kind returns early, so attractionsLiveData and loadCount are left as
 * they were.
 */
package app.screens.parkingmap;

import androidx.fragment.app.FragmentActivity;

import androidx.lifecycle.MutableLiveData;

import app.data.AttractionData;
import app.data.AttractionSortComparator;

import com.lorrinor.ezetc.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttractionsLoader implements Runnable {

    public final ParkingMapViewModel viewModel;
    public final FragmentActivity activity;

    public AttractionsLoader(ParkingMapViewModel viewModel, FragmentActivity activity) {
        this.viewModel = viewModel;
        this.activity = activity;
    }

    @Override
    public void run() {
        String str = Utility.getAttractions();
        // 99 marks failure. Only an HttpCode field that parses to 0, followed by a successful
        // AttractionData build, reaches the posting step. A missing field, non-numeric text or any
        // exception resets it to 99.
        int httpCode = 99;
        try {
            JSONObject jsonObj = new JSONObject(str);
            httpCode = Integer.parseInt(jsonObj.getString("HttpCode"));
            if (0 == httpCode) httpCode = 0;
            AttractionData.current = new AttractionData(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            httpCode = 99;
        } catch (Exception e) {
            e.printStackTrace();
            httpCode = 99;
        }

        if (0 != httpCode) {
            return;
        }


        try {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    MutableLiveData<List<AttractionData.Attraction>> l = viewModel.attractionsLiveData;

                    // copy data and sort
                    AttractionData data = AttractionData.current;
                    // The list is built from AttractionData.current as it is when the UI runnable
                    // runs, not from a reference kept from the parse above.
                    List<AttractionData.Attraction> list = new ArrayList<>();
                    if (data.attractions.size() != 0) {
                        for (AttractionData.Attraction attraction : data.attractions) {
                            // Only attractions whose liveCamera is "0" or "2" pass, and among
                            // those any classified "精選" is dropped. For example, liveCamera "1" is
                            // excluded whatever its class.
                            if (attraction.liveCamera.compareToIgnoreCase("2") == 0 || attraction.liveCamera.compareToIgnoreCase("0") == 0) {
                                if (attraction.classify.equals("精選")) continue;
                                list.add(attraction);
                            }
                        }
                        Collections.sort(list, new AttractionSortComparator(data));
                    }
                    l.setValue(list);

                    // loadCount starts at 0 in the view model, so the first successful load makes
                    // it 1. An empty attraction list still counts as a load.
                    MutableLiveData<Integer> pageNumber = viewModel.loadCount;
                    pageNumber.setValue(pageNumber.getValue() + 1);
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
