/*
 * Shows the attractions of one chosen area name in a RecyclerView, read from the shared
 * AttractionData.current, with a search dialog that picks the area, the area name and a compact or
 * detailed layout. The inner adapter maps row positions to items in two ways: compact mode packs
 * three items into each pair of rows, and detailed mode shows one item per row, with an ad row at
 * every sixth position once adsLoaded is set. Detailed non-YouTube rows start a FrameGrabber
 * thread, kept in the parallel loaders and threads lists at the row's position, and the scroll
 * listener pauses or resumes these by visibility. releaseLoaders runs before a search swaps the
 * list, so the lists restart empty for the new rows. When onStart finds no data it either shows
 * the empty layout when offline or starts an AttractionsLoader thread behind a progress dialog.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AttractionData;
import app.dialog.AlertDialogFragment;
import app.dialog.AttractionSearchDialog;
import app.dialog.ProgressDialogFragment;
import app.etc.sync.EventLogger;
import app.etc.sync.FrameGrabber;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class AttractionFragment extends BaseFragment
        implements View.OnClickListener {

    public AttractionFragment() {}

    public static final int DEFAULT_VALUE = 0;

    /**
     * Set in onAttach; used as the Context for FrameGrabber instances and for EventLogger in the
     * holders' click handlers.
     */
    public Context context;

    public TextView titleView;
    public ConstraintLayout searchLayout;
    public LinearLayout emptyLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public AttractionAdapter adapter;

    /**
     * Read by the adapter to decide whether detailed mode inserts ad rows; onCreateView requests
     * ads only while it is false. nativeAds is indexed by AdHolder binding, and onDestroy destroys
     * each non-null entry.
     */
    public boolean adsLoaded = false;
    public ArrayList<NativeAd> nativeAds = new ArrayList<>();
    public AdLoader adLoader = null;

    /**
     * Parallel lists indexed by adapter position: loaders.get(i) is the runnable of
     * threads.get(i). Disabled FrameGrabber entries fill positions with no live loader (skipped
     * rows, ad rows, stopped loaders), so a row's index matches its position.
     */
    public ArrayList<Thread> threads;
    public ArrayList<FrameGrabber> loaders;

    public Handler handler;

    /**
     * -1 for both means no search has been confirmed yet and the first area with its first area
     * name is shown; the search callback stores the indices AttractionData reports for the picked
     * pair.
     */
    public int tabIndex = -1;
    public int spotIndex = -1;

    public AttractionSearchDialog searchDialog = null;

    /**
     * Set when a retry timer starts; while it stays true, scheduleRetry starts no further timer.
     */
    public boolean retryScheduled = false;
    public CountDownTimer retryTimer;

    /**
     * Called from the WebView clients when a page finishes loading without network. The flag check
     * keeps repeated page-finish events from stacking timers; NetworkRetryTimer gets the owner
     * with 30000 and 1000 as its timing arguments, is started at once, and its reference is kept
     * in retryTimer.
     */
    public static void scheduleRetry(AttractionFragment owner) {
        if (!owner.retryScheduled) {
            owner.retryScheduled = true;
            owner.retryTimer = new NetworkRetryTimer(owner, 30000, 1000).start();
        }
    }

    /**
     * Stops loaders in two passes: running is cleared on each FrameGrabber, then each live thread
     * is interrupted so one blocked in wait or sleep wakes up. Both lists are then emptied, so the
     * next bind starts padding from index 0. Called before a search swaps the items and from
     * onDestroy.
     */
    public final void releaseLoaders() {
        for (FrameGrabber item : loaders) {
            if (item != null) {
                item.running = false;
            }
        }

        for (Thread item : threads) {
            if (item != null) {
                if (item.isAlive())
                    item.interrupt();
            }
        }

        threads.clear();
        loaders.clear();
    }

    /**
     * Title is the area and the area name joined by one space.
     */
    public final void showTitle(String area, String areaName) {
        titleView.setText(area + " " + areaName);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the search bar is wired to this listener. Opening the dialog needs loaded data with
        // at least one area; otherwise the click is ignored.
        if (vid == R.id.attraction_search_ll) {
            if (AttractionData.current == null) {
                return;
            }

            if (AttractionData.current.areas.size() == 0) {
                return;
            }

            if (searchDialog != null) {
                searchDialog = null;
            }

            // The current indices go to the dialog as TAB and SPOT, still -1 when nothing has been
            // picked yet.
            int tmpTabIndex = tabIndex;
            int tmpSpotIndex = spotIndex;

            AttractionSearchDialog temp = new AttractionSearchDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("TAB", tmpTabIndex);
            bundle.putInt("SPOT", tmpSpotIndex);
            temp.setArguments(bundle);
            searchDialog = temp;

            temp.listener = new AttractionSearchDialog.SearchCallback() {
                @Override
                public void onSearchConfirmed(String area, String areaName, boolean compactMode) {
                    // test if data updated; -1 means the first area and spot are shown
                    int currentTab = tabIndex < 0 ? 0 : tabIndex;
                    int currentSpot = spotIndex < 0 ? 0 : spotIndex;
                    // Looks up the pair now on screen to compare with the picked one; with both
                    // indices at -1 this is area 0 and name 0, the pair that onStart titles and
                    // the adapter constructor loads by default.
                    String currnetArea = AttractionData.current.areas.get(currentTab).name;
                    String currentAreaName = AttractionData.current.areas.get(currentTab).areaNames.get(currentSpot);

                    // Items are refiltered only when the area, the area name (both compared
                    // ignoring case) or the compact flag differ; picking the same pair and mode
                    // keeps the current list and its running loaders. Loaders are released first
                    // because their indices belong to the old rows.
                    if (currnetArea.compareToIgnoreCase(area) != 0 || currentAreaName.compareToIgnoreCase(areaName) != 0
                            || adapter.compactMode != compactMode) {
                        // data or display mode changed
                        releaseLoaders();
                        adapter.setItems(AttractionData.current.filterAttractions(areaName), compactMode);
                    }

                    // Indices are stored after the comparison, so the next search compares against
                    // this pick.
                    tabIndex = AttractionData.current.findAreaIndex(area);
                    spotIndex = AttractionData.current.findAreaNameIndex(area, areaName);

                    showTitle(area, areaName);

                    // refresh
                    adapter.notifyDataSetChanged();

                    // A fresh LinearLayoutManager replaces the old one and the list goes back to
                    // the top; the scroll listener reads the layoutManager field on every event,
                    // so it uses the new manager from here on.
                    layoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(layoutManager);
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }

                @Override
                public void onSearchCanceled() {

                }
            };

            searchDialog.show(getFragmentManager());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView, because the scroll listener and the adapter's bind
        // code index into them from the first bind.
        threads = new ArrayList<>();
        loaders = new ArrayList<>();

        handler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setTitle(R.string.attraction_title);

        View view = inflater.inflate(R.layout.fm_hw_attractions, container, false);

        emptyLayout = view.findViewById(R.id.attraction_empty_ll);
        titleView = view.findViewById(R.id.attraction_title_tv);
        searchLayout = view.findViewById(R.id.attraction_search_ll);
        searchLayout.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.attraction_rlview);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter constructor already fills the items of the default pair when
        // AttractionData.current is loaded, so a recreated view shows the list without a new
        // search.
        adapter = new AttractionAdapter(getActivity());

        recyclerView.setAdapter(adapter);

        // On every scroll, walks the loader lists and compares each index with the visible row
        // range: rows outside it or holding a disabled loader are paused, visible ones are started
        // or woken. With no rows visible both positions are -1, so every loader pauses.
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                for (int i = 0; i < threads.size(); i++) {
                    Thread t = threads.get(i);
                    FrameGrabber fg = loaders.get(i);

                    boolean shouldLoad = true;
                    // only visible, enabled items keep loading
                    if (i < layoutManager.findFirstVisibleItemPosition() || i > layoutManager.findLastVisibleItemPosition())
                        shouldLoad = false;
                    else if (fg.disabled)
                        shouldLoad = false;

                    // pause or resume the loader thread
                    if (!shouldLoad) {
                        // Only a live loader that is not already paused is paused; paused is
                        // written under fg.lock, the monitor the resume branch notifies on.
                        if (t.isAlive() && !fg.paused) {
                            synchronized (fg.lock) {
                                fg.paused = true;
                            }
                        }
                    }
                    else {
                        if (!t.isAlive()) {
                            t.start();
                        }
                        else {
                            // Resuming clears paused and calls notifyAll under the same lock,
                            // waking a loader thread that waits on it.
                            if (fg.paused) {
                                synchronized (fg.lock) {
                                    fg.paused = false;
                                    fg.lock.notifyAll();
                                }
                            }
                        }
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(onScrollListener);

        // Ads are requested on view creation while adsLoaded is false, after clearing nativeAds;
        // the native-ad listener and the error listener both receive this fragment.
        if (!adsLoaded) {
            nativeAds.clear();

            adLoader = new AdLoader.Builder(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                    .forNativeAd(new AttractionNativeAdListener(this)).withAdListener(new AdErrorListener(this))
                    .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

            // Asks for up to four native ads in one request; ad rows fall at positions 5, 11, 17
            // and 23 for the first four slots.
            adLoader.loadAds(new AdRequest.Builder().build(), 4);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroys each held native ad, then stops and clears every loader.
        for (NativeAd ad : nativeAds) {
            if (ad != null)
                ad.destroy();
        }

        releaseLoaders();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        EventLogger.getInstance(requireContext()).logScreenView("LiveAttractionPage");
    }

    @Override
    public void onStart() {
        super.onStart();

        if (AttractionData.current == null) {
            if (getContext() == null)
                return;

            // Offline, the alert is shown and the list is swapped for the empty layout; online, an
            // AttractionsLoader thread is started with this fragment and the progress dialog it is
            // handed.
            if (!Utility.IsNetworkAvailable(getContext())) {
                AlertDialogFragment.Show(getFragmentManager(), R.string.no_connection);

                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                // show progress
                ProgressDialogFragment ftemp = ProgressDialogFragment
                        .showWithMsgId(getFragmentManager(), R.string.etc_updating);

                (new Thread(new AttractionsLoader(this, ftemp))).start();
            }
        }
        else {
            // With data already loaded and no search yet, the title shows the first area and its
            // first area name, the same default the adapter constructor loads; with no areas or no
            // names the title is left as it is.
            if (this.tabIndex == -1 && this.spotIndex == -1) {
                List<AttractionData.Area> areas = AttractionData.current.areas;

                if (areas.size() == 0)
                    return;

                String area;
                String areaName;

                area = areas.get(0).name;

                if (areas.get(0).areaNames.size() == 0)
                    return;

                areaName = areas.get(0).areaNames.get(0);
                showTitle(area, areaName);
            }

            // showTitle happens in onClick()
        }
    }

    /**
     * Row layout depends on compactMode and adsLoaded; onBindViewHolder converts each row position
     * to an index into items before reading it.
     */
    public class AttractionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<AttractionData.Attraction> items = new ArrayList<>();

        /**
         * Starts true, so the first list uses compact rows until a search picks otherwise.
         */
        public boolean compactMode = true;

        /**
         * ONE and TWO are compact rows, INFO and AD are detailed rows.
         */
        private static final int VIEW_TYPE_INFO = 0;
        private static final int VIEW_TYPE_ONE = 1;
        private static final int VIEW_TYPE_TWO = 2;
        private static final int VIEW_TYPE_AD = 3;

        public LayoutInflater inflater;

        /**
         * Loads the items of the first area's first area name, or leaves the list empty when data,
         * areas or names are missing. The inflater is taken from the fragment's getContext().
         */
        public AttractionAdapter(Context context) {
            inflater = LayoutInflater.from(getContext());

            items.clear();

            if (AttractionData.current == null)
                return;

            List<AttractionData.Area> areas = AttractionData.current.areas;
            // temp default
            if (areas.size() == 0)
                return;

            String area;
            String areaName;
            area = areas.get(0).name;

            if (areas.get(0).areaNames.size() == 0)
                return;

            areaName = areas.get(0).areaNames.get(0);

            List<AttractionData.Attraction> tmp = AttractionData.current.filterAttractions(areaName);
            items = tmp;
        }

        /**
         * Replaces the mode and the list, redraws and scrolls to the top; the previously held list
         * object is cleared before the field is reassigned.
         */
        public void setItems(List<AttractionData.Attraction> items, boolean compactMode) {
            this.compactMode = compactMode;
            this.items.clear();
            this.items = items;

            notifyDataSetChanged();

            recyclerView.scrollToPosition(0);
        }

        @Override
        public int getItemCount() {
            // Compact mode alternates one-item and two-item rows, three items per pair of rows, so
            // n items take n - n/3 rows. E.g. 7 items: 7 - 2 = 5 rows holding 1, 2, 1, 2, 1 items;
            // 8 items: 6 rows, the last holding only a left item.
            if (compactMode) {
                int total = items.size();

                // 2 rows with 3 items in compact mode
                return total - total / 3;
            }

            if (!adsLoaded)
                return items.size();

            // With ads, one ad row is added per full six items: 12 items give 12 + 2 = 14 rows,
            // with ads at positions 5 and 11.
            int count = items.size();
            count += items.size() / 6;

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Even compact rows use the one-item layout, odd rows the two-item layout.
            if (compactMode) {
                if (position % 2 == 0)
                    return VIEW_TYPE_ONE;

                return VIEW_TYPE_TWO;
            }

            if (!adsLoaded)
                return VIEW_TYPE_INFO;

            // Every sixth row, positions 5, 11, 17 and so on, is an ad row.
            if ((position + 1) % 6 == 0)
                return VIEW_TYPE_AD;

            return VIEW_TYPE_INFO;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof OneItemHolder) {
                OneItemHolder oneItemHolder = (OneItemHolder)holder;

                // Even row r starts at item r/2*3: row 0 gives 0, row 2 gives 3, row 4 gives 6;
                // the odd rows between hold the two items skipped.
                position = position / 2 * 3;

                // A row that maps past the last item hides its views.
                if (position >= items.size()) {
                    oneItemHolder.web.setVisibility(View.GONE);
                    oneItemHolder.image.setVisibility(View.GONE);
                    oneItemHolder.name.setVisibility(View.GONE);
                    return;
                }

                oneItemHolder.item = items.get(position);

                // YouTube items show a still from popularImg through Glide, loading nothing when
                // it is empty; other items load their url into the WebView, whose client reloads
                // it after each finished load while online.
                if (items.get(position).type.compareToIgnoreCase("youtube") == 0) {
                    oneItemHolder.web.setVisibility(View.GONE);
                    oneItemHolder.image.setVisibility(View.VISIBLE);
                    // show fixed frame
                    if (!oneItemHolder.item.popularImg.isEmpty()) {
                        com.bumptech.glide.Glide.with(fragment().getActivity()).load(oneItemHolder.item.popularImg)
                                .into(oneItemHolder.image);
                    }
                } else {
                    // video part
                    oneItemHolder.web.setVisibility(View.VISIBLE);
                    oneItemHolder.image.setVisibility(View.GONE);
                    String dataEvt = items.get(position).url;
                    WebSettings webSetting = oneItemHolder.web.getSettings();
                    webSetting.setJavaScriptEnabled(true);
                    webSetting.setLoadWithOverviewMode(true);
                    webSetting.setUseWideViewPort(true);

                    oneItemHolder.web.setWebViewClient(oneItemHolder.webClient);
                    oneItemHolder.web.loadUrl(dataEvt);
                }

                //text shown part
                oneItemHolder.name.setText(items.get(position).popularText);
                return;
            }

            if (holder instanceof TwoItemHolder) {
                TwoItemHolder twoItemHolder = (TwoItemHolder)holder;

                // Odd row r starts at item r + (r-1)/2: row 1 gives items 1 and 2, row 3 gives
                // items 4 and 5, row 5 gives items 7 and 8.
                position = position + (position - 1) / 2;

                if (position >= items.size()) {
                    // no item left for this row
                    twoItemHolder.leftWeb.setVisibility(View.GONE);
                    twoItemHolder.leftImage.setVisibility(View.GONE);
                    twoItemHolder.leftTitle.setVisibility(View.GONE);

                    twoItemHolder.rightWeb.setVisibility(View.GONE);
                    twoItemHolder.rightImage.setVisibility(View.GONE);
                    twoItemHolder.rightTitle.setVisibility(View.GONE);
                    return;
                }

                twoItemHolder.leftItem = items.get(position);

                if (items.get(position).type.compareToIgnoreCase("youtube") == 0) {
                    // configure
                    twoItemHolder.leftWeb.setVisibility(View.GONE);
                    twoItemHolder.leftImage.setVisibility(View.VISIBLE);
                    // show fixed frame
                    if (!twoItemHolder.leftItem.popularImg.isEmpty()) {
                        com.bumptech.glide.Glide.with(fragment().getActivity()).load(twoItemHolder.leftItem.popularImg)
                                .into(twoItemHolder.leftImage);
                    }
                } else {
                    // video part
                    twoItemHolder.leftWeb.setVisibility(View.VISIBLE);
                    twoItemHolder.leftImage.setVisibility(View.GONE);
                    String dataEvt = items.get(position).url;
                    WebSettings webSetting = twoItemHolder.leftWeb.getSettings();
                    webSetting.setJavaScriptEnabled(true);
                    webSetting.setLoadWithOverviewMode(true);
                    webSetting.setUseWideViewPort(true);

                    twoItemHolder.leftWeb.setWebViewClient(twoItemHolder.webClient);
                    twoItemHolder.leftWeb.loadUrl(dataEvt);
                }

                //text shown part
                twoItemHolder.leftName = items.get(position).popularText;
                twoItemHolder.leftTitle.setText(twoItemHolder.leftName);

                // The right item follows the left; when it is past the end only the left half
                // shows and rightItem is nulled, so a tap on the right half does nothing.
                position++;

                if (position >= items.size()) {
                    // only the left item exists
                    twoItemHolder.rightItem = null;
                    twoItemHolder.rightWeb.setVisibility(View.GONE);
                    twoItemHolder.rightImage.setVisibility(View.GONE);
                    twoItemHolder.rightTitle.setVisibility(View.GONE);
                    return;
                }

                twoItemHolder.rightItem = items.get(position);

                if (items.get(position).type.compareToIgnoreCase("youtube") == 0) {
                    // configure
                    twoItemHolder.rightWeb.setVisibility(View.GONE);
                    twoItemHolder.rightImage.setVisibility(View.VISIBLE);
                    // show fixed frame
                    if (!twoItemHolder.rightItem.popularImg.isEmpty()) {
                        com.bumptech.glide.Glide.with(fragment().getActivity()).load(twoItemHolder.rightItem.popularImg)
                                .into(twoItemHolder.rightImage);
                    }
                } else {
                    // video part
                    twoItemHolder.rightWeb.setVisibility(View.VISIBLE);
                    twoItemHolder.rightImage.setVisibility(View.GONE);
                    String dataEvt = items.get(position).url;
                    WebSettings webSetting = twoItemHolder.rightWeb.getSettings();
                    webSetting.setJavaScriptEnabled(true);
                    webSetting.setLoadWithOverviewMode(true);
                    webSetting.setUseWideViewPort(true);

                    twoItemHolder.rightWeb.setWebViewClient(twoItemHolder.webClient);
                    twoItemHolder.rightWeb.loadUrl(dataEvt);
                }

                //text shown part
                twoItemHolder.rightName = items.get(position).popularText;
                // Made visible again because an earlier bind of this recycled holder may have
                // hidden it.
                twoItemHolder.rightTitle.setVisibility(View.VISIBLE);
                twoItemHolder.rightTitle.setText(twoItemHolder.rightName);

                return;
            }

            if (holder instanceof InfoHolder) {
                InfoHolder infoHolder = (InfoHolder)holder;

                // Info rows skip the ad rows before them: index = position - position/6, so
                // position 6 gives item 5 and position 12 gives item 10. Without ads the position
                // is the index.
                int index = position;
                if (adsLoaded == true && position > 5)
                {
                    index = position - position / 6;
                }

                infoHolder.item = items.get(index);

                infoHolder.title.setText(infoHolder.item.spotName);
                infoHolder.address.setText(infoHolder.item.address);

                // The loader that last drew into this holder is stopped before it shows this row.
                stopLoader(infoHolder.grabber);
                infoHolder.grabber = null;

                // The loading placeholder is set first so a recycled holder does not keep showing
                // the previous row's picture.
                infoHolder.image.setImageResource(R.drawable.bg_loading_video);

                if (infoHolder.item.type.compareToIgnoreCase("youtube") == 0) {
                    infoHolder.image.setVisibility(View.GONE);
                    infoHolder.videoImage.setVisibility(View.VISIBLE);

                    if (!infoHolder.item.popularImg.isEmpty()) {
                        com.bumptech.glide.Glide.with(fragment().getActivity()).load(infoHolder.item.popularImg)
                                .into(infoHolder.videoImage);
                    }
                }
                else {
                    infoHolder.image.setVisibility(View.VISIBLE);
                    infoHolder.videoImage.setVisibility(View.GONE);

                    infoHolder.url = infoHolder.item.url;

                    // Rows not bound yet before this position get disabled entries, so a new
                    // entry's index equals its position. Rebinding a row replaces its loader with
                    // one that draws into this holder.
                    while (fragment().threads.size() < position) {
                        FrameGrabber pad = new FrameGrabber(fragment().context, true);
                        fragment().loaders.add(pad);
                        fragment().threads.add(new Thread(pad));
                    }

                    // A new loader for this row's url, reporting bitmaps through a BitmapCallback
                    // bound to this holder; the holder keeps it so its next rebind can stop it.
                    FrameGrabber frm = new FrameGrabber(fragment().context, infoHolder.url, new BitmapCallback(infoHolder));
                    Thread trd = new Thread(frm);
                    infoHolder.grabber = frm;

                    // A size equal to position means this row is new and appends; otherwise the
                    // existing entry at position is stopped and overwritten. E.g. the first bind
                    // of position 3 with one entry listed pads indices 1 and 2, then appends at 3.
                    if (fragment().threads.size() == position) {
                        fragment().loaders.add(frm);
                        fragment().threads.add(trd);
                    } else {
                        stopLoader(fragment().loaders.get(position));
                        fragment().loaders.set(position, frm);
                        fragment().threads.set(position, trd);
                    }

                    // The thread starts at once; the next scroll event pauses it if its row is off
                    // screen.
                    if (!trd.isAlive())
                        trd.start();
                }
                return;
            }

            if (holder instanceof AdHolder) {
                AdHolder adHolder = (AdHolder) holder;

                // One ad per six rows: position 5 → 0, 11 → 1, 23 → 3. An index past the held ads
                // is divided by six again, so position 29 gives 4, which becomes 0 when fewer than
                // five ads are held. With no ad at that index the row stays empty.
                int adIndex = position / 6;
                if (adIndex >= nativeAds.size())
                    adIndex = adIndex / 6;

                NativeAd nativeAd = adIndex < nativeAds.size() ? nativeAds.get(adIndex) : null;
                if (nativeAd == null)
                    return;

                // Headline, body and media views are filled from the ad and registered on the
                // NativeAdView; setNativeAd comes last, after all asset views are set.
                adHolder.headline.setText(nativeAd.getHeadline());

                adHolder.adView.setHeadlineView(adHolder.headline);

                adHolder.body.setText(nativeAd.getBody());

                adHolder.adView.setBodyView(adHolder.body);
                adHolder.adView.setMediaView(adHolder.media);
                adHolder.adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                adHolder.media.setImageScaleType(ImageView.ScaleType.FIT_XY);

                adHolder.adView.setNativeAd(nativeAd);

                // A disabled entry is appended when the ad row is the next unfilled index, keeping
                // later info rows' indices equal to their positions. If the lists are shorter, the
                // padding loop of the next info bind fills the gap instead.
                if (fragment().threads.size() == position)
                {
                    // this part is to fill empty here
                    FrameGrabber frm = new FrameGrabber(fragment().context, true);
                    fragment().loaders.add(position, frm);

                    fragment().threads.add(new Thread(frm));
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Maps view types to layouts; any other value, INFO included, gets an InfoHolder.
            if (viewType == VIEW_TYPE_ONE)
                return new OneItemHolder(inflater.inflate(R.layout.fm_hw_attraction_item_one, parent, false));

            if (viewType == VIEW_TYPE_TWO)
                return new TwoItemHolder(inflater.inflate(R.layout.fm_hw_attraction_item_two, parent, false));

            if (viewType == VIEW_TYPE_AD)
                return new AdHolder(inflater.inflate(R.layout.fm_hw_attraction_item_ad, parent, false));

            return new InfoHolder(inflater.inflate(R.layout.fm_hw_attraction_item_info, parent, false));
        }

        /**
         * Shorthand for the enclosing fragment, whose loader lists and context the bind code uses.
         */
        private AttractionFragment fragment() { return AttractionFragment.this; }

        // Stops a listed loader and leaves a disabled entry at its index, so the scroll listener
        // never restarts a finished thread.
        private void stopLoader(FrameGrabber grabber) {
            // indexOf finds the entry by equals; a null grabber, or one no longer listed after
            // releaseLoaders cleared the lists, is ignored.
            int index = grabber == null ? -1 : fragment().loaders.indexOf(grabber);
            if (index < 0)
                return;

            grabber.running = false;
            Thread t = fragment().threads.get(index);
            if (t.isAlive())
                t.interrupt();

            FrameGrabber pad = new FrameGrabber(fragment().context, true);
            fragment().loaders.set(index, pad);
            fragment().threads.set(index, new Thread(pad));
        }

        /**
         * Odd compact row with left and right halves, each with its own touch area, WebView, still
         * image and title; one webClient serves both WebViews.
         */
        public class TwoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout leftTouch;
            public LinearLayout rightTouch;
            public WebView leftWeb;
            public WebView rightWeb;
            public TextView leftTitle;
            public TextView rightTitle;
            public ImageView leftImage;
            public ImageView rightImage;

            public AttractionData.Attraction leftItem = null;
            public AttractionData.Attraction rightItem = null;

            public String leftName;
            public String rightName;

            public TwoItemHolder(@NonNull View itemView) {
                super(itemView);

                leftTouch = itemView.findViewById(R.id.left_touch_ll);
                rightTouch = itemView.findViewById(R.id.right_touch_ll);
                leftWeb = itemView.findViewById(R.id.left_webView);
                rightWeb = itemView.findViewById(R.id.right_webView);
                leftTitle = itemView.findViewById(R.id.left_tv);
                rightTitle = itemView.findViewById(R.id.right_tv);
                leftImage = itemView.findViewById(R.id.left_iv);
                rightImage = itemView.findViewById(R.id.right_iv);

                leftTouch.setOnClickListener(this);
                rightTouch.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int vid = v.getId();

                // Each half opens its own item, and a null item (right half of a short last row)
                // ignores the tap. The event is logged with the title text before the detail
                // screen opens.
                if (vid == R.id.left_touch_ll) {
                    if (leftItem == null)
                        return;

                    EventLogger.getInstance(context).logTypeEvent("ez_app_liveattraction_name", leftName);

                    AttractionInfoFragment.newInstance(leftItem).actionActivity(getContext());
                } else if (vid == R.id.right_touch_ll) {
                    if (rightItem == null)
                        return;

                    EventLogger.getInstance(context).logTypeEvent("ez_app_liveattraction_name", rightName);

                    AttractionInfoFragment.newInstance(rightItem).actionActivity(getContext());
                }
            }

            public WebViewClient webClient = new WebViewClient()
            {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // After each finished load, offline schedules the retry timer and online
                    // reloads the page, so a loaded page keeps refreshing while the network is up.
                    if (!Utility.IsNetworkAvailable(getContext())) {
                        scheduleRetry(AttractionFragment.this);
                        return;
                    }

                    // network is available: reload the page
                    view.reload();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    error.toString();

                    // Falls through to the default WebViewClient handling, which cancels a load
                    // that hits a certificate error.
                    super.onReceivedSslError(view, handler, error);
                }
            };
        }

        /**
         * Detailed row: title, address, a frame image fed by its FrameGrabber for non-YouTube
         * items, and a separate videoImage for YouTube stills.
         */
        public class InfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout touchLayout;
            public ImageView videoImage;
            public ImageView image;
            public TextView title;
            public TextView address;

            public AttractionData.Attraction item = null;

            public String url;

            /**
             * The loader drawing into this holder, null until the first non-YouTube bind; stopped
             * when the holder is rebound.
             */
            public FrameGrabber grabber = null;

            public InfoHolder(@NonNull View itemView) {
                super(itemView);

                touchLayout = itemView.findViewById(R.id.info_touch_ll);
                videoImage = itemView.findViewById(R.id.attraction_item_infO_iv);
                image = itemView.findViewById(R.id.attraction_item_info_imageView);
                title = itemView.findViewById(R.id.attraction_item_info_title);
                address = itemView.findViewById(R.id.attraction_item_info_address);

                touchLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Logs the spot name and opens the detail screen for the item set at the last
                // bind.
                EventLogger.getInstance(context).logTypeEvent("ez_app_liveattraction_name", item.spotName);

                AttractionInfoFragment.newInstance(item).actionActivity(getContext());
            }
        }

        /**
         * Even compact row holding one item in either a WebView or a still image.
         */
        public class OneItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout touchLayout;
            public WebView web;
            public TextView name;
            public ImageView image;

            public AttractionData.Attraction item = null;

            public OneItemHolder(@NonNull View itemView) {
                super(itemView);

                touchLayout = itemView.findViewById(R.id.one_touch_ll);
                touchLayout.setOnClickListener(this);

                image = itemView.findViewById(R.id.one_iv);
                web = itemView.findViewById(R.id.one_webView);
                name = itemView.findViewById(R.id.one_name);
            }

            @Override
            public void onClick(View v) {
                // item stays null until a bind reaches an item.
                if (item == null)
                    return;

                EventLogger.getInstance(context).logTypeEvent("ez_app_liveattraction_name", item.spotName);

                AttractionInfoFragment.newInstance(item).actionActivity(getContext());
            }

            public WebViewClient webClient = new WebViewClient()
            {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Same reload-or-retry rule as the two-item row's client.
                    if (!Utility.IsNetworkAvailable(getContext())) {
                        scheduleRetry(AttractionFragment.this);
                        return;
                    }

                    // network is available: reload the page
                    view.reload();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    error.toString();

                    super.onReceivedSslError(view, handler, error);
                }
            };
        }

        /**
         * Ad row; its views are filled only when an ad exists for the row's index.
         */
        public class AdHolder extends RecyclerView.ViewHolder {
            public NativeAdView adView;
            public TextView headline;
            public TextView body;
            public MediaView media;

            public AdHolder(@NonNull View itemView) {
                super(itemView);

                adView = itemView.findViewById(R.id.attraction_item_ad_layout);
                headline = itemView.findViewById(R.id.attraction_item_ad_title);
                body = itemView.findViewById(R.id.attraction_item_ad_content);
                media = itemView.findViewById(R.id.attraction_item_ad_media);
            }
        }
    }
}
