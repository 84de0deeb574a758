/*
 * Shows a route's vertices as a list of fare rows, each with a route icon, a name, a distance and
 * three fares. newInstance packs the path and a mode into the arguments, and onCreate reads them
 * back. For any nonzero mode, onCreate also recomputes the fares on a copy before the list is
 * built. FareAdapter reads the path and mode fields directly, so onCreate must have run before
 * rows are bound. The mode also chooses which of two cost titles each row shows.
 */
package app.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.etc.sync.RouteIconTable;
import app.client.core.list.DividerDecoration;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.ICVertex;
import com.lorrinor.ezetc.fmdb.ShortPathHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FarePathFragment extends BaseFragment {
    public RecyclerView recyclerView = null;
    /**
     * Vertices to show, one row each; stays null when no arguments were set, and getItemCount
     * reads its size.
     */
    public ArrayList<ICVertex> path = null;
    /**
     * One decimal place for distances and fares, so 7.5 prints as 7.5 and 12 as 12.0.
     */
    public DecimalFormat fareFormat = new DecimalFormat("0.0");

    private static final String ARGUMENT_PATH = "Path";
    private static final String ARGUMENT_MODE = "Mode";

    /**
     * 0 leaves fares as passed in; any other value triggers the fare rewrite in onCreate and the
     * other cost title.
     */
    public int mode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            mode = args.getInt(ARGUMENT_MODE);
            path = args.getParcelableArrayList(ARGUMENT_PATH);

            // Fares are rewritten on copies of the vertices taken from the arguments. Example: w0
            // of 10.0 becomes 7.5, or 7.5 * 0.8 = 6 when the previous vertex was also
            // discount-tagged, as the fast fare counts it.
            if (mode != 0) {
                // Single rate: every fare is cut to 75%, and a discount segment that follows
                // another discount segment takes a further 20% off
                Parcel parcel = Parcel.obtain();
                // The copy is built by writeTypedList and then createTypedArrayList with
                // ICVertex.CREATOR. The data position has to be reset to 0 in between, or reading
                // would start at the end of what was written.
                parcel.writeTypedList(path);
                parcel.setDataPosition(0);
                path = parcel.createTypedArrayList(ICVertex.CREATOR);
                // The Parcel is released as soon as the copy exists.
                parcel.recycle();
                // True when the previous vertex was counted as part of a discount run.
                boolean lastEtag = false;
                for (ICVertex v : path) {
                    float weight0 = v.w0 * 0.75f;
                    float weight1 = v.w1 * 0.75f;
                    float weight2 = v.w2 * 0.75f;

                    // lastEtag stays true through a run of discount vertices. Every vertex after
                    // the first in the run gets the extra 0.8 factor. The first one gets only
                    // 0.75.
                    if (lastEtag) {
                        if (ShortPathHandler.IsDiscountTag(v.tag)) {
                            weight0 *= 0.8f;
                            weight1 *= 0.8f;
                            weight2 *= 0.8f;
                        }
                        else {
                            // A non-discount vertex ends the run, so the next discount vertex
                            // starts a new run and gets only 0.75.
                            lastEtag = false;
                        }
                    }
                    else {
                        // Outside a run, this vertex keeps the plain 0.75 and only decides whether
                        // the next one may get the 0.8 factor.
                        lastEtag = ShortPathHandler.IsDiscountTag(v.tag);
                    }

                    // Written into the copied vertex, which is the one the adapter later reads.
                    v.w0 = weight0;
                    v.w1 = weight1;
                    v.w2 = weight2;
                }
            }
        }
    }

    /**
     * Stores the path and mode as fragment arguments, which the platform keeps across recreation
     * and onCreate reads back.
     */
    public static FarePathFragment newInstance(ArrayList<ICVertex> path, int mode) {
        FarePathFragment fragment = new FarePathFragment();
        Bundle arguments = new Bundle();

        arguments.putParcelableArrayList(ARGUMENT_PATH, path);
        arguments.putInt(ARGUMENT_MODE, mode);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle("\u901a\u884c\u8def\u7dda(\u55ae\u7a0b)");

        View layout = inflater.inflate(R.layout.recycleview_layout, container, false);

        recyclerView = layout.findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), manager.getOrientation()));
        recyclerView.setAdapter(new FareAdapter());

        return layout;
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets their values.
     */
    public class FareViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, distanceView, cost0View, cost1View, cost2View, costTitleView;
        public ImageView iconView;

        public FareViewHolder(View parent) {
            super(parent);
            iconView = parent.findViewById(R.id.icon);
            nameView = parent.findViewById(R.id.text);
            distanceView = parent.findViewById(R.id.distance);
            cost0View = parent.findViewById(R.id.cost_0);
            cost1View = parent.findViewById(R.id.cost_1);
            cost2View = parent.findViewById(R.id.cost_2);
            costTitleView = parent.findViewById(R.id.cost_title);
        }
    }

    public class FareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public LayoutInflater inflater;

        FareAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so the view type is always 0.
            return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FareViewHolder holder;
            View view;

            view = inflater.inflate(R.layout.list_item_fare_path, parent, false);
            holder = new FareViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FareViewHolder hold = (FareViewHolder) holder;
            // position indexes path directly, so path must be non-null once rows are bound.
            ICVertex vertex = path.get(position);

            int icon = RouteIconTable.getRouteIcon(vertex.segment);
            hold.iconView.setImageResource(icon);
            hold.nameView.setText(vertex.name);
            // wo is shown as the distance with a Km suffix; w0, w1 and w2 are the three fares.
            hold.distanceView.setText(fareFormat.format(vertex.wo) + "Km");
            hold.cost0View.setText("$" + fareFormat.format(vertex.w0));
            hold.cost1View.setText("$" + fareFormat.format(vertex.w1));
            hold.cost2View.setText("$" + fareFormat.format(vertex.w2));

            // The title depends only on mode, so every row shows the same one.
            if (mode == 0) {
                hold.costTitleView.setText("\u4e00\u822c\u8cbb\u7387");
            }
            else {
                hold.costTitleView.setText("\u55ae\u4e00\u8cbb\u7387");
            }
        }

        @Override
        public int getItemCount() {
            return path.size();
        }
    }
}
