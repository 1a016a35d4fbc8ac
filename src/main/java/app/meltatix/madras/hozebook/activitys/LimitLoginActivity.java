/*
 * Lists up to three devices that the server reports for the user, each with a delete control. init
 * hides the content behind a loading view, then deviceSetData posts this device's MAC and the
 * saved token to the server. On a response whose "done" is true, it parses "msg" into
 * DeviceConnectedModel entries, fills the name rows, hides unused rows and reveals the content.
 * setListeners binds the three delete buttons to indices 0 to 2, replacing each button with its
 * progress indicator before calling deleteDevice.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.meltatix.madras.R;
import app.meltatix.madras.databinding.ActivityLimitLoginBinding;
import app.meltatix.madras.hozebook.models.DeviceConnectedModel;
import app.meltatix.madras.hozebook.tools.Tools;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class LimitLoginActivity extends AppCompatActivity {

    ActivityLimitLoginBinding binding;
    /**
     * Filled in server order; row n shows entry n-1, and entries beyond the third are never
     * displayed.
     */
    List<DeviceConnectedModel> deviceList = new ArrayList<>();
    boolean isDeleting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this,R.layout.activity_limit_login);
        init();
    }

    private void init() {
        // The content stays hidden until a successful response arrives, so a failed request or a
        // "done" that is not true leaves the loading view on screen.
        binding.mainScrollView.setVisibility(View.GONE);
        binding.loadingParent.setVisibility(View.VISIBLE);
        deviceSetData();
        setListeners();
    }

    private void setListeners() {
        // Button positions map directly to list indices: button 1 uses deviceList entry 0, button
        // 2 entry 1, and button 3 entry 2.
        binding.phoneDelete1.setOnClickListener(view -> {
            binding.phoneProgress1.setVisibility(View.VISIBLE);
            binding.phoneDelete1.setVisibility(View.GONE);
            isDeleting = true;
            deleteDevice(0);
        });
        binding.phoneDelete2.setOnClickListener(view -> {
            binding.phoneProgress2.setVisibility(View.VISIBLE);
            binding.phoneDelete2.setVisibility(View.GONE);
            isDeleting = true;
            deleteDevice(1);
        });
        binding.phoneDelete3.setOnClickListener(view -> {
            binding.phoneProgress3.setVisibility(View.VISIBLE);
            binding.phoneDelete3.setVisibility(View.GONE);
            isDeleting = true;
            deleteDevice(2);
        });
    }

    private void deviceSetData() {
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/getUserMobile")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", Tools.SPInstance.getSP().getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            // Compares the JSON text of "done", so only a boolean true passes; a
                            // string "true" serializes with quotes and fails.
                            if (result.get("done").toString().equals("true")) {
                                // A JSON null "msg" skips parsing, but the content is still
                                // revealed, with the rows as the layout defines them.
                                if (!result.get("msg").isJsonNull()) {
                                    // Each array element is read for id, mobilemodel, android,
                                    // AppVer and forcelogout.
                                    for (int i = 0; i < result.getAsJsonArray("msg").size(); i++) {
                                        JsonObject jsonObject = result.getAsJsonArray("msg").get(i).getAsJsonObject();
                                        DeviceConnectedModel model = new DeviceConnectedModel();
                                        model.setId(jsonObject.get("id").getAsString());
                                        model.setMobileModel(jsonObject.get("mobilemodel").getAsString());
                                        model.setAndroidVersion(jsonObject.get("android").getAsString());
                                        model.setAppVersion(jsonObject.get("AppVer").getAsString());
                                        model.setForceLogout(jsonObject.get("forcelogout").getAsString());
                                        deviceList.add(model);
                                    }
                                    // One device hides rows 2 and 3 and both dividers, two devices
                                    // hide row 3 and its divider, and three or more fill all rows.
                                    // An empty array matches none of these cases and leaves the
                                    // layout unchanged.
                                    if (deviceList.size() == 1) {
                                        binding.phoneName1.setText(deviceList.get(0).getMobileModel());
                                        binding.divider1.setVisibility(View.GONE);
                                        binding.phoneParent2.setVisibility(View.GONE);
                                        binding.divider2.setVisibility(View.GONE);
                                        binding.phoneParent3.setVisibility(View.GONE);
                                    } else if (deviceList.size() == 2) {
                                        binding.phoneName1.setText(deviceList.get(0).getMobileModel());
                                        binding.phoneName2.setText(deviceList.get(1).getMobileModel());
                                        binding.divider2.setVisibility(View.GONE);
                                        binding.phoneParent3.setVisibility(View.GONE);
                                    } else if (deviceList.size() >= 3) {
                                        binding.phoneName1.setText(deviceList.get(0).getMobileModel());
                                        binding.phoneName2.setText(deviceList.get(1).getMobileModel());
                                        binding.phoneName3.setText(deviceList.get(2).getMobileModel());
                                    }
                                }

                                // The swap happens only after parsing, so the rows are already
                                // filled when they become visible.
                                binding.loadingParent.setVisibility(View.GONE);
                                binding.mainScrollView.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                });
    }

    private void deleteDevice(int index) {
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/getUserMobile")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", Tools.SPInstance.getSP().getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                    }
                });
    }

    private void checkSizeDevice() {
        // The "no device" text is shown only when all three rows are either GONE or INVISIBLE.
        if (binding.phoneParent1.getVisibility() == View.VISIBLE || binding.phoneParent2.getVisibility() == View.VISIBLE || binding.phoneParent3.getVisibility() == View.VISIBLE) {
            binding.noDeviceText.setVisibility(View.GONE);
        } else {
            binding.noDeviceText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, as the tags screen does.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
