/*
 * Shows a log of service messages, clears the unread flag and downloads new messages each time the
 * screen is resumed. onAttach keeps the Context that onCreate then uses to build the database
 * helper and the static handler. onResume starts a FetchMessagesTask, which signals the handler
 * before and after its work and inserts each downloaded message into the local message log.
 * MessageAdapter turns the messages list into rows, taking content, date and a type code from
 * Vehicle fields.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.EtcDatabase;
import app.data.Vehicle;
import app.etc.sync.BaseAsyncTask;

public class MessageLogFragment extends BaseFragment
{
	/**
	 * Static so the background task can reach it; each onCreate replaces it with a handler bound
	 * to the newest fragment.
	 */
	public static Handler uiHandler = null;

	public EtcDatabase database = null;

	public Context context = null;

	/*
	 * UI components.
	 */
	public ListView   messageList = null;
	public ProgressBar progressBar = null;

	/*
	 * Other instances.
	 */
	public ArrayList<Vehicle> messages = null;

	@Override
	public void onAttach(Context context) {
		// Stored before super so the Context is ready for onCreate, which always follows onAttach.
		this.context = context;
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		uiHandler = new MessageLogHandler(this);
		database = new EtcDatabase(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setTitle(R.string.etc_message_log);
		View layoutView = inflater.inflate(R.layout.fm_message_log, container, false);

		messageList = (ListView)layoutView.findViewById(R.id.message_log_list);
		progressBar = (ProgressBar)layoutView.findViewById(R.id.message_log_progress_bar);

		return layoutView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
		// Runs on every resume, so the unread marker is cleared as soon as the screen is shown,
		// before the download finishes.
		editor.putBoolean("hasUnreadMessage", false);
		editor.apply();

		new FetchMessagesTask(getActivity()).execute();
	}

	public class MessageAdapter extends BaseAdapter
	{
		public LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			return messages.size();
		}
		@Override
		public Object getItem(int i) {
			return messages.get(i);
		}
		@Override
		public long getItemId(int i) {
			// Row ids come from each entry's own id, not from its position.
			return messages.get(i).id;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			// A recycled row is reused as it is, and only a missing one is inflated.
			if(view == null) view = inflater.inflate(R.layout.list_item_message_log, viewGroup, false);

			TextView contentView = (TextView)view.findViewById(R.id.message_log_content);
			TextView dateView = (TextView)view.findViewById(R.id.message_log_date);
			ImageView imageView = (ImageView)view.findViewById(R.id.message_log_image);

			contentView.setText(messages.get(i).plate);
			dateView.setText(messages.get(i).nickname);
			String message = messages.get(i).password;

			// The image shows only for the type codes "U" and "L"; it is set INVISIBLE, not GONE,
			// so rows keep the same layout whatever their type.
			if(messages.get(i).password.equals("U") || messages.get(i).password.equals("L"))
				imageView.setVisibility(View.VISIBLE);
			else imageView.setVisibility(View.INVISIBLE);

			return view;
		}
	}

	public class FetchMessagesTask extends BaseAsyncTask<Void, Void>
	{
		public FetchMessagesTask(FragmentActivity activity) {
			super(activity);
		}

		/**
		 * Left empty so that this task shows no progress dialog of its own.
		 */
		@Override
		public void showDialog(FragmentActivity activity) {

		}

		@Override
		public void dismissDialog() {

		}

		@Override
		public void onPreExecute()
		{
			Message message = new Message();
			message.what = 875;
			// Sent before super.onPreExecute, so the handler hears of the start before the base
			// class does anything.
			uiHandler.sendMessage(message);

			super.onPreExecute();
		}
		@Override
		public Integer doInBackground(Void... voids)
		{
			// 99 is the result whenever the fragment has no Context, the network is down, or
			// parsing fails.
			int resultCode = 99;
			if (MessageLogFragment.this.getContext() == null) return resultCode;
			if (Utility.IsNetworkAvailable(context) == false) return resultCode;

			String jsonData = Utility.queryServiceMessage("EZETC");
			try
			{
				JSONObject rss = new JSONObject(jsonData);
				int httpCode = Integer.parseInt(rss.getString("HttpCode"));
				// HttpCode comes as a string; any value other than "0", such as "3", becomes the
				// task result, and nothing is inserted.
				if (httpCode != 0) return httpCode;

				JSONArray messages = rss.getJSONObject("Content").getJSONArray("MessageList");
				for(int i = 0; i < messages.length(); ++i)
				{
					ContentValues valueMessage = new ContentValues();

					// Id 0 and CarId -1 are fixed for every downloaded message; the JSON key
					// MessageUrl is stored in the MessageURL column.
					valueMessage.put("Id", 0);
					valueMessage.put("MessageId", messages.getJSONObject(i).getInt("MessageId"));
					valueMessage.put("MessageTitle", messages.getJSONObject(i).getString("MessageTitle"));
					valueMessage.put("MessageType", messages.getJSONObject(i).getString("MessageType"));
					valueMessage.put("MessageDate", messages.getJSONObject(i).getString("MessageDate"));
					valueMessage.put("MessageURL", messages.getJSONObject(i).getString("MessageUrl"));
					valueMessage.put("CarId", -1);

					// Each message is inserted as soon as it is read, so if the third entry fails
					// to parse, the first two stay stored and the task still returns 99.
					database.insertMessageLog(valueMessage);
				}
			}
			catch(JSONException e) {
				e.printStackTrace();
				return resultCode;
			}
			catch(Exception e) {
				e.printStackTrace();
				return resultCode;
			}

			resultCode = 0;

			return resultCode;
		}

		@Override
		public void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			String logText = "queryServiceMessage return code:" + result;

			Message message = new Message();
			message.what = 152;
			// The finish signal is sent whatever the result, success or error code.
			uiHandler.sendMessage(message);
			result.intValue();
		}
	}
}
