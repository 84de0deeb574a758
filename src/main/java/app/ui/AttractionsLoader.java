/*
 * Fetches the attraction data, parses it into the shared AttractionData.current and then posts the
 * outcome to the owning fragment's UI. A numeric result carries the outcome from parsing to
 * display: the server's HttpCode on success, or 99 after any parse or other failure. The progress
 * dialog is dismissed before either display branch runs. On success, only the first area's first
 * sub-area is shown.
 */
package app.ui;

import android.view.View;

import app.data.AttractionData;
import app.dialog.ProgressDialogFragment;

import com.lorrinor.ezetc.utility.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttractionsLoader implements Runnable {
    public final AttractionFragment owner;
    public final ProgressDialogFragment progressDialog;

    public AttractionsLoader(AttractionFragment owner, ProgressDialogFragment progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        // UI work below goes only through runOnUiThread, so this method can run on a worker
        // thread.
        String json = Utility.getAttractions();
        int result = 0;

        try {
            JSONObject jObject = new JSONObject(json);
            // HttpCode arrives as a string; text that is not an integer throws
            // NumberFormatException, which the general catch turns into 99.
            result = Integer.parseInt(jObject.getString("HttpCode"));
            if (result == 0) result = 0;
            // The shared data is replaced whenever parsing succeeds, even when HttpCode is
            // nonzero; it is displayed only when the code is 0.
            AttractionData.current = new AttractionData(jObject);
        }
        catch (JSONException e) {
            result = 99;
            e.printStackTrace();
        }
        catch (Exception e) {
            result = 99;
            e.printStackTrace();
        }

        // Dismissing with state loss allowed avoids the exception a plain dismiss throws after the
        // host has saved its state.
        progressDialog.dismissAllowingStateLoss();
        try {
            if (result == 0) {
                // getActivity returns null once the fragment is detached; the resulting
                // NullPointerException is caught below and the result is dropped.
                owner.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<AttractionData.Area> area = AttractionData.current.areas;
                        // If there are no areas, or the first area has no names, nothing is shown
                        // and the list keeps its previous items. Example: areas [A with names [B,
                        // C]] gives title A/B and only the attractions filtered by B.
                        if (area.size() != 0) {
                            String firstArea = area.get(0).name;
                            if (area.get(0).areaNames.size() != 0) {
                                String firstAreaName = area.get(0).areaNames.get(0);
                                List<AttractionData.Attraction> currentAttractions = AttractionData.current
                                        .filterAttractions(firstAreaName);
                                owner.showTitle(firstArea, firstAreaName);
                                owner.adapter.setItems(currentAttractions, true);
                            }
                        }
                    }
                });
            } else {
                owner.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the list is swapped for the empty layout.
                        owner.emptyLayout.setVisibility(View.VISIBLE);
                        owner.recyclerView.setVisibility(View.GONE);
                    }
                });
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
