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

import b.v.b.q;
import b.v.b.z;

import c.c.a.c_2;
import c.c.a.l.o.b.g_2;
import c.c.a.l.o.b.t;
import c.c.a.p.e_2;

import com.lorrinor.ezetc.R;

/**
 * Lists a place's blog articles. Each row shows the article title and image, and a tap opens the
 * article's url in a WebPageFragment.
 */
public class BlogAdapter extends z<AttractionData.Article, BlogAdapter.BlogViewHolder> {
    public Context context;

    public BlogAdapter(Context context){
        super(new BlogDiffCallback());
        this.context = context;
    }

    /**
     * Method a compares articles with equals, and b compares them by reference identity.
     */
    public static class BlogDiffCallback extends q.d_2<AttractionData.Article>{
        @Override
        public boolean a(AttractionData.Article oldItem, AttractionData.Article newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean b(AttractionData.Article oldItem, AttractionData.Article newItem) {
            return oldItem == newItem;
        }
    }

    @Override
    public BlogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new BlogViewHolder(LayoutInflater.from(context).inflate(R.layout.fm_attraction_info_blog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BlogViewHolder holder, int position) {
        AttractionData.Article article = a_4.f.get(position);
        // The article is kept on the holder so that onClick opens whichever article the row was
        // last bound to.
        holder.item = article;
        holder.text.setText(article.title);
        e_2 options = new e_2().s(new g_2(), new t(15));
        // When there is no imageUrl, no image load is started for this row.
        if(article.imageUrl != null) {
            c_2.e(context).j(article.imageUrl).a(options).x(holder.image);
        }
    }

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
            // The Title argument comes from item.name, not from the title shown in the row.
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
