/*
 * A row holder that shows a fixed title picked by a negative code.
 */
package app.client.core.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrinor.ezetc.R;

public class NoticeViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public NoticeViewHolder(View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(R.id.title);
    }

    /**
     * Codes -100 to -103 each set a title; any other code leaves the old text, which a recycled
     * holder may still carry.
     */
    public void bindErrorCode(int i) {
        switch (i) {
            case -103:
                this.titleView.setText("未出帳費用");
                break;
            case -102:
                this.titleView.setText("掛號通知(每筆含50元作業處理費)");
                break;
            case -101:
                this.titleView.setText("平信通知");
                break;
            case -100:
                this.titleView.setText("單日通行費");
                break;
            default:
                break;
        }
    }
}
