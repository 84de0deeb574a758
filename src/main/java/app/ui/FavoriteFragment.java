/*
 * Shows the user's saved cameras in one of two list modes: a plain list whose rows can be deleted
 * in edit mode or tapped to return the chosen camera to the calling activity, and a grouped list
 * whose rows show live camera images. The mode, the current group and a first-use flag persist in
 * the "Settings" preferences; onCreate reads them, onCreateView builds the views, and onStart
 * calls refreshContent to reload data from FavoriteDatabase. In grouped mode each row gets a
 * PhotoLoader on its own thread that fetches frames, stores them in the shared bitmaps array by
 * row position and posts that position to handler, which sets the image on the row if it is on
 * screen. Scrolling starts or resumes loaders of visible rows and pauses the rest, while onPause
 * and every refresh stop all loaders.
 */
package app.ui;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteDatabase;
import app.data.FavoriteEntry;
import app.data.FavoriteGroup;
import app.data.NewFavoriteEntry;
import app.dialog.GroupPickerDialog;
import app.client.core.list.ClickableViewHolder;
import app.client.core.list.DividerDecoration;
import app.etc.sync.EventLogger;
import app.etc.sync.RouteIconTable;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.ImgInputStream;
import com.lorrinor.ezetc.utility.Utility;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FavoriteFragment extends BaseFragment implements View.OnClickListener
{
  /**
   * Turns a plain-mode odometer into kilometres with two decimals, e.g. 1500 metres becomes 1.5f
   * and prints as "1.50 KM".
   */
  public static DecimalFormat distanceFormat = new DecimalFormat("0.00 KM");
  /**
   * Indexed by NewFavoriteEntry.direction in onBindViewHolder, so only directions 0 to 3 have a
   * label; any other value throws ArrayIndexOutOfBoundsException.
   */
  public static String[] directionNames = new String[] {"東向","南下","西向","北上"};
  /**
   * Used only in plain mode: it shows the delete icons, turns a row tap into a deletion and
   * chooses between the done and delete menus.
   */
  public boolean editMode = false;
  public int groupId = 0;
  public LinearLayout emptyLayout;
  public LinearLayout groupLayout;
  public TextView groupNameText;
  public ImageView switchImage;
  public RecyclerView recyclerView;
  public ArrayList<FavoriteEntry> cctvFavorites;
  public ArrayList<NewFavoriteEntry> newFavorites;
  public ArrayList<FavoriteGroup> groups;
  public FavoriteAdapter adapter;
  public LinearLayoutManager layoutManager;

  public boolean newFavoriteMode = false;
  public boolean firstTimeToNewFavorite = false;
  public Context context;
  /**
   * Parallel to loaders: index i in both lists belongs to row position i, and stopLoaders clears
   * both together so the indexes stay aligned.
   */
  public ArrayList<Thread> loaderThreads;
  public ArrayList<PhotoLoader> loaders;
  public Handler handler;
  /**
   * One slot per grouped favorite, replaced on each grouped refresh; loader threads write it and
   * handler and onBindViewHolder read it, so a null slot just means no frame has arrived yet.
   */
  public Bitmap[] bitmaps;

  /**
   * Setting running to false first makes each loader leave its loop, and the following interrupt
   * breaks a sleep or wait so that check is reached sooner. Threads never started are simply
   * dropped when the lists are cleared.
   */
  public final void stopLoaders()
  {
    for(PhotoLoader loader : loaders)
      loader.running = false;
    for(Thread loaderThread : loaderThreads)
      if(loaderThread != null && loaderThread.isAlive())
        loaderThread.interrupt();
    loaderThreads.clear();
    loaders.clear();
  }

  /**
   * Reloads groups, both favorite lists and the group name from the database, then replaces the
   * old loaders with new ones for the current group when grouped mode is on.
   */
  public final void refreshContent()
  {
    FavoriteDatabase dbHelper = new FavoriteDatabase(getContext());
    SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    // The group shown is always the one stored under "lastGroupId", with group 1 when nothing has
    // been saved yet.
    groupId = prefs.getInt("lastGroupId", 1);
    groups = dbHelper.getFavoriteGroups();
    cctvFavorites = dbHelper.getAllFavorites();
    newFavorites = dbHelper.getFavoritesInGroup(groupId);
    adapter.notifyDataSetChanged();
    groupNameText.setText(dbHelper.getGroupName(groupId));
    stopLoaders();
    if(newFavoriteMode) {
      groupLayout.setVisibility(View.VISIBLE);
      if(newFavorites.size() > 0)
        emptyLayout.setVisibility(View.GONE);
      else
        emptyLayout.setVisibility(View.VISIBLE);
      // A new array starts with every slot null, so each grouped row stays without an image until
      // its loader posts a frame.
      bitmaps = new Bitmap[newFavorites.size()];
      for(NewFavoriteEntry entry : newFavorites) {
        // indexOf returns the first equal entry, so the position matches the row only while
        // entries are distinct under equals.
        PhotoLoader loader = new PhotoLoader(entry.ext, newFavorites.indexOf(entry));
        loaders.add(loader);
        loaderThreads.add(new Thread(loader));
        // After each loader is added, every loader so far is checked against the visible range.
        // When nothing is laid out yet, both find calls return -1, so i <= -1 fails and no thread
        // starts until the scroll listener runs.
        for(int i = 0; i < loaderThreads.size(); i++) {
          Thread loaderThread = loaderThreads.get(i);
          PhotoLoader loaderCur = loaders.get(i);
          if(i >= layoutManager.findFirstVisibleItemPosition() && i <= layoutManager.findLastVisibleItemPosition()) {
            if(!loaderThread.isAlive())
              loaderThread.start();
            else if(loaderCur.paused)
              loaderCur.resume();
          } else {
            // A pause takes effect only at the loader's next frame, where run checks paused under
            // the same lock.
            if(loaderThread.isAlive() && !loaderCur.paused) {
              synchronized(loaderCur.lock) {
                loaderCur.paused = true;
              }
            }
          }
        }
      }
    } else {
      // Plain mode shows neither the empty-group notice nor the group selector.
      emptyLayout.setVisibility(View.GONE);
      groupLayout.setVisibility(View.GONE);
    }
  }
  @Override
  public void onAttach(Context context)
  {
    // Stored before super so that onCreate, which reads preferences through this field, finds it
    // set.
    this.context = context;
    super.onAttach(context);
  }

  @Override
  public void onClick(View v)
  {
    final int vid = v.getId();
    final SharedPreferences prefs;
    if(vid == R.id.hw_camera_favorite_switch_iv) {
      prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
      newFavoriteMode = !newFavoriteMode;
      if(newFavoriteMode)
        switchImage.setImageResource(R.drawable.btn_switch_on_green);
      else
        switchImage.setImageResource(R.drawable.btn_switch_off_green);
      // Persisting the mode makes the next onCreate open in the same mode.
      prefs.edit().putBoolean("isNewFavorite", newFavoriteMode).apply();
      // The first switch also runs the one-time migration; the flag is saved as false, so later
      // switches skip it.
      if(firstTimeToNewFavorite) {
        firstTimeToNewFavorite = false;
        prefs.edit().putBoolean("isFirstTimeToNewFavorite", firstTimeToNewFavorite).apply();
        FavoriteDatabase dbHelper = new FavoriteDatabase(getContext());
        dbHelper.migrateFavorites();
      }
      // Hiding and reshowing the menu makes onCreateOptionsMenu inflate the menu that matches the
      // new mode.
      setMenuVisibility(false);
      setMenuVisibility(true);
      refreshContent();
      return;
    }
    if(vid == R.id.hw_camera_favorite_group_ll) {
      GroupPickerDialog dialog = new GroupPickerDialog(context);
      dialog.listener = new GroupPickerDialog.PickerCallback() {
        @Override
        public void onPicked(GroupPickerDialog dialog, FavoriteGroup group)
        {
          groupNameText.setText(group.name);
          groupId = group.groupId;
          refreshContent();
        }
      };
      ArrayList<String> list = new ArrayList<>();
      int defSelected = 0;
      // The picker opens on the current group, e.g. groups with ids [1, 4] and groupId 4 give
      // index 1; with no match it stays 0.
      for(FavoriteGroup group : groups) {
        list.add(group.name);
        if(group.groupId == groupId)
          defSelected = groups.indexOf(group);
      }
      dialog.groups = list;
      dialog.selectedIndex = defSelected;
      dialog.show(getFragmentManager(), null);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    newFavoriteMode = prefs.getBoolean("isNewFavorite", false);
    groupId = prefs.getInt("lastGroupId", 1);
    firstTimeToNewFavorite = prefs.getBoolean("isFirstTimeToNewFavorite", true);
    if(getArguments() != null) {
      Bundle args = getArguments();
      // Opening from a notification forces grouped mode on and saves it, running the migration
      // first if it has never run.
      if(args.getBoolean("isNotification", false)) {
        if(firstTimeToNewFavorite) {
          firstTimeToNewFavorite = false;
          prefs.edit().putBoolean("isFirstTimeToNewFavorite", firstTimeToNewFavorite).apply();
          FavoriteDatabase dbHelper = new FavoriteDatabase(getContext());
          dbHelper.migrateFavorites();

        }
        newFavoriteMode = true;
        prefs.edit().putBoolean("isNewFavorite", newFavoriteMode).apply();
      }
    }
    FavoriteDatabase dbHelper = new FavoriteDatabase(getContext());
    cctvFavorites = dbHelper.getAllFavorites();
    newFavorites = dbHelper.getFavoritesInGroup(groupId);
    loaderThreads = new ArrayList<>();
    loaders = new ArrayList<>();
    // Runs on the thread that created it, so views are touched there; msg.what is a row position.
    // The length check drops positions past the end of a bitmaps array that a refresh has replaced
    // with a shorter one, and the holder is null when the row is off screen.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg)
      {
        super.handleMessage(msg);
        if(msg.what < bitmaps.length && bitmaps[msg.what] != null) {
          RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(msg.what);
          if(holder instanceof NewFavoriteViewHolder)
            ((NewFavoriteViewHolder)holder).cameraImage.setImageBitmap(bitmaps[msg.what]);
        }
      }
    };
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Grouped mode has only the group-edit menu; plain mode shows "done" while editing and
    // "delete" otherwise.
    if(newFavoriteMode) {
      inflater.inflate(R.menu.fm_hw_camera_new_my_favorite_edit, menu);
    } else {
      if(editMode)
        inflater.inflate(R.menu.fm_hw_camera_my_favorite_done, menu);
      else
        inflater.inflate(R.menu.fm_hw_camera_my_favorite_delete, menu);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,@Nullable Bundle savedInstanceState)
  {
    setHasOptionsMenu(true);
    //view
    setTitle("我的最愛");
    View view = inflater.inflate(R.layout.fm_hw_camera_favorite, container, false);
    groupLayout = view.findViewById(R.id.hw_camera_favorite_group_ll);
    // setElevation exists only from API 21 on, so older devices keep the flat layout.
    if(Build.VERSION.SDK_INT >= 21)
      groupLayout.setElevation(15.0f);
    groupLayout.setOnClickListener(this);
    // Made visible here only in grouped mode; refreshContent later sets its visibility in both
    // modes.
    if(newFavoriteMode)
      groupLayout.setVisibility(View.VISIBLE);
    groupNameText = view.findViewById(R.id.hw_camera_favorite_group_name_tv);
    FavoriteDatabase dbHelper = new FavoriteDatabase(getContext());
    groupNameText.setText(dbHelper.getGroupName(groupId));
    switchImage = view.findViewById(R.id.hw_camera_favorite_switch_iv);
    if(newFavoriteMode)
      switchImage.setImageResource(R.drawable.btn_switch_on_green);
    switchImage.setOnClickListener(this);
    recyclerView = (RecyclerView) view.findViewById(R.id.hw_camera_favorite_list_rv);
    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(
        new DividerDecoration(getContext(), layoutManager.getOrientation())
    );
    adapter = new FavoriteAdapter();
    recyclerView.setAdapter(adapter);
    RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int x, int y)
      {
        super.onScrolled(recyclerView, x, y);
        layoutManager.findFirstVisibleItemPosition();
        layoutManager.findLastVisibleItemPosition();
        // only loaders of visible rows run, the others wait
        for(int i = 0; i < loaderThreads.size(); i++) {
          Thread loaderThread = loaderThreads.get(i);
          PhotoLoader loaderCur = loaders.get(i);
          // The same rule as in refreshContent: loader i belongs to adapter position i, so only
          // loaders of on-screen rows fetch frames.
          if(i >= layoutManager.findFirstVisibleItemPosition() && i <= layoutManager.findLastVisibleItemPosition()) {
            if(!loaderThread.isAlive())
              loaderThread.start();
            else if(loaderCur.paused)
              loaderCur.resume();
          } else {
            if(loaderThread.isAlive() && !loaderCur.paused) {
              synchronized(loaderCur.lock) {
                loaderCur.paused = true;
              }
            }
          }
        }
      }
    };
    recyclerView.addOnScrollListener(listener);
    emptyLayout = view.findViewById(R.id.hw_camera_favorite_empty_group_ll);
    return view;
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    item.getItemId();
    if(item.getItemId() == R.id.delete) {
      editMode = true;
      setMenuVisibility(false);
      setMenuVisibility(true);
      adapter.notifyDataSetChanged();
      return true;
    }
    if(item.getItemId() == R.id.done) {
      editMode = false;
      setMenuVisibility(false);
      setMenuVisibility(true);
      adapter.notifyDataSetChanged();
      return true;
    }
    // Editing groups happens on a separate screen; the grouped list reloads when onStart runs
    // refreshContent again.
    if(item.getItemId() == R.id.new_my_favorite_edit) {
      (new FavoriteGroupFragment()).actionActivity(context);
      return true;
    }
    return false;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Loader threads never outlive a paused fragment; onStart builds them again through
    // refreshContent.
    stopLoaders();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    if(newFavoriteMode) {
      MenuItem item = menu.findItem(R.id.new_my_favorite_edit);
      // A custom action view takes its own clicks, so taps on it are forwarded to
      // onOptionsItemSelected to reach the same branch as a normal item.
      ConstraintLayout editAction = (ConstraintLayout)item.getActionView();
      editAction.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
          onOptionsItemSelected(item);
        }
      });
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    EventLogger.getInstance(requireContext()).logScreenView("FavoriteCctvPage");
  }

  @Override
  public void onStart()
  {
    super.onStart();
    refreshContent();
  }

  /**
   * Feeds one grouped row: running ends the fetch loop for good, while paused and lock hold frame
   * delivery until resume is called.
   */
  public class PhotoLoader implements Runnable
  {
    public String url;
    public int position;
    public boolean running;
    public boolean paused;
    public Object lock;
    public PhotoLoader(String url, int position)
    {
      running = true;
      this.url = url;
      this.position = position;
      this.lock = new Object();
      this.paused = false;
    }

    /**
     * Clears the flag under the lock and wakes run, which waits on this lock while paused.
     */
    public void resume()
    {
      synchronized(lock) {
        paused = false;
        lock.notifyAll();
      }
    }

    /**
     * Builds one connection manager for the thread's lifetime; URLs containing the given host
     * string get an https socket factory from Utility, the rest get the defaults. Each pass of the
     * loop sends one GET, reads frames until getRawImg returns null, closes the response and,
     * while running, requests again.
     */
    @Override
    public void run()
    {
      PoolingHttpClientConnectionManager hClient = null;
      if(url.contains("thb.gov.tw")) {
        hClient = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory())
            .register("https", Utility.newSslSocketFactory(context))
            .build());
      } else
        hClient = new PoolingHttpClientConnectionManager();
      hClient.setMaxTotal(100);
      hClient.setDefaultMaxPerRoute(15);
      // Both the connect and the socket timeout are 10000 ms, so a stalled camera ends the pass
      // with an IOException after ten seconds and the loop retries.
      RequestConfig reqConfig = RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(10000).build();
      HttpClientBuilder builder = HttpClientBuilder.create()
          .setConnectionManager(hClient)
          .setDefaultRequestConfig(reqConfig);
      while(running) {
        // Every pass builds a client from the same builder, so all of them share hClient and its
        // pool.
        CloseableHttpClient client = builder.build();
        HttpGet get2 = new HttpGet(com.lorrinor.ezetc.camera.HttpURLCameraHandle.cameraUrl(url));
        try {
          CloseableHttpResponse response = client.execute(get2);
          try {
          // Any status other than 200 just closes the response, and the loop sends a new request
          // at once.
          if(response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            ImgInputStream iStream = new ImgInputStream(entity.getContent());
            byte[] buf = iStream.getRawImg();
            // Bytes that BitmapFactory cannot decode are skipped and the next frame is read.
            while(buf != null) {
              BitmapFactory.Options options = new BitmapFactory.Options();
              Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
              if(bitmap != null) {
                // no slot left for this position
                if(bitmaps.length <= position)
                  break;
                bitmaps[position] = bitmap;
                if(running) {
                  // A stopped loader stores its last frame but posts no message for it.
                  handler.sendEmptyMessage(position);
                }
                // With this 50 ms sleep a row gets at most about 20 frames per second, fewer when
                // decoding is slow.
                Thread.sleep(50L);
                // Pausing only blocks after a frame has been stored and posted, so a paused row
                // still gets the frame already being decoded.
                synchronized(lock) {
                  while(paused) {
                     try {
                       // An interrupt during the wait ends this response like one during the
                       // sleep.
                       lock.wait();
                     } catch(InterruptedException e) {
                       throw e;
                      }
                    }
                }
              }
              buf = iStream.getRawImg();
            }
            iStream.close();
          }
          } finally {
            response.close();
          }
        } catch(InterruptedException e) {
          e.printStackTrace();
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
      // Reached only after running turns false; it closes the pooled connections the clients
      // shared.
      hClient.shutdown();
    }
  }

  /**
   * Row count and view type both follow newFavoriteMode: type 1 builds grouped rows from
   * newFavorites, type 0 plain rows from cctvFavorites.
   */
  public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
    public LayoutInflater inflater;
    public FavoriteAdapter()
    {
      inflater = LayoutInflater.from(getContext());
    }

    @Override
    public int getItemCount()
    {
      if(newFavoriteMode) {
        return newFavorites.size();
      }
      return cctvFavorites.size();
    }

    @Override
    public int getItemViewType(int position)
    {
      return newFavoriteMode ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      if(newFavoriteMode) {
        NewFavoriteViewHolder viewHolder = (NewFavoriteViewHolder)holder;
        NewFavoriteEntry favorite = newFavorites.get(position);
        Bitmap bitmap = bitmaps[position];
        viewHolder.roadSignImage.setImageResource(RouteIconTable.getRouteIcon(favorite.segment));
        viewHolder.nameText.setText(favorite.name);
        // Odometer is in metres, shown as kilometres with one decimal, e.g. 12345 gives "12.3km"
        // in most locales.
        viewHolder.odometerText.setText(String.format(Locale.getDefault(), "%.1fkm", favorite.odometer / 1000f));
        viewHolder.directionText.setText(directionNames[favorite.direction]);
        // When the slot is still null, the view keeps whatever image it had before.
        if(bitmap != null)
          viewHolder.cameraImage.setImageBitmap(bitmap);
      } else {
        MyFavoriteViewHolder viewHolder = (MyFavoriteViewHolder)holder;
        FavoriteEntry favorite = cctvFavorites.get(position);
        viewHolder.favorite = favorite;
        viewHolder.deleteImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
        viewHolder.iconImage.setImageResource(RouteIconTable.getRouteIcon(favorite.segment));
        // Favorites of type 1 get a camera suffix added to their name.
        if(viewHolder.favorite.type == 1)
          viewHolder.nameText.setText(favorite.name + "攝影機");
        else
          viewHolder.nameText.setText(favorite.name);
        viewHolder.distanceText.setText(distanceFormat.format(favorite.odometer / 1000.0f));
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      if(viewType == 1) {
        return new NewFavoriteViewHolder(
            inflater.inflate(R.layout.list_item_new_favorite, parent, false)
        );
      }
      return new MyFavoriteViewHolder(
          inflater.inflate(R.layout.list_item_my_favorite, parent, false)
      );
    }
  }

  /**
   * Keeps the entry it was last bound to, so a tap acts on that entry rather than looking it up by
   * position.
   */
  public class MyFavoriteViewHolder extends ClickableViewHolder
  {
    public ImageView deleteImage;
    public ImageView iconImage;
    public TextView nameText;
    public TextView distanceText;
    public FavoriteEntry favorite;

    public MyFavoriteViewHolder(View view)
    {
      super(view);
      view.setOnClickListener(this);
      deleteImage = (ImageView)view.findViewById(R.id.delete);
      iconImage = (ImageView)view.findViewById(R.id.icon);
      nameText = (TextView)view.findViewById(R.id.text);
      distanceText = (TextView)view.findViewById(R.id.text1);
    }

    @Override
    public void onItemClicked(View view)
    {
      if(editMode) {
        FavoriteDatabase dbHelper = new FavoriteDatabase(getContext());
        // The entry is removed from the database by tag first, then from the list at its current
        // adapter position, and notifyItemRemoved shifts the rows below it up.
        dbHelper.removeFavorite(favorite.tag);
        int pos = getAdapterPosition();
        cctvFavorites.remove(pos);
        adapter.notifyItemRemoved(pos);
        return;
      }
      // Outside edit mode a tap returns the camera's tag and segment with RESULT_OK and closes the
      // host activity.
      Intent intent = new Intent();
      intent.putExtra("tag", favorite.tag);
      intent.putExtra("segment", favorite.segment);
      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().finish();
    }
  }

  /**
   * Holds the views of a grouped row; handler sets cameraImage directly when a new frame arrives
   * for this row.
   */
  public class NewFavoriteViewHolder extends RecyclerView.ViewHolder
  {
    public ImageView cameraImage;
    public ImageView roadSignImage;
    public TextView nameText;
    public TextView odometerText;
    public TextView directionText;

    public NewFavoriteViewHolder(View view)
    {
      super(view);
      cameraImage = (ImageView)view.findViewById(R.id.new_favorite_item_camera_iv);
      roadSignImage = (ImageView)view.findViewById(R.id.new_favorite_item_road_sign_iv);
      nameText = (TextView)view.findViewById(R.id.new_favorite_item_name_tv);
      odometerText = (TextView)view.findViewById(R.id.new_favorite_item_odometer_tv);
      directionText = (TextView)view.findViewById(R.id.new_favorite_item_direction_tv);
    }
  }
}
