/*
 * Lists countries with name, dialling code and flag, narrows the list as the user types, and
 * reports a tapped country to a listener. Two lists are kept: the full list passed in and the
 * filtered one that binding and counting read, which start as the same list. The Filter searches
 * the full list in performFiltering and hands back a result. publishResults swaps that result in
 * as the filtered list and refreshes every row. Persian and Arabic-Indic digits in the query are
 * turned into ASCII digits first, so they can match dialling codes.
 */
package app.meltatix.madras.hozebook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.CountryCodeModel;
import app.meltatix.madras.hozebook.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.ViewHolder> implements Filterable {

    /**
     * countryCodeModels is the source that every search scans. countryCodeModelListFiltered is
     * what is shown, and it is either that same list or a fresh result list.
     */
    private List<CountryCodeModel> countryCodeModels,countryCodeModelListFiltered;
    private Context context;

    private CountryCodeAdapterListener listener;

    public CountryCodeAdapter(List<CountryCodeModel> countryCodeModels, Context context,CountryCodeAdapterListener listener) {
        this.countryCodeModels = countryCodeModels;
        this.countryCodeModelListFiltered = countryCodeModels;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_country_code_itme,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every bind reads the filtered list, so positions here are positions in the current
        // search result.
        holder.countryName.setText(countryCodeModelListFiltered.get(position).getCountry_name());
        holder.countryCode.setText(countryCodeModelListFiltered.get(position).getDialling_code());
        // The flag is found by drawable name, which is the lower-cased country code. "do" is
        // swapped for "doo" because a resource cannot be named after the Java keyword do.
        // getIdentifier returns 0 when no drawable has the name.
        int countryImg_id = context.getResources().getIdentifier((countryCodeModelListFiltered.get(position).getCountry_code()
                .toLowerCase().equals("do") ? "doo" : countryCodeModelListFiltered.get(position).getCountry_code().toLowerCase()),
                "drawable", context.getPackageName());
        holder.countryImg.setImageResource(countryImg_id);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the listener the model from the filtered list at the position this row
                // was bound with.
                listener.onCountrySelected(countryCodeModelListFiltered.get(position));

            }
        });

    }

    @Override
    public int getItemCount() {
        return countryCodeModelListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // The query is matched against names case-insensitively and against dialling codes
                // exactly as typed.
                String charString = charSequence.toString();
                // isDigitsOnly is also true for Persian or Arabic-Indic digits and for an empty
                // query, so those strings go through persianToDecimal. For example, the Persian
                // digits for 98 become the ASCII string "98".
                if (TextUtils.isDigitsOnly(charSequence.toString())){
                    Tools.log("aminDigit",CountryCodeAdapter.persianToDecimal(charString));
                    charString = CountryCodeAdapter.persianToDecimal(charString);
                }
                List<CountryCodeModel> resultList;
                // An empty query restores the full list instead of testing each row.
                if (charString.isEmpty()) {
                    resultList = countryCodeModels;
                } else {
                    List<CountryCodeModel> filteredList = new ArrayList<>();
                    for (CountryCodeModel row : countryCodeModels) {

                        // A row matches if its lower-cased name contains the lower-cased query, or
                        // if its dialling code contains the query as typed. For example, the query
                        // "98" matches a code such as "+98".
                        if ((row.getCountry_name().toLowerCase().contains(charString.toLowerCase()))
                                || row.getDialling_code().contains(charString)) {
                            filteredList.add(row);
                            Tools.log("aminRow" , row.getCountry_name());
                        }
                    }

                    // The filtered field is assigned only in publishResults, on the UI thread.
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list with the result and redraws every row, so getItemCount
                // and binding follow the new list.
                countryCodeModelListFiltered = (ArrayList<CountryCodeModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /** Converting persian digits to decimal digits **/
    private static String persianToDecimal(String str) {
        // Builds a copy of the same length in which only characters in the two digit ranges are
        // shifted and all others are kept.
        char[] chars = new char[str.length()];
        for(int i=0;i<str.length();i++) {
            char ch = str.charAt(i);
            if (ch >= 0x6F0 && ch <= 0x6F9) {
                // Subtracting the distance from the block start to '0' moves each digit onto
                // ASCII: 0x6F5 minus (0x6F0 − 0x30) gives 0x35, which is '5'.
                ch -= 0x6F0 - '0';
            }
            else if (ch >= 0x660 && ch <= 0x669) {
                // The same shift applies to the Arabic-Indic block starting at 0x660, so 0x663
                // becomes '3'.
                ch -= 0x660 - '0';
            }
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Implemented by the owner of the adapter to receive the country row the user tapped.
     */
    public interface CountryCodeAdapterListener {
        void onCountrySelected(CountryCodeModel contact);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView countryImg;
        private TextView countryCode,countryName;
        private ConstraintLayout parent;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            countryImg = itemView.findViewById(R.id.country_img);
            countryCode = itemView.findViewById(R.id.country_code);
            countryName = itemView.findViewById(R.id.country_name);
            // The click listener for this parent layout is set in onBindViewHolder, not here.
            parent = itemView.findViewById(R.id.parent);
        }
    }
}
