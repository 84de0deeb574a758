/*
 * A RecyclerView row holder that listens for its own clicks and passes them to the subclass
 * through onItemClicked, accepting one click per second.
 */
package app.client.core.list;

import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Zero lets the first click through once the device has been up over a second; the value
     * changes only when a click is accepted.
     */
    public long lastClickTime = 0;

    public abstract void onItemClicked(View view);

    public ClickableViewHolder(View itemView) {
        super(itemView);
    }

    // Ignores clicks that follow the previous one within a second.
    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - this.lastClickTime >= 1000) {
            this.lastClickTime = SystemClock.elapsedRealtime();
            onItemClicked(view);
        }
    }
}
