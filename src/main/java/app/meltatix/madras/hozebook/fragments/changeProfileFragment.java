/*
 * Shows and edits the user's profile. The form is filled from the "Prefs" shared preferences. Age,
 * state, city, location and birthday are chosen through picker dialogs and through static
 * listeners set on adapter and bottom-sheet classes, and the avatar is taken by camera or gallery,
 * cropped with UCrop and stored through ManageStorage. onCreateView inflates the layout and calls
 * init, which binds the views, loads the saved values through intialaizdata and installs every
 * listener. Tapping the handle view checks the phone and email, then intializSend collects the
 * field text and post uploads it with the base64 avatar through Ion. A successful crop runs the
 * same checks and upload, with a different progress message.
 */
package app.meltatix.madras.hozebook.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.SelectActivity;
import app.meltatix.madras.hozebook.adapter.dateDayAdapter;
import app.meltatix.madras.hozebook.adapter.dateMonthAdapter;
import app.meltatix.madras.hozebook.adapter.dateYearAdapter;
import app.meltatix.madras.hozebook.adapter.itemPickerAdapter;
import app.meltatix.madras.hozebook.interfaces.ImagePickerListener;
import app.meltatix.madras.hozebook.interfaces.dismissListener;
import app.meltatix.madras.hozebook.interfaces.textChangeListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.util.ManageStorage;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import views.itemPickerDialog;
import views.persianDatePickerDialog;

/**
 * The fragment is its own click listener, but onClick reacts only to the handle view; every other
 * view gets an anonymous listener in init.
 */
public class changeProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Views are looked up once in init and read again at submit time, so the layout ids must stay
     * in step with these fields.
     */
    TextView age, emailTitle, phoneTitle, phone, email, stat, city, countryTitle, countryEdit, nationalCodeTitle, manText, womanText;
    TextView postalCodeTitle, username, addressTitle, birthdayTitle, genderTitle, displayNameTitle, birthday, handle, cityTitle, stateTitle;
    EditText postalcode, melicode, adresss, fullname;
    View view;
    /**
     * These are static, so one value is shared by every instance of this fragment and can be set
     * from other classes. Each picker's dismiss callback calls the matching listener only when it
     * is non-null.
     */
    public static dismissListener ageListener, stateListener, cityListener, countryListener;
    itemPickerDialog ageDialog, cityDialog, stateDialog, countryDialog;
    /**
     * Created once in init and reused. The day, month and year adapters report back through the
     * static listeners set in init, and those listeners close this dialog.
     */
    persianDatePickerDialog dateDialog;
    Bitmap img;
    /**
     * One progress dialog serves every upload; post sets its message and the Ion callback
     * dismisses it.
     */
    ProgressDialog dialog;
    NestedScrollView scrollParent;

    /**
     * Holds the stored profile under keys such as displayname, tel, state, city, age, gender,
     * birthday and token; it is read by intialaizdata and post and written by the pickers and the
     * upload callback.
     */
    SharedPreferences shared;
    DatabaseManager db;
    /**
     * 1 means the man option is selected and 0 the woman option. It is sent as text in the gender
     * body parameter. It stays 0 until intialaizdata reads the stored value.
     */
    int gender = 0;
    /**
     * phoneNum and mailText are set just before intializSend reads them: onClick and saveAvatar
     * normalise the phone and trim the email into these fields first.
     */
    String phoneNum = "";
    String mailText = "";
    ImageView profileImage;
    RadioGroup radioGroup;
    RadioButton rbMan, rbWoman;
    /**
     * Each list is cleared and refilled by its GetData method right before its picker opens, and
     * the list object itself is passed to itemPickerDialog.
     */
    List<String> ageList = new ArrayList<>();
    List<String> cityList = new ArrayList<>();
    List<String> stateList = new ArrayList<>();
    List<String> countryList = new ArrayList<>();
    String allax;
    /**
     * sendPass is read from the pass key in init. The three date parts are joined with spaces into
     * the birthday text whenever any one of them changes.
     */
    String sendPass, monthText, dayText, yearText;
    RelativeLayout avatarParent;
    /**
     * Request codes for requestPermissions; onRequestPermissionsResult matches them to resume the
     * camera or gallery action.
     */
    public static final int CAMERA_PERMISSION = 2200, GALLERY_PERMISSION = 2300;
    private static final int PICK_IMAGE_GALLERY_REQUEST_CODE = 1300;
    /**
     * Set in onPause so that onResume reloads the avatar only after the fragment has been paused
     * at least once, as when the camera, gallery or crop screen covers it.
     */
    Boolean SET_RESUME = false;
    /**
     * Its choices come back through the static ImagePickerBottomSheet.listener assigned in init.
     */
    ImagePickerBottomSheet imagePickerBottomSheet = new ImagePickerBottomSheet();
    int CAMERA_ACTION_PICK_REQUEST_CODE = 1200;
    /**
     * The Uri handed to the camera app as the place to write the photo.
     */
    Uri currentPhotoPath;
    /**
     * cityName, stateName and countryName are what post sends for city, state and country, rather
     * than the text of the city and state views. They are filled from preferences, from
     * SelectActivity's result or from the city and state pickers, and are saved back to
     * preferences only after a successful upload.
     */
    String localAddress = "", cityName = "", stateName = "", countryName = "";
    /**
     * Request code for SelectActivity; onActivityResult handles it only with RESULT_OK and
     * non-null data.
     */
    private static final int GET_LOCAL_ADDRESS = 1234;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_change_profile, container, false);
        // init does every lookup through view, so view must be assigned before init runs.
        init();
        return view;
    }


    /**
     * Wires the whole screen. The shared preferences object is created first, because
     * intialaizdata and the listeners read and write it. The views are looked up before
     * intialaizdata fills them. The progress dialog is built before any click can reach post.
     */
    private void init() {
        db = new DatabaseManager(getActivity());
        shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        sendPass = shared.getString("pass", "");
        dateDialog = new persianDatePickerDialog(getActivity(), getActivity());
        scrollParent = view.findViewById(R.id.scrollParent);

        // On screens at least 600dp wide the form is held to a fixed 420dp column; narrower
        // screens let it fill the width. Example: at a density of 2.0, 420dp converts to 840px.
        if (Tools.getScreenWidthDp(getActivity()) >= 600) {
            int widthInDp = 420;
            int widthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    widthInDp,
                    getActivity().getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params1 = scrollParent.getLayoutParams();
            params1.width = widthInPx;
            scrollParent.setLayoutParams(params1);
        } else {
            ViewGroup.LayoutParams params1 = scrollParent.getLayoutParams();
            params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            scrollParent.setLayoutParams(params1);
        }

        nationalCodeTitle = view.findViewById(R.id.nationalCodeTitle);
        birthdayTitle = view.findViewById(R.id.birthdayTitle);
        genderTitle = view.findViewById(R.id.genderTitle);
        displayNameTitle = view.findViewById(R.id.displayNameTitle);
        phoneTitle = view.findViewById(R.id.phoneTitle);
        addressTitle = view.findViewById(R.id.addressTitle);
        postalCodeTitle = view.findViewById(R.id.postalCodeTitle);
        cityTitle = view.findViewById(R.id.cityTitle);
        stateTitle = view.findViewById(R.id.stateTitle);
        countryTitle = view.findViewById(R.id.countryTitle);
        emailTitle = view.findViewById(R.id.emailTitle);


        username = (TextView) view.findViewById(R.id.ptusername);
        fullname = (EditText) view.findViewById(R.id.ptfullname);
        birthday = (TextView) view.findViewById(R.id.ptbirthday);
        age = (TextView) view.findViewById(R.id.ptage);
        phone = (TextView) view.findViewById(R.id.pttel);
        melicode = (EditText) view.findViewById(R.id.ptmelicode);
        email = (EditText) view.findViewById(R.id.ptemail);
        stat = (TextView) view.findViewById(R.id.ptstat);
        city = (TextView) view.findViewById(R.id.ptcity);
        postalcode = (EditText) view.findViewById(R.id.ptpostalcode);
        adresss = (EditText) view.findViewById(R.id.ptaddress);
        countryEdit = (TextView) view.findViewById(R.id.countryEdit);
        profileImage = (ImageView) view.findViewById(R.id.ptpics);
        radioGroup = (RadioGroup) view.findViewById(R.id.myRadioGroup);
        rbMan = view.findViewById(R.id.man);
        rbWoman = view.findViewById(R.id.woman);
        manText = view.findViewById(R.id.manText);
        avatarParent = view.findViewById(R.id.avatarParent);
        womanText = view.findViewById(R.id.womanText);
        // Must come after every findViewById above, because it writes saved values into these
        // views and attaches text watchers to them.
        intialaizdata();


        // The two text labels act as the visible gender selector. Each click sets gender and swaps
        // the selected and unselected background and text colour of both labels, without changing
        // the radio group.
        manText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeProfileFragment.this.gender = 1;
                changeProfileFragment.this.manText.setBackgroundResource(R.drawable.man_selected_bg);
                changeProfileFragment.this.manText.setTextColor(getResources().getColor(R.color.transparent));

                changeProfileFragment.this.womanText.setBackgroundResource(R.drawable.woman_bg);
                changeProfileFragment.this.womanText.setTextColor(getResources().getColor(R.color.unselected_color));
            }
        });

        womanText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeProfileFragment.this.gender = 0;
                changeProfileFragment.this.manText.setBackgroundResource(R.drawable.man_bg);
                changeProfileFragment.this.manText.setTextColor(getResources().getColor(R.color.unselected_color));

                changeProfileFragment.this.womanText.setBackgroundResource(R.drawable.woman_selected_bg);
                changeProfileFragment.this.womanText.setTextColor(getResources().getColor(R.color.transparent));
            }
        });

        // The dialog only shows the pickers; the chosen day, month and year arrive through the
        // dateDayAdapter, dateMonthAdapter and dateYearAdapter listeners below.
        birthday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeProfileFragment.this.dateDialog.show();
            }
        });

        // The age list is rebuilt and a new dialog is created on every click. The dialog's dismiss
        // is forwarded to the static ageListener when one is set.
        age.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageGetData();
                changeProfileFragment.this.ageDialog = new itemPickerDialog(changeProfileFragment.this.getActivity(), changeProfileFragment.this.getActivity(), ageList, "AGE_ADAPTER");
                changeProfileFragment.this.ageDialog.show();
                changeProfileFragment.this.ageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (changeProfileFragment.ageListener != null) {
                            changeProfileFragment.ageListener.listener();
                        }

                    }
                });
            }
        });

        // The location is chosen in SelectActivity, and the chosen names arrive in
        // onActivityResult under GET_LOCAL_ADDRESS.
        countryEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(changeProfileFragment.this.getActivity(), SelectActivity.class);
                startActivityForResult(i, GET_LOCAL_ADDRESS);
            }
        });

        stat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stateGetData();
                changeProfileFragment.this.stateDialog = new itemPickerDialog(changeProfileFragment.this.getActivity(), changeProfileFragment.this.getActivity(), stateList, "STATE_ADAPTER");
                changeProfileFragment.this.stateDialog.show();
                changeProfileFragment.this.stateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (changeProfileFragment.stateListener != null) {
                            changeProfileFragment.stateListener.listener();
                        }
                    }
                });
            }
        });

        // A city can be picked only after a state. If the state view's text is empty a snackbar
        // asks for a state first; otherwise the cities of the state named by that text are loaded
        // into a new picker.
        city.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (changeProfileFragment.this.stat.getText().toString().equals("")) {
                    Snackbar snackbar = Snackbar.make(v, "ابتدا باید استان را انتخاب نمایید", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    // Every snackbar in this class gets a right-to-left layout on its view before
                    // it is shown.
                    ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                } else {
                    changeProfileFragment.this.cityGetData(changeProfileFragment.this.stat.getText().toString());
                    changeProfileFragment.this.cityDialog = new itemPickerDialog(changeProfileFragment.this.getActivity(), changeProfileFragment.this.getActivity(), cityList, "CITY_ADAPTER");
                    changeProfileFragment.this.cityDialog.show();
                    changeProfileFragment.this.cityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            if (changeProfileFragment.cityListener != null) {
                                changeProfileFragment.cityListener.listener();
                            }

                        }
                    });
                }
            }
        });

        // Not cancelable, so the user cannot dismiss it while the upload runs; the Ion callback
        // closes it in every outcome.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.submit_info_progress));
        dialog.setCancelable(false);

        handle = view.findViewById(R.id.handle);
        // Routes the submit tap to onClick, which checks the view against handle.
        handle.setOnClickListener(this);

        // Tapping the avatar opens the camera or gallery choice sheet in the activity's fragment
        // manager.
        avatarParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePickerBottomSheet.show(getActivity().getSupportFragmentManager(), imagePickerBottomSheet.getTag());
            }
        });

        // Keeps gender in step with the radio buttons. It is attached after intialaizdata checks a
        // button, so that first check does not pass through here.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.man) {
                    changeProfileFragment.this.gender = 1;
                } else if (checkedId == R.id.woman) {
                    changeProfileFragment.this.gender = 0;
                }
            }
        });


        // The bottom sheet reports the user's choice through this static listener. When
        // permissions are missing they are requested, and the action resumes in
        // onRequestPermissionsResult; otherwise it starts at once.
        ImagePickerBottomSheet.listener = new ImagePickerListener() {
            @Override
            public void cameraOnClick() {
                // The order matters: onRequestPermissionsResult checks grantResults by index 0, 1
                // and 2 in this same order.
                String permisions[] = {Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (!hasPermissions(getActivity(), permisions)) {
                    // The fragment's own requestPermissions is used, so the answer arrives in this
                    // fragment's onRequestPermissionsResult.
                    changeProfileFragment.this.requestPermissions(permisions, CAMERA_PERMISSION);
                } else {
                    takeCameraSelected();
                }
                // The sheet is closed whether the camera starts now or waits for permissions.
                if (imagePickerBottomSheet != null) {
                    imagePickerBottomSheet.dismiss();
                }
            }

            @Override
            public void galleryOnClick() {
                // The gallery needs only the two storage permissions, read back as grantResults 0
                // and 1.
                String permisions[] = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (!hasPermissions(getActivity(), permisions)) {
                    changeProfileFragment.this.requestPermissions(permisions, GALLERY_PERMISSION);
                } else {
                    chooseGallerySelected();
                }
                imagePickerBottomSheet.dismiss();
            }
        };

        // Each date adapter reports one part of the birthday. Every part rebuilds the full day,
        // month, year text, saves it under birthday in preferences at once and closes the date
        // dialog, so picking any single part closes the dialog.
        dateDayAdapter.listener = new textChangeListener() {
            @Override
            public void textListener(String input) {
                dayText = input;
                birthdayTitle.setVisibility(View.VISIBLE);
                birthday.setText("");
                birthday.setText(dayText + " " + monthText + " " + yearText);
                birthday.setTextColor(getResources().getColor(R.color.colorPrimary));
                shared.edit().putString("birthday", dayText + " " + monthText + " " + yearText).apply();
                if (dateDialog != null && dateDialog.isShowing()) {
                    dateDialog.dismiss();
                    dateDialog.hide();
                }
            }
        };
        dateMonthAdapter.listener = new textChangeListener() {
            @Override
            public void textListener(String input) {
                monthText = input;
                birthdayTitle.setVisibility(View.VISIBLE);
                birthday.setText("");
                birthday.setText(dayText + " " + monthText + " " + yearText);
                birthday.setTextColor(getResources().getColor(R.color.colorPrimary));
                shared.edit().putString("birthday", dayText + " " + monthText + " " + yearText).apply();
                if (dateDialog != null && dateDialog.isShowing()) {
                    dateDialog.dismiss();
                    dateDialog.hide();
                }
            }
        };
        dateYearAdapter.listener = new textChangeListener() {
            @Override
            public void textListener(String input) {
                yearText = input;
                birthdayTitle.setVisibility(View.VISIBLE);
                birthday.setText("");
                birthday.setText(dayText + " " + monthText + " " + yearText);
                birthday.setTextColor(getResources().getColor(R.color.colorPrimary));
                shared.edit().putString("birthday", dayText + " " + monthText + " " + yearText).apply();
                if (dateDialog != null && dateDialog.isShowing()) {
                    dateDialog.dismiss();
                    dateDialog.hide();
                }
            }
        };

        // The chosen age is saved to preferences at once, as the birthday is, and is not held back
        // until the upload succeeds.
        itemPickerAdapter.ageListener = new textChangeListener() {
            @Override
            public void textListener(String input) {
                age.setText(input);
                age.setTextColor(getResources().getColor(R.color.colorPrimary));
                shared.edit().putString("age", input).apply();
                if (ageDialog != null && ageDialog.isShowing()) {
                    ageDialog.dismiss();
                    ageDialog.hide();
                }
            }
        };

        // Updates cityName, which post sends; the city reaches preferences only when the upload
        // succeeds.
        itemPickerAdapter.cityListener = new textChangeListener() {
            @Override
            public void textListener(String input) {
                city.setText(input);
                cityName = input;
                city.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (cityDialog != null && cityDialog.isShowing()) {
                    cityDialog.hide();
                    cityDialog.dismiss();
                }
            }
        };
        // Choosing a different state clears the city text and cityName, because cities depend on
        // the state; choosing the same state again keeps the city.
        itemPickerAdapter.stateListener = new textChangeListener() {
            @Override
            public void textListener(String input) {
                if (!input.equals(stat.getText().toString())) {

                    city.setText("");
                    cityName = "";
                    city.setTextColor(getResources().getColor(R.color.forgetTextColor));
                }
                stat.setText(input);
                stateName = input;
                stat.setTextColor(getResources().getColor(R.color.colorPrimary));
                stateDialog.hide();
                stateDialog.hide();
            }
        };


        // A country different from the current label clears both the state and the city text and
        // sets them to the placeholder colour.
        itemPickerAdapter.countryListener = new textChangeListener() {
            @Override
            public void textListener(String input) {
                if (!input.equals(countryEdit.getText().toString())) {
                    city.setText("");
                    city.setTextColor(getResources().getColor(R.color.forgetTextColor));
                    stat.setText("");
                    stat.setTextColor(getResources().getColor(R.color.forgetTextColor));
                }
                countryEdit.setText(input);
                countryEdit.setTextColor(getResources().getColor(R.color.colorPrimary));
                countryDialog.hide();
            }
        };
    }

    /**
     * Asks ManageStorage for the avatar file and gives the camera app a Uri to write into. The
     * result returns to onActivityResult under CAMERA_ACTION_PICK_REQUEST_CODE.
     */
    private void takeCameraSelected() {
        Tools.log("amindia", "camear");

        ManageStorage manageStorage = new ManageStorage(getContext());
        File file = manageStorage.createAvatarFile();

        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(getActivity(), "app.meltatix.madras".concat(".provider"), file);
        } else {
            uri = Uri.fromFile(file);
        }
        currentPhotoPath = uri;
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAMERA_ACTION_PICK_REQUEST_CODE);
        } catch (Exception e) {
            Log.d("TAG", "takeCameraSelected: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens the system picker over external images; the chosen Uri returns in onActivityResult
     * under PICK_IMAGE_GALLERY_REQUEST_CODE.
     */
    private void chooseGallerySelected() {
        Tools.log("amindia", "gallery");
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY_REQUEST_CODE);
    }

    /**
     * The reverse of encodeToBase64: decodes base64 with default flags into bytes, then lets
     * BitmapFactory decode them. BitmapFactory returns null when the bytes are not an image.
     */
    static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Builds the ages 7 through 99, which is 93 values, with an empty entry at each end, giving 95
     * entries in all.
     */
    private void ageGetData() {
        ageList.clear();
        ageList.add("");
        for (int i = 7; i < 100; i++) {
            ageList.add("" + i);
        }
        ageList.add("");
    }

    /**
     * Parses the JSON asset and adds the name of each entry in its states array, with an empty
     * entry at each end. On a JSONException the list keeps whatever was added before the error,
     * and the error is only logged.
     */
    private void stateGetData() {
        stateList.clear();
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray stateArray = obj.getJSONArray("states");
            stateList.add("");
            for (int i = 0; i < stateArray.length(); i++) {
                stateList.add(stateArray.getJSONObject(i).getString("name"));
            }
            stateList.add("");

        } catch (JSONException e) {
            Tools.log("TAG", "CATCH : " + e.toString());
        }
    }

    /**
     * Fills the country list with just two empty entries.
     */
    private void countryGetData() {
        countryList.clear();
        countryList.add("");
        countryList.add("");
    }

    /**
     * Parses the asset again on each call and scans every state. The cities of the state whose
     * name equals s exactly are added between two empty entries, so an unmatched name leaves only
     * the two empty entries.
     */
    private void cityGetData(String s) {
        cityList.clear();
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray m_jArry = obj.getJSONArray("states");
            cityList.add("");
            for (int i = 0; i < m_jArry.length(); i++) {
                if (m_jArry.getJSONObject(i).getString("name").equals(s)) {
                    for (int y = 0; y < m_jArry.getJSONObject(i).getJSONArray("cities").length(); y++) {
                        cityList.add(m_jArry.getJSONObject(i).getJSONArray("cities").getJSONObject(y).getString("name"));
                    }
                }
                stateList.add(m_jArry.getJSONObject(i).getString("name"));
            }
            cityList.add("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false as soon as one permission is not granted. Below Android M, or with a null
     * context or array, it returns true without checking, since runtime permissions begin at M.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }



    /**
     * Reads the whole asset into a single buffer and decodes it as UTF-8. Returns null when the
     * asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("iranCities.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Collects the form text and hands it to post. Phone and email come from phoneNum and
     * mailText, so callers must set those first. notShowMSG only selects which progress message
     * post shows. When offline it shows a snackbar and sends nothing.
     */
    void intializSend(View v, boolean notShowMSG) {
        if (Tools.isOnline(getActivity())) {

            String name = this.fullname.getText().toString();
            String m = this.melicode.getText().toString();
            String e = this.mailText;
            // s and c reach post only for its log lines; the request body uses stateName and
            // cityName instead.
            String s = this.stat.getText().toString();
            String c = this.city.getText().toString();
            String p = this.postalcode.getText().toString();
            String a = this.adresss.getText().toString();
            String u = this.username.getText().toString();
            String age = this.age.getText().toString();
            String birthDay = this.birthday.getText().toString();
            post(name, this.phoneNum, m, e, s, c, p, a, u, age, birthDay, v, notShowMSG);
        } else {
            Snackbar snackbar = Snackbar.make(v, "اینترنت متصل نیست", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
            snackbar.show();
        }
    }


    @Override
    public void onClick(View v) {


        if (v == handle) {

            if (Tools.isOnline(getActivity())) {

                phoneNum = phone.getText().toString();
                // Accepts an optional +98 or 0 prefix, then 9 and nine more digits. Examples:
                // +989001234567 becomes 09001234567, 9001234567 becomes 09001234567, and
                // 09001234567 stays as it is.
                if (phoneNum.matches("(\\+98|0)?9\\d{9}")) {

                    if (phoneNum.contains("+98")) {
                        phoneNum = phoneNum.replace("+98", "0");
                    } else if (phoneNum.substring(0, 1).equals("9")) {
                        phoneNum = "0" + phoneNum;
                    }


                    // An empty email is allowed and sends at once. A non-empty email needs an @
                    // and must pass checkValidationEmail; otherwise a snackbar is shown and
                    // nothing is sent.
                    mailText = email.getText().toString().trim();
                    if (mailText.equals("")) {
                        intializSend(v, false);
                    } else if (mailText.contains("@")) {
                        if (checkValidationEmail(mailText)) {
                            intializSend(v, false);
                        } else {
                            Snackbar snackbar = Snackbar.make(v, "ایمیل وارد شده معتبر نمی باشد", Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(v, "ایمیل وارد شده معتبر نمی باشد", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }

                } else {
                    Snackbar snackbar = Snackbar.make(v, "شماره همراه وارد شده معتبر نمی باشد", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }


            } else {
                Snackbar snackbar = Snackbar.make(v, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            }
        }
    }

    /**
     * Copies the saved profile into the views. Empty state, city and age get placeholder text in
     * the forget colour. Each floating title is visible only while its field holds non-blank text,
     * which the text watchers keep true while the user types.
     */
    void intialaizdata() {

        fullname.setText(shared.getString("displayname", ""));
        if (fullname.getText().toString().trim().equals("")) {
            displayNameTitle.setVisibility(View.INVISIBLE);
        } else {
            displayNameTitle.setVisibility(View.VISIBLE);
        }

        // Shows the field's title once the text is non-blank after trimming and hides it again
        // when the field is cleared.
        fullname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().equals("")) {
                    displayNameTitle.setVisibility(View.INVISIBLE);
                } else {
                    displayNameTitle.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The phone field is filled only from preferences and has no title watcher.
        phone.setText(shared.getString("tel", ""));

        melicode.setText(shared.getString("national_code", ""));
        if (melicode.getText().toString().trim().equals("")) {
            nationalCodeTitle.setVisibility(View.INVISIBLE);
        } else {
            nationalCodeTitle.setVisibility(View.VISIBLE);
        }

        melicode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().equals("")) {
                    nationalCodeTitle.setVisibility(View.INVISIBLE);
                } else {
                    nationalCodeTitle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A stored state or city is shown in the primary colour; an empty one shows the
        // placeholder text, which is not empty, in the forget colour.
        if (!shared.getString("state", "").equals("")) {
            stat.setText(shared.getString("state", ""));
            stat.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            stat.setText("استان");
            stat.setTextColor(getResources().getColor(R.color.forgetTextColor));
        }
        if (!shared.getString("city", "").equals("")) {
            city.setText(shared.getString("city", ""));
            city.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            city.setText("شهر");
            city.setTextColor(getResources().getColor(R.color.forgetTextColor));
        }

        if (!shared.getString("postal_code", "").equals("")) {
            postalCodeTitle.setVisibility(View.VISIBLE);
            postalcode.setText(shared.getString("postal_code", ""));
        } else {
            postalCodeTitle.setVisibility(View.INVISIBLE);
            postalcode.setText("");
        }
        postalcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().equals("")) {
                    postalCodeTitle.setVisibility(View.INVISIBLE);
                } else {
                    postalCodeTitle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        if (!shared.getString("address", "").equals("")) {
            addressTitle.setVisibility(View.VISIBLE);
            adresss.setText(shared.getString("address", ""));
        } else {
            addressTitle.setVisibility(View.INVISIBLE);
            adresss.setText("");
        }

        // When a country is stored, the three stored names are loaded into the fields post sends
        // and the combined label is shown, without the city part when no city is stored. Example:
        // country A, state B and an empty city give "A , B".
        if (!shared.getString("country", "").equals("")) {
            countryName = shared.getString("country", "");
            stateName = shared.getString("state", "");
            cityName = shared.getString("city", "");
            if (shared.getString("city", "").equals("")) {
                countryEdit.setText(shared.getString("country", "") + " , " + shared.getString("state", ""));
            } else {
                countryEdit.setText(shared.getString("country", "") + " , " + shared.getString("state", "") + " , " + shared.getString("city", ""));
            }
        } else {
            countryEdit.setText("محل زندگی خود را مشخص کنید");
        }

        adresss.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().equals("")) {
                    addressTitle.setVisibility(View.INVISIBLE);
                } else {
                    addressTitle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        username.setText(shared.getString("username", ""));


        // Age follows the same rule as state and city: a stored value in the primary colour,
        // otherwise the placeholder.
        if (!shared.getString("age", "").equals("")) {
            age.setText(shared.getString("age", ""));
            age.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            age.setText("سن");
            age.setTextColor(getResources().getColor(R.color.forgetTextColor));
        }


        email.setText(shared.getString("email", ""));
        if (email.getText().toString().trim().equals("")) {
            emailTitle.setVisibility(View.INVISIBLE);
        } else {
            emailTitle.setVisibility(View.VISIBLE);
        }

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().equals("")) {
                    emailTitle.setVisibility(View.INVISIBLE);
                } else {
                    emailTitle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The stored birthday is shown unless it is the literal text null. When the key is absent
        // the first lookup yields an empty string, so this branch runs and the second lookup
        // returns its placeholder default.
        if (!shared.getString("birthday", "").equals("null")) {
            birthdayTitle.setVisibility(View.VISIBLE);
            birthday.setText(shared.getString("birthday", "تاریخ تولد"));
            birthday.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            birthdayTitle.setVisibility(View.INVISIBLE);
            birthday.setText("تاریخ تولد");
            birthday.setTextColor(getResources().getColor(R.color.forgetTextColor));
        }

        // The stored text is parsed into gender. The checked button and the label styles then
        // follow whether that text is exactly 1.
        gender = Integer.valueOf(shared.getString("gender", ""));
        if (shared.getString("gender", "").equals("1")) {
            rbMan.setChecked(true);

            changeProfileFragment.this.manText.setBackgroundResource(R.drawable.man_selected_bg);
            changeProfileFragment.this.manText.setTextColor(getResources().getColor(R.color.transparent));

            changeProfileFragment.this.womanText.setBackgroundResource(R.drawable.woman_bg);
            changeProfileFragment.this.womanText.setTextColor(getResources().getColor(R.color.unselected_color));
        } else {
            rbWoman.setChecked(true);

            changeProfileFragment.this.manText.setBackgroundResource(R.drawable.man_bg);
            changeProfileFragment.this.manText.setTextColor(getResources().getColor(R.color.unselected_color));

            changeProfileFragment.this.womanText.setBackgroundResource(R.drawable.woman_selected_bg);
            changeProfileFragment.this.womanText.setTextColor(getResources().getColor(R.color.transparent));
        }

        // Shows avatar.jpg when it exists, resized to a square one sixth of the width, for example
        // 180px on a 1080px width. NO_CACHE skips Picasso's memory cache, so a newly saved file
        // with the same name is read again.
        ManageStorage manageStorage = new ManageStorage(getContext());

        File file = manageStorage.getPictureFile("avatar.jpg");
        if (!file.exists()) {
            profileImage.setImageResource(R.drawable.user);
        } else if (file.exists()) {
            Picasso.get().load(manageStorage.getPictureFile("avatar.jpg")).resize(Tools.getWidth(getActivity()) / 6, Tools.getWidth(getActivity()) / 6).memoryPolicy(MemoryPolicy.NO_CACHE).into(profileImage);
        }
    }

    /**
     * With a null bitmap nothing is written to the stream, so the encoded text is empty, and post
     * then sends an empty avatar parameter.
     */
    static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        if (image != null)
            image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    // valid when the last '.' comes after the last '@'
    private Boolean checkValidationEmail(String email) {
        email = email.toLowerCase();
        char[] ch = email.toCharArray();
        int at = 0, dot = 0;
        for (int i = 0; i < ch.length; i++) {
            if (String.valueOf(ch[i]).contains("@")) {
                at = i;
            }
            if (String.valueOf(ch[i]).contains(".")) {
                dot = i;
            }
        }

        if (at < dot) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the profile as form body parameters to the updateProfile endpoint through Ion and
     * handles the JSON reply in the callback. The avatar is read back from avatar.jpg, re-encoded
     * as PNG, where the quality value is ignored, and prefixed with a data-URI header. The token
     * comes from preferences. stat and city are only logged; country, state and city come from the
     * name fields.
     */
    void post(String name, final String phone, final String melicode, final String emial, final String stat, String city, String postal, String address, String username, String age, final String bDat, final View v, boolean notShowMSG) {
        // notShowMSG set means the call came from an avatar change, so the avatar message is shown
        // instead of the submit message.
        if (notShowMSG) {
            dialog.setMessage(getResources().getString(R.string.update_profile_picture_msg));
            dialog.show();
        } else {
            dialog.setMessage(getResources().getString(R.string.submit_info_progress));
            dialog.show();
        }
        final Builders.Any.B ion = Ion.with(getActivity()).load(Tools.getMainAddress() + "api/v2/updateProfile");

        String macAdd = Tools.getMacAddr(getActivity());
        ManageStorage manageStorage = new ManageStorage(getContext());
        Bitmap bitmap = BitmapFactory.decodeFile(manageStorage.getPictureFile("avatar.jpg").getAbsolutePath());
        String encoded = encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);

        Tools.log("mac", macAdd);
        Tools.log("username", username);
        Tools.log("email", emial);
        Tools.log("mobile", phone);
        Tools.log("avatar", " data:image/png;base64," + encoded);
        Tools.log("fullname", name);
        Tools.log("gender", this.gender + "");
        Tools.log("age", age);
        Tools.log("national_code", melicode);
        Tools.log("birthday", bDat);
        Tools.log("state", stat);
        Tools.log("city", city);
        Tools.log("postal_code", postal);
        Tools.log("address", address);
        // An empty encoding, as when no avatar file decodes, sends an empty avatar value without
        // the data-URI prefix.
        String imageParam = !encoded.equals("") ? " data:image/png;base64," + encoded : "";
        ion.setBodyParameter("mac", macAdd)
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("username", username)
                .setBodyParameter("email", emial)
                .setBodyParameter("mobile", phone)
                .setBodyParameter("avatar", imageParam)
                .setBodyParameter("fullname", name)
                .setBodyParameter("gender", this.gender + "")
                .setBodyParameter("age", age)
                .setBodyParameter("national_code", melicode)
                .setBodyParameter("birthday", bDat)
                .setBodyParameter("country", countryName)
                .setBodyParameter("state", stateName)
                .setBodyParameter("city", cityName)
                .setBodyParameter("postal_code", postal)
                .setBodyParameter("address", address)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    Tools.log("ERROR IN CHANGE", e.toString());
                }

                // toString on a JSON boolean yields true, so done must be the boolean true to
                // count as success. On success, Tools.setData stores the returned data and the
                // location names are saved to preferences only then. Any reply shows its msg, and
                // a null result, as after a failed request, shows a generic error.
                if (result != null) {
                    String done = result.get("done").toString();
                    if (done.equals("true")) {
                        Tools.setData(result.get("data").getAsJsonObject(), getActivity());
                        shared.edit().putString("country", countryName).apply();
                        shared.edit().putString("state", stateName).apply();
                        shared.edit().putString("city", cityName).apply();

                        Tools.setimage(getActivity(), allax);
                        Snackbar snackbar = Snackbar.make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(v, "مشکلی بوجود آمده است", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
                // The dialog is closed in every branch, whether the request succeeded, failed or
                // returned no result.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Marks that the fragment has been paused, so the next onResume refreshes the avatar.
        SET_RESUME = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reloads the avatar the same way intialaizdata does, so a picture saved while another
        // screen was in front is shown on return.
        if (SET_RESUME) {
            ManageStorage manageStorage = new ManageStorage(getContext());
            File file = manageStorage.getPictureFile("avatar.jpg");
            if (!file.exists()) {
                profileImage.setImageResource(R.drawable.user);
            } else if (file.exists()) {
                Picasso.get().load(manageStorage.getPictureFile("avatar.jpg")).resize(Tools.getWidth(getActivity()) / 6, Tools.getWidth(getActivity()) / 6).memoryPolicy(MemoryPolicy.NO_CACHE).into(profileImage);
            }
        }
        super.onResume();
    }

    /**
     * Handles four flows. After the camera, the avatar file is cropped in place to a 1:1 square at
     * quality 80. After the gallery, the picked Uri is cropped into the avatar file. A successful
     * crop is shown, stored and uploaded. A location result from SelectActivity replaces the label
     * and the names post sends.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_ACTION_PICK_REQUEST_CODE) {
            ManageStorage manageStorage = new ManageStorage(getContext());
            File file = manageStorage.createAvatarFile();
            // Source and destination are the same file, so UCrop overwrites the camera photo with
            // the cropped square.
            final Uri sourceUri = Uri.fromFile(file);
            UCrop.Options options = new UCrop.Options();
            options.setCompressionQuality(80);
            options.withAspectRatio(1, 1);//1:1
            options.setToolbarTitle("ویرایش عکس");
            UCrop.of(sourceUri, sourceUri)
                    .withOptions(options)
                    .start(getActivity(), this, UCrop.REQUEST_CROP);
        } else if (requestCode == PICK_IMAGE_GALLERY_REQUEST_CODE && data != null) {
            final Uri sourceUri = data.getData();
            Log.d("TAG", "sourceUri: " + sourceUri);

            ManageStorage manageStorage = new ManageStorage(getContext());
            File file = manageStorage.createAvatarFile();

            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(getActivity(), "app.meltatix.madras".concat(".provider"), file);
            } else {
                uri = Uri.fromFile(file);
            }

            // UCrop writes its output through this file Uri, and the crop result handler later
            // reads that output back.
            final Uri resultUri = Uri.fromFile(file);
            UCrop.Options options = new UCrop.Options();
            options.setCompressionQuality(80);
            options.withAspectRatio(1, 1);//1:1
            options.setToolbarTitle("ویرایش عکس");
            UCrop.of(sourceUri, resultUri)
                    .withOptions(options)
                    .start(getActivity(), this, UCrop.REQUEST_CROP);
        } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
            // Only RESULT_OK is handled; a cancelled or failed crop leaves the stored avatar
            // unchanged.
            switch (resultCode) {
                case AppCompatActivity.RESULT_OK:
                    showImage(UCrop.getOutput(data));
                    // Runs after showImage has written the avatar file, because post reads that
                    // file back to encode it.
                    saveAvatar();
                    break;
            }
        } else if (requestCode == GET_LOCAL_ADDRESS && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            // An empty country leaves the label and the three names unchanged; a city is added to
            // the label only when one is returned.
            if (!data.getStringExtra("country").equals("")) {
                if (data.getStringExtra("city").equals("")) {
                    localAddress = data.getStringExtra("country") + " , " + data.getStringExtra("state");
                } else {
                    localAddress = data.getStringExtra("country") + " , " + data.getStringExtra("state") + " , " + data.getStringExtra("city");
                }
                countryEdit.setText(localAddress);
                cityName = data.getStringExtra("city");
                stateName = data.getStringExtra("state");
                countryName = data.getStringExtra("country");
            }

        }
    }

    /**
     * Resumes the camera or gallery action only when every requested permission was granted,
     * reading grantResults in the order of the arrays in cameraOnClick and galleryOnClick. A
     * cancelled request can return a shorter array, and the index error that follows is caught and
     * only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Tools.log("REQ_CODE", requestCode + "");
        try {
            switch (requestCode) {
                case CAMERA_PERMISSION:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        takeCameraSelected();
                    }
                    break;
                case GALLERY_PERMISSION:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        chooseGallerySelected();
                    }
                    break;


            }
        } catch (Exception ex) {
            Tools.log("TAG", "ERROR : " + ex.toString());
        }
    }

    /**
     * Resolves the crop output to a file path, decodes it into a bitmap, writes it through
     * ManageStorage under the name avatar, then loads avatar.jpg into the image view with the same
     * size and cache rule as intialaizdata.
     */
    private void showImage(Uri uri) {
        File file = new File(FileUtils.getPath(getContext(), uri));
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap image = BitmapFactory.decodeStream(fis);
        ManageStorage manageStorage = new ManageStorage(getContext());
        manageStorage.createPictureFile(image, "avatar");
        Picasso.get().load(manageStorage.getPictureFile("avatar.jpg")).resize(Tools.getWidth(getActivity()) / 6, Tools.getWidth(getActivity()) / 6).memoryPolicy(MemoryPolicy.NO_CACHE).into(profileImage);
    }


    /**
     * Runs the submit checks again after a new avatar, then sends the whole profile with the
     * avatar progress message. Unlike onClick, an empty email fails here because an @ is required.
     * Snackbars attach to the root view, and handle is passed to intializSend as the anchor view.
     */
    private void saveAvatar() {

        if (Tools.isOnline(getActivity())) {

            phoneNum = phone.getText().toString();
            // The same phone pattern and normalising as in onClick, so phoneNum is set before
            // intializSend reads it.
            if (phoneNum.matches("(\\+98|0)?9\\d{9}")) {

                if (phoneNum.contains("+98")) {
                    phoneNum = phoneNum.replace("+98", "0");
                } else if (phoneNum.substring(0, 1).equals("9")) {
                    phoneNum = "0" + phoneNum;
                }


                mailText = email.getText().toString().trim();
                if (mailText.contains("@")) {
                    if (checkValidationEmail(mailText)) {
                        intializSend(handle, true);
                    } else {
                        Snackbar snackbar = Snackbar.make(view, "ایمیل وارد شده معتبر نمی باشد", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(view, "ایمیل وارد شده معتبر نمی باشد", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }

            } else {
                Snackbar snackbar = Snackbar.make(view, "شماره همراه وارد شده معتبر نمی باشد", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            }


        } else {
            Snackbar snackbar = Snackbar.make(view, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
            snackbar.show();
        }

    }
}
