/*
 * Offers two update choices in a bottom sheet and reports the tapped one through the static
 * UpdateClickListener. The fragment is itself the click handler for both text views. onClick
 * compares the clicked view by reference to choose googlePlay or directLink, then dismisses.
 */
package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.UpdateClickListener;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class UpdateBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener{
    /**
     * Because this field is static, every instance shares it and it must be assigned before a tap;
     * if it is null, a tap does nothing and the sheet stays open.
     */
    public static UpdateClickListener listener;
    View view;
    TextView googlePlayText;
    TextView directLinkText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_update, container, false);
        init();
        return view;
    }

    private void init(){
        directLinkText = view.findViewById(R.id.directLinkText);
        googlePlayText = view.findViewById(R.id.googlePlayText);
        setListeners();
    }

    private void setListeners(){
        googlePlayText.setOnClickListener(this);
        directLinkText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Comparing by reference works because setListeners registered this fragment on exactly
        // these two views.
        if(v == googlePlayText){
            if(listener != null){
                listener.googlePlay();
                dismiss();
            }
        }
        else if(v == directLinkText){
            if(listener != null){
                listener.directLink();
                dismiss();
            }
        }
    }
}
