/*
 * Binds one DebitInfo toll transaction into a list row: the date with its weekday, a whole-number
 * amount, a status line and a shortened location. The constructor caches the row's views and the
 * status text's default color, and loads the weekday names once into a static field that every
 * holder shares. bind has to run before a click, because onItemClicked opens the detail screen
 * with the debit stored by the latest bind.
 */
package app.client.core.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.DebitInfo;
import app.ui.DebitDetailFragment;
import app.common.text.builder.StringBuilderUtil;

import com.lorrinor.ezetc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TransactionViewHolder extends ClickableViewHolder {
    /**
     * Shared by every holder; SimpleDateFormat is not thread-safe, so its calls must stay on a
     * single thread.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    public static String[] weekDayNames = null;
    public DebitInfo debit;
    public TextView amountView;
    public TextView dateView;
    public Context context;
    public LinearLayout itemLayout;
    /**
     * Opaque black until the constructor replaces it with the status view's own color, which bind
     * restores for rows that are not red.
     */
    public int statusColor = -16777216;
    public TextView statusView;
    public LinearLayout locationBox;
    public TextView locationView;

    @Override
    public void onItemClicked(View view) {
        DebitDetailFragment.newInstance(this.debit.id).actionActivity(this.context, false);
    }

    public TransactionViewHolder(Context context, View view) {
        super(view);
        this.context = context;

        // Loaded from the first holder's context and reused afterwards; bind indexes it 0 to 6, so
        // it needs seven names starting with Sunday.
        if (weekDayNames == null) {
            weekDayNames = context.getResources().getStringArray(R.array.week_num_days);
        }
        this.itemLayout = (LinearLayout) view.findViewById(R.id.item);
        this.itemLayout.setOnClickListener(this);
        this.dateView = (TextView) view.findViewById(R.id.date);
        this.amountView = (TextView) view.findViewById(R.id.amount);
        this.statusView = (TextView) view.findViewById(R.id.status);
        this.statusColor = this.statusView.getCurrentTextColor();

        this.locationBox = (LinearLayout) view.findViewById(R.id.location_box);
        this.locationView = (TextView) view.findViewById(R.id.location);
    }

    public void bind(DebitInfo debitInfo) {
        this.debit = debitInfo;
        Date date = debitInfo.getTxTime();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Calendar.DAY_OF_WEEK, shifted to start at 0
        int i = instance.get(7) - 1;
        TextView textView = this.dateView;
        // E.g. a Wednesday has DAY_OF_WEEK 4, so index 3, giving yyyy/MM/dd followed by the fourth
        // name in parentheses.
        StringBuilderUtil.appendAndSetText(new StringBuilder().append(dateFormat.format(date)).append(" ("), weekDayNames[i], ")", textView);
        // The int cast drops the fraction, so 35.9 shows as 35元.
        this.amountView.setText(String.valueOf((int) debitInfo.amount) + "元");
        // Collects ratingStatus and, for barStatus 0 or 2, a space plus ratingStatusMsg.
        StringBuffer stringBuffer = new StringBuffer();
        if (debitInfo.ratingStatus != null) {
            stringBuffer.append(debitInfo.ratingStatus);
        }
        // barStatus 2 shows the collected status in red (-65536 is 0xFFFF0000).
        if (debitInfo.barStatus == 2) {
            if (debitInfo.ratingStatusMsg != null) {
                stringBuffer.append(StringBuilderUtil.newBuilder(" ").append(debitInfo.ratingStatusMsg).toString());
            }
            this.statusView.setTextColor(-65536);
            this.statusView.setText(stringBuffer.toString());
        } else if (debitInfo.barStatus == 0) {
            if (debitInfo.ratingStatusMsg != null) {
                stringBuffer.append(StringBuilderUtil.newBuilder(" ").append(debitInfo.ratingStatusMsg).toString());
            }
            this.statusView.setTextColor(this.statusColor);
            // For barStatus 0 the collected text is built, but the row shows this fixed label
            // instead.
            this.statusView.setText("未出帳通行費");
        } else {
            this.statusView.setTextColor(this.statusColor);

            // Other statuses show the comment first, then a no-toll label for a zero amount, and
            // otherwise the collected ratingStatus.
            if (debitInfo.comment != null) {
                this.statusView.setText(debitInfo.comment);
            } else if (debitInfo.amount == 0.0d) {
                this.statusView.setText("無通行費");
            } else {
                this.statusView.setText(stringBuffer.toString());
            }
        }
        if (debitInfo.location != null) {
            this.locationBox.setVisibility(View.VISIBLE);
            // Longer names are cut to five characters plus an ellipsis, e.g. a seven-character
            // name shows its first five then "...".
            if (debitInfo.location.length() > 5) {
                this.locationView.setText(debitInfo.location.substring(0, 5) + "...");
            } else {
                this.locationView.setText(debitInfo.location);
            }
        } else {
            // GONE also frees the space, and it is set each time because a recycled row may still
            // show an earlier location.
            this.locationBox.setVisibility(View.GONE);
        }
    }
}
