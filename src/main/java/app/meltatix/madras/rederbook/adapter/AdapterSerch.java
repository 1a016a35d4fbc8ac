/*
 * Backs a search-results list: each row shows one matching paragraph, with every occurrence of the
 * search word wrapped in a font tag of the highlight color and rendered through Html.fromHtml.
 * Tapping a row passes that paragraph's id and the search word to the static listener. Because the
 * listener is static, every instance shares it, and while it is null, taps do nothing.
 */
package app.meltatix.madras.rederbook.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.Paragraf;
import app.meltatix.madras.hozebook.interfaces.searchListener;
import app.meltatix.madras.hozebook.tools.Tools;

import java.util.ArrayList;

public class AdapterSerch extends BaseAdapter {


    public static searchListener listener;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the paragraph.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public LayoutInflater myinflater;


    Context context;
    String wordSerch;
    int bookid;

    ArrayList<Paragraf> list = new ArrayList< Paragraf >();
    public AdapterSerch(Context context, ArrayList<Paragraf> list,int bookid,String wordSerch) {
        super();
        myinflater = LayoutInflater.from(context);
        this.context=context;
        this.list=list;
        this.wordSerch=wordSerch;
        this.bookid=bookid;

    }


    /**
     * Row views are reused: a fresh view is inflated and tagged with its holder only when no
     * recycled view is passed in.
     */
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (converView == null) {
            converView = myinflater.inflate(R.layout.item_search, null);
            viewHolder = new ViewHolder();
            viewHolder.text =  converView.findViewById(R.id.serchtextitem);
            viewHolder.box =converView. findViewById(R.id.boxsearchitem);
            converView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)converView.getTag();
        }

        // The click handler is set again on every bind, so a reused row reports its current
        // position, not the one it was first built for.
        viewHolder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.searchClick(list.get(position).id,wordSerch);
                }
            }
        });
        // The replacement is literal and case-sensitive and covers every occurrence. The color is
        // the resource's int value written in decimal inside the font tag.
        String text=list.get(position).getText().replace(wordSerch,"<font color="+context.getResources().getColor(R.color.searched_text_color)+">"+wordSerch+"</font>");
        viewHolder.text.setText(Html.fromHtml(text));
        Tools.log("TAG",(list.get(position).getText().length())+" : LEN ");

        return converView;
    }

    static class ViewHolder {
        TextView text;
        LinearLayout box;
    }
}
