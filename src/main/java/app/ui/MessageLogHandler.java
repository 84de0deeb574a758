/*
 * Drives the message-log screen from handler messages. One code shows the progress bar. The other
 * hides it, reads the MessageLog table newest first, and installs the rows as the fragment's list
 * along with a click handler. Each row is held in a Vehicle object whose fields carry the message
 * columns.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import app.data.Vehicle;

import java.util.ArrayList;

public class MessageLogHandler extends Handler {
    public final MessageLogFragment owner;

    public MessageLogHandler(final MessageLogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        // 152 reloads the message log from the database, 875 shows the progress bar
        switch (msg.what) {
            case 152:
                owner.progressBar.setVisibility(View.GONE);
                final SQLiteDatabase database = owner.database.getReadableDatabase();
                ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
                try {
                    // Columns map into Vehicle fields: title to plate, date to nickname, type to
                    // password, URL to eTag, and car id to state.
                    final Cursor query = database.rawQuery("SELECT Id, MessageId, MessageTitle, MessageDate, MessageType, MessageURL, CarId FROM MessageLog order by Id desc", null);
                    // An empty or missing result leaves the list null, so no adapter is installed
                    // and the list keeps whatever it showed before.
                    if (query == null || (query.getCount() <= 0 && !query.moveToFirst())) {
                        vehicles = null;
                    } else {
                        query.moveToFirst();
                        do {
                            final Vehicle vehicle = new Vehicle();
                            vehicle.id = query.getInt(query.getColumnIndex("Id"));
                            query.getInt(query.getColumnIndex("MessageId"));
                            vehicle.plate = query.getString(query.getColumnIndex("MessageTitle"));
                            vehicle.nickname = query.getString(query.getColumnIndex("MessageDate"));
                            vehicle.password = query.getString(query.getColumnIndex("MessageType"));
                            vehicle.eTag = query.getString(query.getColumnIndex("MessageURL"));
                            vehicle.state = query.getInt(query.getColumnIndex("CarId"));
                            vehicles.add(vehicle);
                        } while (query.moveToNext());
                        query.close();
                    }
                } catch (Exception ex) {
                } finally {
                    // The database is closed on every path, including when the query throws.
                    database.close();
                }
                owner.messages = vehicles;
                if (owner.messages != null) {
                    owner.messages.size();
                    owner.messageList.setAdapter(owner.new MessageAdapter());
                    owner.messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                            // A positive car id opens that car's detail. Otherwise a message of
                            // type "U" opens its URL in a web page, and any other row does
                            // nothing.
                            if (owner.messages.get(position).state > 0) {
                                CarDetailFragment.newInstance(owner.messages.get(position).state).actionActivity(owner.getContext());
                            } else if (owner.messages.get(position).password.equals("U")) {
                                WebPageFragment.newInstance(owner.messages.get(position).eTag).actionActivity(owner.getContext());
                            }
                        }
                    });
                    return;
                }
                break;
            case 875:
                owner.progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }
}
