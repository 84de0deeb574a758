/*
 * Lists an attraction's blog articles in a RecyclerView, showing each title with a rounded,
 * center-cropped thumbnail, and opens the article in a WebPageFragment when a row is tapped. Rows
 * come from submitList, with BlogDiffCallback deciding what changed. Each holder remembers the
 * article it was last bound to for its click handler.
 */
package attraction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AttractionData;
import app.ui.WebPageFragment;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.lorrinor.ezetc.R;

public class BlogAdapter extends ListAdapter<AttractionData.Article, BlogAdapter.BlogViewHolder> {
    /**
     * Used to inflate rows, as the Glide context and to launch WebPageFragment.
     */
    public Context context;

    public BlogAdapter(Context context){
        super(new BlogDiffCallback());
        this.context = context;
    }

    /**
     * Items compare with equals; their contents count as the same only for the very same article.
     */
    public static class BlogDiffCallback extends DiffUtil.ItemCallback<AttractionData.Article>{
        @Override
        public boolean areItemsTheSame(AttractionData.Article oldItem, AttractionData.Article newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(AttractionData.Article oldItem, AttractionData.Article newItem) {
            // Because this compares identity, an equal but newly built article still counts as
            // changed and its row is rebound.
            return oldItem == newItem;
        }
    }

    @Override
    public BlogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlogViewHolder(LayoutInflater.from(context).inflate(R.layout.fm_attraction_info_blog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BlogViewHolder holder, int position) {
        AttractionData.Article article = getItem(position);
        holder.item = article;
        holder.text.setText(article.title);
        // CenterCrop runs before RoundedCorners, so the 15 px corners are cut from the cropped
        // image.
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(15));
        if(article.imageUrl != null) {
            com.bumptech.glide.Glide.with(context).load(article.imageUrl).apply(options).into(holder.image);
        }
    }

    /**
     * Not static, so it can reach the adapter's context.
     */
    public class BlogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView text;
        public ImageView image;
        public AttractionData.Article item;

        public BlogViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.attraction_info_blog_item_text);
            image = (ImageView) itemView.findViewById(R.id.attraction_info_blog_item_img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // item is set in onBindViewHolder, which runs before the row can be tapped. The
            // article's url and name become the page's URL and Title arguments.
            String url = item.url;
            String title = item.name;

            WebPageFragment f = new WebPageFragment();
            Bundle b = new Bundle();
            b.putString("URL", url);
            b.putString("Title", title);
            f.setArguments(b);
            f.actionActivity(context);
        }
    }
}
