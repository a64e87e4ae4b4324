/*
 * Edits ballistic parameters for seven tables and exchanges them over HTTP through
 * CameraHttpClient. Each parameter keeps one ParamState per table: the listeners write the raw
 * widget value into the entry chosen by tableState.value and mark it changed, and the refresh
 * methods push stored values back into the widgets while the listeners are muted. The button in
 * uploadButton runs FetchTask, which parses a fetched configuration into the states and posts
 * refreshAll through refreshHandler. The send button posts the changed entries as property/value
 * pairs in batches through UploadTask, and the changed flags are cleared once every batch answers
 * OK. BallisticConfig.isBusy() gates both buttons and all fifteen widget listeners.
 */
package com.bravivex.ThermalImagingCamView.Viewer;

import app.contact.CameraHttpClient;
import app.contact.StringIds;
import app.contact.ViewIds;

import app.media.LoadingDialog;
import app.media.MessageDialog;
import app.media.ToastUtils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivex.ThermalImagingCamView.MainActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Also serves as the click listener for the twelve parameter labels, so one onClick handles every
 * label and opens an edit dialog for the label that was tapped.
 */
public class BallisticSettingsView implements View.OnClickListener  {

    /**
     * Source of the unit setting read by isMetric, which reports imperial when this is null; the
     * uploadButton handler also calls setModified(false) on the same object.
     */
    private BallisticConfig config= null;
    /**
     * Container that every findViewById here searches. Each id used in the constructor must exist
     * under it, or the chained setter call that follows the lookup throws a NullPointerException.
     */
    private ViewGroup root = null;
    /**
     * Supplies the unit suffix strings, the dialog texts, the context for MessageDialog and the
     * context for the fetch-failure toast.
     */
    private Activity activity = null;

    private LinearLayout hideLayout;
    /**
     * Holds the table selector row. It is VISIBLE while hideState.value is 0 and GONE while it is
     * 1, set both by refreshHideMenu and by HideMenuListener.
     */
    private LinearLayout tableLayout;
    private RadioGroup hideGroup; // 弹道参数隐藏开关
    private RadioGroup tableGroup; // 弹道参数表格选择

    private SeekBar coefficientBar; // 弹道系数
    private RadioGroup modelGroup; // 阻力模型选择
    private SeekBar bulletWeightBar; // 子弹质量
    private SeekBar muzzleVelocityBar; // 枪口初速
    private SeekBar zeroRangeBar; // 归0距离
    private SeekBar sightHeightBar; // 瞄具高度
    private SeekBar shootingAngleBar; // 射击角
    private SeekBar windVelocityBar; // 侧风速度
    private SeekBar windAngleBar; // 侧风角
    private SeekBar altitudeBar; // 海拔高度
    private SeekBar temperatureBar; // 环境温度
    private SeekBar barometricBar; // 大气气压
    private SeekBar humidityBar; // 空气湿度

    private Button uploadButton; // 参数更新按钮
    private Button sendButton; // 参数发送按钮

    // value: 参数值; changed: 1 表示已修改, 待发送
    class ParamState {
        /**
         * value stores the raw integer the widgets use, which is either seek-bar progress before
         * division by ParamSpec.scale or the index of a radio option. changed becomes 1 only in
         * the listeners and returns to 0 only through resetChanges.
         */
        int value = 0;
        int changed = 0;
        /**
         * Equality covers both fields, so two states with the same value but a different pending
         * flag are unequal. hashCode uses the same two fields to stay consistent, and the outer
         * class's equals and hashCode rely on both methods.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof ParamState && value == ((ParamState)obj).value && changed == ((ParamState)obj).changed;
        }
        @Override
        public int hashCode() {
            return Objects.hash(value, changed);
        }
    }
    /**
     * 0 shows the table selector and 1 hides it, as mapped by refreshHideMenu and
     * HideMenuListener. It is a single value shared by all seven tables.
     */
    public ParamState hideState = new ParamState();
    /**
     * value indexes every per-table array below, so it has to stay within 0..6. The listeners and
     * refreshTable only produce or accept that range, while applyConfig copies any parsed value
     * other than -1.
     */
    public ParamState tableState = new ParamState(); // 当前表格, 对应多表弹道参数
    /**
     * One entry per table, at indices 0..6. The constructor fills all seven before any listener is
     * attached. Later code changes only the fields of these objects and never replaces the objects
     * themselves.
     */
    public ParamState[] coefficientStates = new ParamState[7];
    public ParamState[] modelStates = new ParamState[7];
    public ParamState[] bulletWeightStates = new ParamState[7];
    public ParamState[] muzzleVelocityStates = new ParamState[7];
    public ParamState[] zeroRangeStates = new ParamState[7];
    public ParamState[] sightHeightStates = new ParamState[7];
    public ParamState[] shootingAngleStates = new ParamState[7];
    public ParamState[] windVelocityStates = new ParamState[7];
    public ParamState[] windAngleStates = new ParamState[7];
    public ParamState[] altitudeStates = new ParamState[7];
    public ParamState[] temperatureStates = new ParamState[7];
    public ParamState[] barometricStates = new ParamState[7];
    public ParamState[] humidityStates = new ParamState[7];

    /**
     * Set to true whenever a listener records a change to any state, whether a hide, table, model
     * or seek-bar value.
     */
    public boolean modified = false; // 是否已更改参数, 未上传设置
    /**
     * When false, the zero-range bar and label use the imperial range, format and suffix even if
     * isMetric() is true. In that case showEditDialog also keeps the generic "%f" format for that
     * label.
     */
    public boolean zeroRangeEnabled = true;

    /**
     * Links a label to its seek bar: the number shown is progress divided by scale. The
     * two-argument constructor leaves both formats null. Those parameters are shown by their
     * listeners with String.valueOf instead of a format string.
     */
    class ParamSpec {
        public ParamSpec(int seekBarId, int scale, String impFmt, String metFmt) {
            this.seekBarId = seekBarId;
            this.scale = scale;
            this.imperialFormat = impFmt;
            this.metricFormat = metFmt;
        }
        public ParamSpec(int seekBarId, int scale) {
            this.seekBarId = seekBarId;
            this.scale = scale;
            this.imperialFormat = null;
            this.metricFormat = null;
        }
        public int seekBarId;
        public int scale;
        public String imperialFormat;
        public String metricFormat;
    }
    /**
     * Keyed by label view id, which is the id onClick passes to showEditDialog. The raw Map forces
     * a cast to ParamSpec at every lookup. Example for muzzle velocity: progress 3000 / scale 100
     * = 30.0, shown as "30.0" with the metric "%.1f" and as "30" with the imperial "%.0f".
     */
    private Map paramSpecs = new HashMap() {{
        // Coefficient has no format string. Its listener shows i / 1000f directly, so progress
        // 1234 appears as 1.234.
        put(ViewIds.coefficient_text, new ParamSpec(ViewIds.coefficient_seek, 1000)); //弹道系数1
        put(ViewIds.bullet_weight_text, new ParamSpec(ViewIds.bullet_weight_seek, 10000, "%.2f", "%.2f")); //子弹重量
        put(ViewIds.muzzle_velocity_text, new ParamSpec(ViewIds.muzzle_velocity_seek, 100, "%.0f", "%.1f")); //枪口初速
        put(ViewIds.zero_range_text, new ParamSpec(ViewIds.zero_range_seek, 100, "%.0f", "%.0f")); //归零距离
        put(ViewIds.sight_height_text, new ParamSpec(ViewIds.sight_height_seek, 10000, "%.2f", "%.2f")); //瞄具高度
        put(ViewIds.shooting_angle_text, new ParamSpec(ViewIds.shooting_angle_seek, 1)); //射击角度
        put(ViewIds.wind_velocity_text, new ParamSpec(ViewIds.wind_velocity_seek, 1000, "%.1f", "%.1f")); //侧边风速
        put(ViewIds.wind_angle_text, new ParamSpec(ViewIds.wind_angle_seek, 1)); //侧边风角
        put(ViewIds.altitude_text, new ParamSpec(ViewIds.altitude_seek, 1)); //海拔高度
        put(ViewIds.temperature_text, new ParamSpec(ViewIds.temperature_seek, 1)); //环境温度
        put(ViewIds.barometric_text, new ParamSpec(ViewIds.barometric_seek, 1)); //大气气压
        put(ViewIds.humidity_text, new ParamSpec(ViewIds.humidity_seek, 1)); //空气湿度
        }};

    /**
     * All state arrays are created before any listener is attached, because every listener indexes
     * into them. The constructor never calls refreshAll, so the widgets keep what the layout gives
     * them until refreshAll or a completed fetch runs.
     */
    public BallisticSettingsView(BallisticConfig config, Activity activity, ViewGroup root) {

        for(int i=0; i<7; ++i) {
            coefficientStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            modelStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            bulletWeightStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            muzzleVelocityStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            zeroRangeStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            sightHeightStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            shootingAngleStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            windVelocityStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            windAngleStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            altitudeStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            temperatureStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            barometricStates[i] = new ParamState();
        }
        for(int i=0; i<7; ++i) {
            humidityStates[i] = new ParamState();
        }

        this.config = config;
        this.activity = activity;
        this.root = root;

        hideLayout = root.findViewById(ViewIds.hide_layout);
        tableLayout = this.root.findViewById(ViewIds.table_layout);
        hideGroup = this.root.findViewById(ViewIds.hide_group);
        hideGroup.setOnCheckedChangeListener(new HideMenuListener());
        tableGroup = this.root.findViewById(ViewIds.table_group);
        tableGroup.setOnCheckedChangeListener(new TableListener());
        coefficientBar = this.root.findViewById(ViewIds.coefficient_seek);
        coefficientBar.setOnSeekBarChangeListener(new CoefficientSeekListener());
        modelGroup = this.root.findViewById(ViewIds.model_group);
        // With driverModel 3, the group loses buttons 3 and 4 and the two extra views, so those
        // model indices cannot be picked in this group.
        if(BallisticConfig.driverModel == 3) {
            modelGroup.removeView(this.root.findViewById(ViewIds.model_extra_view_1));
            modelGroup.removeView(this.root.findViewById(ViewIds.model_button_3));
            modelGroup.removeView(this.root.findViewById(ViewIds.model_extra_view_2));
            modelGroup.removeView(this.root.findViewById(ViewIds.model_button_4));
        }
        modelGroup.setOnCheckedChangeListener(new ModelListener());
        bulletWeightBar = this.root.findViewById(ViewIds.bullet_weight_seek);
        bulletWeightBar.setOnSeekBarChangeListener(new BulletWeightSeekListener());
        muzzleVelocityBar = this.root.findViewById(ViewIds.muzzle_velocity_seek);
        muzzleVelocityBar.setOnSeekBarChangeListener(new MuzzleVelocitySeekListener());
        zeroRangeBar = this.root.findViewById(ViewIds.zero_range_seek);
        zeroRangeBar.setOnSeekBarChangeListener(new ZeroRangeSeekListener());
        sightHeightBar = this.root.findViewById(ViewIds.sight_height_seek);
        sightHeightBar.setOnSeekBarChangeListener(new SightHeightSeekListener());
        shootingAngleBar = this.root.findViewById(ViewIds.shooting_angle_seek);
        shootingAngleBar.setOnSeekBarChangeListener(new ShootingAngleSeekListener());
        windVelocityBar = this.root.findViewById(ViewIds.wind_velocity_seek);
        windVelocityBar.setOnSeekBarChangeListener(new WindVelocitySeekListener());
        windAngleBar = this.root.findViewById(ViewIds.wind_angle_seek);
        windAngleBar.setOnSeekBarChangeListener(new WindAngleSeekListener());
        altitudeBar = this.root.findViewById(ViewIds.altitude_seek);
        altitudeBar.setOnSeekBarChangeListener(new AltitudeSeekListener());
        temperatureBar = this.root.findViewById(ViewIds.temperature_seek);
        temperatureBar.setOnSeekBarChangeListener(new TemperatureSeekListener());
        barometricBar = this.root.findViewById(ViewIds.barometric_seek);
        barometricBar.setOnSeekBarChangeListener(new BarometricSeekListener());
        humidityBar = this.root.findViewById(ViewIds.humidity_seek);
        humidityBar.setOnSeekBarChangeListener(new HumiditySeekListener());

        // The same driverModel 3 check hides three optional rows. They stay in the layout as GONE
        // rather than being removed.
        if(BallisticConfig.driverModel == 3) {
            this.root.findViewById(ViewIds.optional_row_1).setVisibility(View.GONE);
            this.root.findViewById(ViewIds.optional_row_2).setVisibility(View.GONE);
            this.root.findViewById(ViewIds.optional_row_3).setVisibility(View.GONE);
        }

        // 点击各项参数文字弹出输入对话框
        this.root.findViewById(ViewIds.coefficient_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.bullet_weight_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.muzzle_velocity_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.zero_range_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.sight_height_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.shooting_angle_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.wind_velocity_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.wind_angle_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.altitude_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.temperature_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.barometric_text).setOnClickListener(this);
        this.root.findViewById(ViewIds.humidity_text).setOnClickListener(this);

        uploadButton = this.root.findViewById(ViewIds.upload_button);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while BallisticConfig.isBusy() is true, so no fetch starts and
                // no flags are cleared.
                if (BallisticConfig.isBusy()) return;
                // Pending flags are cleared before the fetch, which drops any unsent edit. The
                // fetched values then overwrite the value fields without being marked for sending.
                resetChanges();
                // An empty URL array makes fetchConfig use CameraHttpClient.getConfigUrl(). The
                // task runs asynchronously, so the next line executes before any result arrives.
                new FetchTask().execute(new URL[0]);
                // Runs right after the fetch is started rather than after it finishes, so it takes
                // effect whether or not the fetch later succeeds.
                config.setModified(false);
            }
        });
        sendButton = this.root.findViewById(ViewIds.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BallisticConfig.isBusy()) return;
                // Sends only entries whose changed flag is 1. When there are none, uploadChanges
                // starts no request at all.
                uploadChanges(true);
            }
        });
    }

    // 刷新时先禁用滑动条, 以免监听器把刷新当作用户修改
    private void refreshAltitude() {
        // 海拔高度
        altitudeBar.setEnabled(false);
        // setProgress still reaches AltitudeSeekListener when the value differs, and the listener
        // rewrites the label before its enabled check returns. The bar clamps the value to its
        // range, and the state itself is left untouched.
        altitudeBar.setProgress(altitudeStates[tableState.value].value);
        altitudeBar.setEnabled(true);
    }
    /**
     * Same pattern as refreshAltitude: the bar is disabled around setProgress, so
     * BarometricSeekListener updates only the label.
     */
    private void refreshBarometricPressure() {
        // 大气气压
        barometricBar.setEnabled(false);
        barometricBar.setProgress(barometricStates[tableState.value].value);
        barometricBar.setEnabled(true);
    }
    /**
     * Sets the unit-dependent range before the progress, so setProgress clamps against the right
     * bounds. The label is then written directly, so it is correct even when progress did not
     * change and no callback ran. The stored value is never converted between units; only the
     * range, format and suffix change. Metric 2500..972000 shows 0.25 to 97.20, and imperial
     * 40000..15000000 shows 4.00 to 1500.00.
     */
    private void refreshBulletWeight() {
        bulletWeightBar.setEnabled(false);
        if(isMetric()) {
            bulletWeightBar.setMin(2500);
            bulletWeightBar.setMax(972000);
        } else {
            bulletWeightBar.setMin(40000);
            bulletWeightBar.setMax(15000000);
        }
        // The label reads getProgress(), so it shows the clamped value. For example, a stored
        // 30000 under imperial bounds is displayed as 4.00 while the state keeps 30000.
        bulletWeightBar.setProgress(bulletWeightStates[tableState.value].value);
        // 子弹重量
        ((TextView)root.findViewById(ViewIds.bullet_weight_text)).setText(
                isMetric() ?
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.bullet_weight_text)).metricFormat, (float)bulletWeightBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.bullet_weight_text)).scale) + activity.getString(StringIds.bullet_weight_unit_metric) :
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.bullet_weight_text)).imperialFormat, (float)bulletWeightBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.bullet_weight_text)).scale) + activity.getString(StringIds.bullet_weight_unit_imperial));
        bulletWeightBar.setEnabled(true);
    }
    /**
     * The coefficient range comes only from the layout, since nothing here sets min or max. Its
     * label is rewritten only through the listener, and only when progress actually changes.
     */
    private void refreshCoefficient() {
        // 弹道系数
        coefficientBar.setEnabled(false);
        coefficientBar.setProgress(coefficientStates[tableState.value].value);
        coefficientBar.setEnabled(true);
    }
    /**
     * Detaching the listener keeps check() from reaching HideMenuListener and marking a change; a
     * fresh listener is attached afterwards. Values other than 0 and 1 leave both the group and
     * the table row as they are.
     */
    private void refreshHideMenu() {
        hideGroup.setOnCheckedChangeListener(null);
        switch(hideState.value) {
            case 0:
                hideGroup.check(ViewIds.hide_off_button);
                tableLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                hideGroup.check(ViewIds.hide_on_button);
                tableLayout.setVisibility(View.GONE);
                break;
        }
        hideGroup.setOnCheckedChangeListener(new HideMenuListener());
    }
    /**
     * Same mute-and-reattach pattern as refreshHideMenu. Model values 0..8 map to the nine
     * buttons, and any other value leaves the current selection unchanged.
     */
    private void refreshModel() {
        modelGroup.setOnCheckedChangeListener(null);
        switch(modelStates[tableState.value].value) {
            case 0:
                modelGroup.check(ViewIds.model_button_0);
                break;
            case 1:
                modelGroup.check(ViewIds.model_button_1);
                break;
            case 2:
                modelGroup.check(ViewIds.model_button_2);
                break;
            case 3:
                modelGroup.check(ViewIds.model_button_3);
                break;
            case 4:
                modelGroup.check(ViewIds.model_button_4);
                break;
            case 5:
                modelGroup.check(ViewIds.model_button_5);
                break;
            case 6:
                modelGroup.check(ViewIds.model_button_6);
                break;
            case 7:
                modelGroup.check(ViewIds.model_button_7);
                break;
            case 8:
                modelGroup.check(ViewIds.model_button_8);
                break;
        }
        modelGroup.setOnCheckedChangeListener(new ModelListener());
    }
    /**
     * Metric range 3000..160020 shows 30.0 to 1600.2 with "%.1f". Imperial range 10000..525000
     * shows 100 to 5250 with "%.0f". Each system also uses its own velocity suffix string.
     */
    private void refreshMuzzleVelocity() {
        // 枪口初速
        muzzleVelocityBar.setEnabled(false);
        if(isMetric()) {
            muzzleVelocityBar.setMin(3000);
            muzzleVelocityBar.setMax(160020);
        } else {
            muzzleVelocityBar.setMin(10000);
            muzzleVelocityBar.setMax(525000);
        }
        muzzleVelocityBar.setProgress(muzzleVelocityStates[tableState.value].value);
        ((TextView)root.findViewById(ViewIds.muzzle_velocity_text)).setText(
                isMetric() ?
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.muzzle_velocity_text)).metricFormat, (float)muzzleVelocityBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.muzzle_velocity_text)).scale) + activity.getString(StringIds.velocity_unit_metric) :
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.muzzle_velocity_text)).imperialFormat, (float)muzzleVelocityBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.muzzle_velocity_text)).scale) + activity.getString(StringIds.muzzle_velocity_unit_imperial));
        muzzleVelocityBar.setEnabled(true);
    }
    /**
     * Only values 0..6 select a button. The listener is detached so that checking a button does
     * not re-run TableListener and, through it, refreshAll.
     */
    private void refreshTable() {
        tableGroup.setOnCheckedChangeListener(null);
        switch (tableState.value) {
            case 0:
                tableGroup.check(ViewIds.table_button_0);
                break;
            case 1:
                tableGroup.check(ViewIds.table_button_1);
                break;
            case 2:
                tableGroup.check(ViewIds.table_button_2);
                break;
            case 3:
                tableGroup.check(ViewIds.table_button_3);
                break;
            case 4:
                tableGroup.check(ViewIds.table_button_4);
                break;
            case 5:
                tableGroup.check(ViewIds.table_button_5);
                break;
            case 6:
                tableGroup.check(ViewIds.table_button_6);
                break;
        }
        tableGroup.setOnCheckedChangeListener(new TableListener());
    }
    /**
     * Both systems start at 100, shown as 0.1 with scale 1000 and "%.1f". Metric tops out at 20100
     * (shown as 20.1) and imperial at 45000 (shown as 45.0).
     */
    private void refreshWindVelocity() {
        // 侧风速度
        windVelocityBar.setEnabled(false);
        if(isMetric()) {
            windVelocityBar.setMin(100);
            windVelocityBar.setMax(20100);
        } else {
            windVelocityBar.setMin(100);
            windVelocityBar.setMax(45000);
        }
        windVelocityBar.setProgress(windVelocityStates[tableState.value].value);
        ((TextView)root.findViewById(ViewIds.wind_velocity_text)).setText(
                isMetric() ?
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.wind_velocity_text)).metricFormat, (float)windVelocityBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.wind_velocity_text)).scale) + activity.getString(StringIds.velocity_unit_metric) :
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.wind_velocity_text)).imperialFormat, (float)windVelocityBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.wind_velocity_text)).scale) + activity.getString(StringIds.wind_velocity_unit_imperial));
        windVelocityBar.setEnabled(true);
    }
    private void refreshWindAngle() {
        // 侧风角度
        windAngleBar.setEnabled(false);
        windAngleBar.setProgress(windAngleStates[tableState.value].value);
        windAngleBar.setEnabled(true);
    }
    /**
     * Uses scale 10000 with "%.2f". Metric 25400..101600 shows 2.54 to 10.16, and imperial
     * 10000..40000 shows 1.00 to 4.00.
     */
    private void refreshSightHeight() {
        // 瞄具高度
        sightHeightBar.setEnabled(false);
        if(isMetric()) {
            sightHeightBar.setMin(25400);
            sightHeightBar.setMax(101600);
        } else {
            sightHeightBar.setMin(10000);
            sightHeightBar.setMax(40000);
        }
        sightHeightBar.setProgress(sightHeightStates[tableState.value].value);
        ((TextView)root.findViewById(ViewIds.sight_height_text)).setText(
                isMetric() ?
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.sight_height_text)).metricFormat, (float)sightHeightBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.sight_height_text)).scale) + activity.getString(StringIds.sight_height_unit_metric) :
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.sight_height_text)).imperialFormat, (float)sightHeightBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.sight_height_text)).scale) + activity.getString(StringIds.sight_height_unit_imperial));
        sightHeightBar.setEnabled(true);
    }
    private void refreshShootingAngle() {
        // 射击角度
        shootingAngleBar.setEnabled(false);
        shootingAngleBar.setProgress(shootingAngleStates[tableState.value].value);
        shootingAngleBar.setEnabled(true);
    }
    private void refreshTemperature() {
        // 环境温度
        temperatureBar.setEnabled(false);
        temperatureBar.setProgress(temperatureStates[tableState.value].value);
        temperatureBar.setEnabled(true);
    }
    private void refreshHumidity() {
        // 空气湿度
        humidityBar.setEnabled(false);
        humidityBar.setProgress(humidityStates[tableState.value].value);
        humidityBar.setEnabled(true);
    }
    /**
     * Range, format and suffix follow zeroRangeEnabled && isMetric(). When that is true, the top
     * is 40233, shown as 402 after /100 and "%.0f"; otherwise the top is 44000, shown as 440. Both
     * start at 500, shown as 5.
     */
    private void refreshZeroRange() {
        // 归零距离
        zeroRangeBar.setEnabled(false);
        if(!zeroRangeEnabled || !isMetric()) {
            zeroRangeBar.setMin(500);
            zeroRangeBar.setMax(44000);
        } else {
            zeroRangeBar.setMin(500);
            zeroRangeBar.setMax(40233);
        }
        zeroRangeBar.setProgress(zeroRangeStates[tableState.value].value);
        ((TextView)root.findViewById(ViewIds.zero_range_text)).setText(
                zeroRangeEnabled && isMetric() ?
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.zero_range_text)).metricFormat, (float)zeroRangeBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.zero_range_text)).scale) + activity.getString(StringIds.zero_range_unit_metric) :
                        String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.zero_range_text)).imperialFormat, (float)zeroRangeBar.getProgress()/((ParamSpec)paramSpecs.get(ViewIds.zero_range_text)).scale) + activity.getString(StringIds.zero_range_unit_imperial));
        zeroRangeBar.setEnabled(true);
    }

    // 是否使用公制单位 ("meter" 或 "1")
    private boolean isMetric() {
        boolean isMetric = false;
        // Any missing link among config, settings and the yardMetetConversion field yields false,
        // so imperial ranges and suffixes are the default.
        if(null != config && null != config.settings && null != config.settings.yardMetetConversion) {
            final String str = config.settings.yardMetetConversion;

            // The comparison ignores case, so "METER" also counts as metric. Any other text means
            // imperial.
            isMetric = "meter".equalsIgnoreCase(str) ||
                    "1".equalsIgnoreCase(str);
        }
        return isMetric;
    }

    /**
     * Scans for the ConfigKey whose ordinal equals configIndex, then formats the progress for that
     * key. For an index within range, this gives the same key as values()[configIndex]. An index
     * past the last key returns null, and that null is what collectChanges stores as the value.
     */
    private String lookupValueText(int progress, int configIndex) {
        for(BallisticConfig.ConfigKey key : BallisticConfig.ConfigKey.values()) {
            if(key.ordinal() == configIndex) {
                return BallisticConfig.formatValue(progress, key);
            }
        }
        return null;
    }

    /**
     * Holds the one open edit dialog. showEditDialog dismisses any earlier dialog first, and
     * dismissEditDialog clears the field.
     */
    MessageDialog editDialog = null;
    /**
     * Prefills the dialog from the label text and falls back to the seek bar only when the
     * stripped text is left with no characters at all. In that case value stays 0, the bar's
     * progress is divided by scale, and the result is formatted. For the coefficient, progress 500
     * gives 0.5, which "%f" prints as 0.500000.
     */
    private void showEditDialog(int id) {
        if(null != editDialog) {
            editDialog.dismiss();
            editDialog = null;
        }
        float value = 0.0f;

        TextView pv = root.findViewById(id);
        String valueString = "";
        if(null != pv) {
            // Only digits, dots and the minus sign survive, so the unit suffix is dropped and the
            // sign kept: a text of -5° yields -5.
            valueString = pv.getText().toString().replaceAll("[^0-9.-]", "");
            // A parse failure, such as "1.2.3" or a lone "-", leaves value at 0 and only prints
            // the stack trace.
            try {
                value = Float.parseFloat(valueString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("BallisticSettings", "get textview value:"+value);
        String format = "%f";
        // A parsed 0, for example from a label reading "0.00", also takes this branch. valueString
        // is then non-empty and is kept, so the recomputed value is never shown.
        if(value == 0) {
            // Only the twelve label ids are registered with onClick, and each has an entry in
            // paramSpecs, so every tap that reaches here finds its ParamSpec.
            ParamSpec paramSpec = (ParamSpec)paramSpecs.get(id);
            SeekBar bar = root.findViewById(paramSpec.seekBarId);
            int progress = bar.getProgress();
            // Only five labels get a unit-specific format: bullet weight, muzzle velocity, sight
            // height, wind velocity, and zero range while zeroRangeEnabled. The other seven keep
            // "%f", which prints six decimals.
            if(isMetric()) {
                if(id == ViewIds.bullet_weight_text ||
                        id == ViewIds.muzzle_velocity_text ||
                        (zeroRangeEnabled && id == ViewIds.zero_range_text) ||
                        id == ViewIds.sight_height_text ||
                        id == ViewIds.wind_velocity_text) {
                    format = paramSpec.metricFormat;
                }
            } else {
                if(id == ViewIds.bullet_weight_text ||
                        id == ViewIds.muzzle_velocity_text ||
                        (zeroRangeEnabled && id == ViewIds.zero_range_text) ||
                        id == ViewIds.sight_height_text ||
                        id == ViewIds.wind_velocity_text) {
                    format = paramSpec.imperialFormat;
                }
            }
            value = (float)progress / paramSpec.scale;
        }
        if(pv == null || valueString.isEmpty()) {
            valueString = String.format(Locale.US, format, value);
        }

        editDialog = new MessageDialog(activity);
        editDialog.setTitle(activity.getString(StringIds.edit_value_title));
        editDialog.setInputMode(0);
        editDialog.setValue(valueString);
        // eid lets the OK handler find this label's ParamSpec after showEditDialog has returned.
        final int eid = id;
        editDialog.setPositiveButton(activity.getResources().getString(StringIds.dialog_ok), new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The input is parsed again on OK, and unparsable text becomes 0, which
                // setProgress then clamps to the bar's minimum. Example: bullet weight "12.5"
                // becomes Math.round(12.5 * 10000) = 125000.
                float value = 0;
                String thevalue = editDialog.getValue();
                try {
                    value = Float.parseFloat(thevalue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ParamSpec paramSpec = (ParamSpec)paramSpecs.get(eid);
                SeekBar bar = root.findViewById(paramSpec.seekBarId);
                // The bar is enabled here, so its seek listener updates the label and records the
                // change for the current table, unless the app is busy or the bar is not VISIBLE.
                // If the rounded progress equals the current one, no callback runs and nothing is
                // marked.
                bar.setProgress(Math.round(value * paramSpec.scale));
                editDialog.dismiss();
            }
        });
        editDialog.setNegativeButton(activity.getResources().getString(StringIds.dialog_cancel),new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Closes and forgets the open edit dialog, if any. A second call finds null and does nothing.
     */
    public void dismissEditDialog() {
        if(null != editDialog) {
            editDialog.dismiss();
            editDialog = null;
        }
    }

    /**
     * Hide and table are refreshed first because every later refresh reads tableState.value, so
     * the widgets show the selected table's entries. None of these refreshes marks a change.
     */
    public void refreshAll() {
        Log.d("BallisticSettings", "initView");
        refreshHideMenu();
        refreshTable();
        refreshCoefficient();
        refreshModel();
        refreshBulletWeight();
        refreshMuzzleVelocity();
        refreshZeroRange();
        refreshSightHeight();
        refreshShootingAngle();
        refreshWindVelocity();
        refreshWindAngle();
        refreshAltitude();
        refreshTemperature();
        refreshBarometricPressure();
        refreshHumidity();
    }
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object. applyConfig posts to it, and refreshAll then runs as its own message
     * on that thread's loop.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshAll();
        }
    };
    // 每个请求最多携带 30 项参数, 最后一项之后追加结束标记
    public void uploadChanges( boolean isFinal ) {
        // collectChanges returns maps holding "property" and "value" strings, in the order it adds
        // them.
        List<HashMap<String, String>> list = collectChanges();
        StringBuilder query = new StringBuilder();
        // remaining counts items not yet appended, so the finish pair lands right after the last
        // item, in whichever batch holds it. Trace: 65 changes go out as 30, 30 and 5 items, and
        // the third request also carries AppBallisticParameterFinish=1. An empty list sends
        // nothing, not even the finish pair.
        int remaining = list.size();
        int batchItems = 0;
        for (HashMap<String, String> item : list) {
            String property = item.get("property");
            String value = item.get("value");
            query.append("&property=").append(property).
                    append("&value=").append(value);
            ++batchItems;
            if (--remaining == 0) {
                query.append("&property=").append("AppBallisticParameterFinish").
                        append("&value=").append("1");
            }
            // The finish pair is appended before this size check, so a full final batch carries 31
            // pairs. For example, exactly 30 changes go out as a single request.
            if (batchItems == 30) {
                URL url = CameraHttpClient.buildUrl(query.toString());
                // When buildUrl returns null, that batch is not sent. The query is still reset, so
                // the next batch starts empty.
                if (url != null) {
                    UploadTask task = new UploadTask();
                    // Every batch of one send gets the same 1 or 0.
                    task.setFinal((isFinal ? 1 : 0));
                    task.execute(new URL[]{url});
                }
                query = new StringBuilder();
                batchItems = 0;
            }
        }
        // Sends the remainder when the count is not a multiple of 30. After a full last batch,
        // batchItems is 0 and nothing more goes out.
        if(batchItems != 0) {
            URL url = CameraHttpClient.buildUrl(query.toString());
            if(url != null) {
                UploadTask task = new UploadTask();
                task.setFinal((isFinal ? 1 : 0));
                task.execute(new URL[]{url});
            }
        }
    }
    /**
     * Only the changed flags are cleared and the values stay, so the widgets keep showing them.
     * collectChanges returns an empty list afterwards until new edits arrive.
     */
    public void resetChanges() {
        hideState.changed = 0;
        tableState.changed = 0;
        for(int i=0; i<7; ++i) {
            coefficientStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            modelStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            bulletWeightStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            muzzleVelocityStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            zeroRangeStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            sightHeightStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            shootingAngleStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            windVelocityStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            windAngleStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            altitudeStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            temperatureStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            barometricStates[i].changed = 0;
        }
        for(int i=0; i<7; ++i) {
            humidityStates[i].changed = 0;
        }
    }
    /**
     * The order is hide, then table, then each parameter for tables 0..6. A property's index is
     * the parameter's first ConfigKey ordinal plus the table index, which requires ConfigKey to
     * list seven consecutive keys per parameter. Example: the coefficient of table 2 uses
     * propertyNames[menuBallisticCoefficient.ordinal() + 2].
     */
    public List collectChanges() {
        List<HashMap<String, String>> params = new ArrayList<>();
        // Hide and table each have a single key, so they are formatted through
        // BallisticConfig.formatValue directly instead of lookupValueText.
        if(hideState.changed == 1) {
            HashMap<String, String> map = new HashMap<>();
            map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticHide.ordinal()]);
            map.put("value", BallisticConfig.formatValue(hideState.value, BallisticConfig.ConfigKey.menuBallisticHide));
            params.add(map);
        }
        if(tableState.changed == 1) {
            HashMap<String, String> map = new HashMap<>();
            map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticTable.ordinal()]);
            map.put("value", BallisticConfig.formatValue(tableState.value, BallisticConfig.ConfigKey.menuBallisticTable));
            params.add(map);
        }
        for(int i=0; i<7; ++i) {
            if(coefficientStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticCoefficient.ordinal() + i]);
                map.put("value", lookupValueText(coefficientStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticCoefficient.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(modelStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticModel.ordinal() + i]);
                map.put("value", lookupValueText(modelStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticModel.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(bulletWeightStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticBulletWeight.ordinal() + i]);
                map.put("value", lookupValueText(bulletWeightStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticBulletWeight.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(muzzleVelocityStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticMuzzlVelocity.ordinal() + i]);
                map.put("value", lookupValueText(muzzleVelocityStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticMuzzlVelocity.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(zeroRangeStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticZeroRange.ordinal() + i]);
                map.put("value", lookupValueText(zeroRangeStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticZeroRange.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(sightHeightStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticSightHeight.ordinal() + i]);
                map.put("value", lookupValueText(sightHeightStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticSightHeight.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(shootingAngleStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticShootingAngle.ordinal() + i]);
                map.put("value", lookupValueText(shootingAngleStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticShootingAngle.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(windVelocityStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticWindVelocity.ordinal() + i]);
                map.put("value", lookupValueText(windVelocityStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticWindVelocity.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(windAngleStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticWindAngle.ordinal() + i]);
                map.put("value", lookupValueText(windAngleStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticWindAngle.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(altitudeStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticAltitude.ordinal() + i]);
                map.put("value", lookupValueText(altitudeStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticAltitude.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(temperatureStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticTemperature.ordinal() + i]);
                map.put("value", lookupValueText(temperatureStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticTemperature.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(barometricStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticBarometricPressure.ordinal() + i]);
                map.put("value", lookupValueText(barometricStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticBarometricPressure.ordinal() + i));
                params.add(map);
            }
        }
        for(int i=0; i<7; ++i) {
            if(humidityStates[i].changed == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("property", BallisticConfig.propertyNames[BallisticConfig.ConfigKey.menuBallisticRelativeHumidity.ordinal() + i]);
                map.put("value", lookupValueText(humidityStates[i].value,
                        BallisticConfig.ConfigKey.menuBallisticRelativeHumidity.ordinal() + i));
                params.add(map);
            }
        }
        return params;
    }

    /**
     * doInBackground fetches the configuration text off the UI thread, and onPostExecute applies
     * it on the UI thread. Passing a URL to execute overrides the default config URL.
     */
    private class FetchTask extends AsyncTask {
        /**
         * An empty array falls back to getConfigUrl(). A null URL yields null, which applyConfig
         * reports as a failed fetch.
         */
        protected String fetchConfig(URL ...params) {
            URL url = CameraHttpClient.getConfigUrl();
            if(params.length != 0) {
                url = params[0];
            }

            return null != url ? CameraHttpClient.fetch(url) : null;
        }
        /**
         * Copies each parsed value into its state. When parseValue returns -1, that state keeps
         * its previous value. No changed flag is set here, so fetched values are never queued for
         * sending. Finally a refresh is posted and the success toast is shown.
         */
        protected void applyConfig(String config) {
            if(config != null) {
                int hide = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticHide.ordinal());
                if(hide != -1) {
                    hideState.value = hide;
                }
                int table = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticTable.ordinal());
                if(table != -1) {
                    tableState.value = table;
                }
                // The same -1 rule applies to each of the seven tables, with the key index
                // computed as the parameter's first ordinal plus the table index, exactly as in
                // collectChanges.
                for(int i=0; i<7; ++i) {
                    int coefficient = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticCoefficient.ordinal() + i);
                    if(coefficient != -1) {
                        coefficientStates[i].value = coefficient;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int model = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticModel.ordinal() + i);
                    if(model != -1) {
                        modelStates[i].value = model;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int bulletWeight = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticBulletWeight.ordinal() + i);
                    if(bulletWeight != -1) {
                        bulletWeightStates[i].value = bulletWeight;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int muzzleVelocity = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticMuzzlVelocity.ordinal() + i);
                    if(muzzleVelocity != -1) {
                        muzzleVelocityStates[i].value = muzzleVelocity;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int zeroRange = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticZeroRange.ordinal() + i);
                    if(zeroRange != -1) {
                        zeroRangeStates[i].value = zeroRange;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int sightHeight = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticSightHeight.ordinal() + i);
                    if(sightHeight != -1) {
                        sightHeightStates[i].value = sightHeight;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int shootingAngle = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticShootingAngle.ordinal() + i);
                    if(shootingAngle != -1) {
                        shootingAngleStates[i].value = shootingAngle;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int windVelocity = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticWindVelocity.ordinal() + i);
                    if(windVelocity != -1) {
                        windVelocityStates[i].value = windVelocity;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int windAngle = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticWindAngle.ordinal() + i);
                    if(windAngle != -1) {
                        windAngleStates[i].value = windAngle;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int altitude = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticAltitude.ordinal() + i);
                    if(altitude != -1) {
                        altitudeStates[i].value = altitude;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int temperature = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticTemperature.ordinal() + i);
                    if(temperature != -1) {
                        temperatureStates[i].value = temperature;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int barometricPressure = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticBarometricPressure.ordinal() + i);
                    if(barometricPressure != -1) {
                        barometricStates[i].value = barometricPressure;
                    }
                }
                for(int i=0; i<7; ++i) {
                    int relativeHumidity = BallisticConfig.parseValue(config, BallisticConfig.ConfigKey.menuBallisticRelativeHumidity.ordinal() + i);
                    if(relativeHumidity != -1) {
                        humidityStates[i].value = relativeHumidity;
                    }
                }
                // All states, tableState included, are updated before this message is queued, so
                // the later refreshAll shows the whole fetched set.
                refreshHandler.sendMessage(refreshHandler.obtainMessage());

                ToastUtils.show(MainActivity.getAppContext(), StringIds.fetch_success);
            } else if(activity != null) {
                Toast.makeText(activity, activity.getResources().getString(StringIds.fetch_failed), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(config);
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            // execute(new URL[0]) hands the URL[] itself in as the varargs array, so this cast
            // succeeds. Loose Object arguments would arrive as an Object[] and throw
            // ClassCastException here.
            return fetchConfig((URL[])objects);
        }
        @Override
        protected void onPostExecute(Object config) {
            // Runs on the UI thread with whatever doInBackground returned, which is a String or
            // null.
            applyConfig((String)config);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Each batch's onPreExecute replaces this dialog, and each onResult dismisses whichever dialog
     * is current and sets the field to null.
     */
    LoadingDialog progressDialog;
    // Batches of the current send still out, and whether any of them failed
    private int batchesOut = 0;
    private boolean batchFailed = false;
    /**
     * Tracks one send across its batches: onPreExecute increments batchesOut and resets
     * batchFailed when the count rises from 0, and onResult decrements it. Trace with two batches:
     * the starts bring it to 2, an "OK" result brings it to 1, and a null result sets batchFailed
     * and brings it to 0. The flags then stay set, so the next send repeats every entry.
     */
    private class UploadTask extends CameraHttpClient.BaseFetchTask {
        @Override
        protected void onResult(String content) {
            // Both buttons return after any single result, even while other batches of the same
            // send are still pending.
            uploadButton.setEnabled(true);
            sendButton.setEnabled(true);
            super.onResult(content);
            // The changed flags are cleared only when every batch of the send has answered "OK".
            // It clears all of them, including edits made while the requests were out.
            batchFailed |= null == content || !content.contains("OK");
            // The success test is a substring check: any response containing "OK" counts.
            if(--batchesOut == 0 && !batchFailed) {
                resetChanges();
            }
            if(null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        @Override
        protected void onPostExecute(Object content) {
            onResult((String)content);
        }
        @Override
        protected void onPreExecute() {
            uploadButton.setEnabled(false);
            sendButton.setEnabled(false);
            // The post-increment compares the old count, so batchFailed is reset only by the first
            // batch of a new send.
            if(batchesOut++ == 0) {
                batchFailed = false;
            }
            // An earlier dialog that is still showing is dismissed before the field is replaced,
            // so starting a second batch does not leave the first dialog on screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new LoadingDialog(MainActivity.getAppContext());
            progressDialog.setMessageRes(StringIds.loading_message);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Compares only the parameter states, with deepEquals applying ParamState.equals element by
     * element; widgets, config and the modified flag are ignored. The states are mutable, so an
     * instance's equality and hash change as the user edits.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        // The getClass check means an instance of a subclass is never equal to one of this class.
        if(null != obj && getClass() == obj.getClass()) {
            BallisticSettingsView bv = (BallisticSettingsView)obj;
            equal = Objects.equals(this.hideState, bv.hideState) &&
                    Objects.equals(this.tableState, bv.tableState) &&
                    Objects.deepEquals(this.coefficientStates, bv.coefficientStates) &&
                    Objects.deepEquals(this.modelStates, bv.modelStates) &&
                    Objects.deepEquals(this.bulletWeightStates, bv.bulletWeightStates) &&
                    Objects.deepEquals(this.muzzleVelocityStates, bv.muzzleVelocityStates) &&
                    Objects.deepEquals(this.zeroRangeStates, bv.zeroRangeStates) &&
                    Objects.deepEquals(this.sightHeightStates, bv.sightHeightStates) &&
                    Objects.deepEquals(this.shootingAngleStates, bv.shootingAngleStates) &&
                    Objects.deepEquals(this.windVelocityStates, bv.windVelocityStates) &&
                    Objects.deepEquals(this.windAngleStates, bv.windAngleStates) &&
                    Objects.deepEquals(this.altitudeStates, bv.altitudeStates) &&
                    Objects.deepEquals(this.temperatureStates, bv.temperatureStates) &&
                    Objects.deepEquals(this.barometricStates, bv.barometricStates) &&
                    Objects.deepEquals(this.humidityStates, bv.humidityStates);
        }
        return equal;
    }
    @Override
    public int hashCode() {
        // Built from the same fields as equals. Arrays.hashCode makes element hashes count rather
        // than array identity.
        return Objects.hash(hideState, tableState,
                Arrays.hashCode(coefficientStates), Arrays.hashCode(modelStates),
                Arrays.hashCode(bulletWeightStates), Arrays.hashCode(muzzleVelocityStates),
                Arrays.hashCode(zeroRangeStates), Arrays.hashCode(sightHeightStates),
                Arrays.hashCode(shootingAngleStates), Arrays.hashCode(windVelocityStates),
                Arrays.hashCode(windAngleStates), Arrays.hashCode(altitudeStates),
                Arrays.hashCode(temperatureStates), Arrays.hashCode(barometricStates),
                Arrays.hashCode(humidityStates));
    }

    /**
     * Reached only from the twelve labels registered in the constructor. The view id selects the
     * ParamSpec used in showEditDialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d("BallisticSettings", "onClick id:"+id);

        showEditDialog(id);
    }

    class HideMenuListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Ignored when the group's own visibility is not VISIBLE. While busy, the group is
            // reset to the stored state, and refreshHideMenu detaches this listener first so the
            // reset does not call back here.
            if(radioGroup.getVisibility() != View.VISIBLE) return;
            if (BallisticConfig.isBusy()) {
                refreshHideMenu();
                return;
            }
            int prev = hideState.value;
            if (i == ViewIds.hide_off_button) {
                hideState.value = 0;
                tableLayout.setVisibility(View.VISIBLE);
            } else if (i == ViewIds.hide_on_button) {
                hideState.value = 1;
                tableLayout.setVisibility(View.GONE);
            }
            // A change is recorded only when the value really differs. An unknown id leaves the
            // value unchanged and marks nothing.
            if(prev != hideState.value) {
                hideState.changed = 1;
                modified = true;
            }
        }
    }

    class TableListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Same guards as HideMenuListener. While busy, refreshTable puts the previous table
            // button back without calling this listener again.
            if(radioGroup.getVisibility() != View.VISIBLE) return;
            if (BallisticConfig.isBusy()) {
                refreshTable();
                return;
            }
            int prev = tableState.value;
            if (i == ViewIds.table_button_0) {
                tableState.value = 0;
            } else if (i == ViewIds.table_button_1) {
                tableState.value = 1;
            } else if (i == ViewIds.table_button_2) {
                tableState.value = 2;
            } else if (i == ViewIds.table_button_3) {
                tableState.value = 3;
            } else if (i == ViewIds.table_button_4) {
                tableState.value = 4;
            } else if (i == ViewIds.table_button_5) {
                tableState.value = 5;
            } else if (i == ViewIds.table_button_6) {
                tableState.value = 6;
            }
            // Loads the newly selected table's stored values into all widgets. Bars are disabled
            // and groups detached during that refresh, so switching tables never marks parameter
            // changes; only the table choice itself is marked below.
            refreshAll(); // 按所选表格刷新各项参数
            if(prev != tableState.value) {
                tableState.changed = 1;
                modified = true;
            }
        }
    }

    class CoefficientSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The label is written before the guards, so refresh-driven changes, which arrive with the
         * bar disabled, still update it. For example, progress 1234 shows 1.234.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.coefficient_text)).setText(String.valueOf(i / 1000f));
            Log.d("BallisticSettings", "onProgressChanged progress:"+i+", fromUser:"+b);
            // A disabled bar means a refresh is running, and a bar whose own visibility is not
            // VISIBLE is also skipped; in neither case is anything stored.
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            // While busy, the bar is pushed back to the stored value. refreshCoefficient disables
            // it first, so the nested callback stops at the enabled check above.
            if (BallisticConfig.isBusy()) {
                refreshCoefficient();
                return;
            }
            // seekBar.getProgress() equals i here. Each callback overwrites the current table's
            // entry and marks it pending, so dragging through many values still sends only the
            // last one.
            coefficientStates[tableState.value].value = seekBar.getProgress();
            coefficientStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class ModelListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if(radioGroup.getVisibility() != View.VISIBLE) return;
            if (BallisticConfig.isBusy()) {
                refreshModel();
                return;
            }
            // prev is read from the current table's entry before the switch. An id outside buttons
            // 0..8 leaves the value unchanged and marks nothing.
            ParamState tmp = modelStates[tableState.value];
            int prev = tmp.value;
            if (i == ViewIds.model_button_0) {
                modelStates[tableState.value].value = 0;
            } else if (i == ViewIds.model_button_1) {
                modelStates[tableState.value].value = 1;
            } else if (i == ViewIds.model_button_2) {
                modelStates[tableState.value].value = 2;
            } else if (i == ViewIds.model_button_3) {
                modelStates[tableState.value].value = 3;
            } else if (i == ViewIds.model_button_4) {
                modelStates[tableState.value].value = 4;
            } else if (i == ViewIds.model_button_5) {
                modelStates[tableState.value].value = 5;
            } else if (i == ViewIds.model_button_6) {
                modelStates[tableState.value].value = 6;
            } else if (i == ViewIds.model_button_7) {
                modelStates[tableState.value].value = 7;
            } else if (i == ViewIds.model_button_8) {
                modelStates[tableState.value].value = 8;
            }
            // Refers to the same entry as before, because tableState.value does not change inside
            // this handler.
            tmp = modelStates[tableState.value];
            if(prev != tmp.value) {
                tmp.changed = 1;
                modified = true;
            }
        }
    }

    class BulletWeightSeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * The label uses the same format and suffix as refreshBulletWeight. For example, progress
         * 125000 shows 12.50 in either system.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ((TextView)root.findViewById(ViewIds.bullet_weight_text)).setText(
                    isMetric() ?
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.bullet_weight_text)).metricFormat, (float)progress/((ParamSpec)paramSpecs.get(ViewIds.bullet_weight_text)).scale) + activity.getString(StringIds.bullet_weight_unit_metric) :
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.bullet_weight_text)).imperialFormat, (float)progress/((ParamSpec)paramSpecs.get(ViewIds.bullet_weight_text)).scale) + activity.getString(StringIds.bullet_weight_unit_imperial));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshBulletWeight();
                return;
            }
            // Stores the raw progress, not the divided number, which is the form collectChanges
            // hands to lookupValueText.
            bulletWeightStates[tableState.value].value = seekBar.getProgress();
            bulletWeightStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class MuzzleVelocitySeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The label follows refreshMuzzleVelocity. For example, imperial progress 52500 shows 525
         * and metric progress 52500 shows 525.0.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.muzzle_velocity_text)).setText(
                    isMetric() ?
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.muzzle_velocity_text)).metricFormat, (float)i/((ParamSpec)paramSpecs.get(ViewIds.muzzle_velocity_text)).scale) + activity.getString(StringIds.velocity_unit_metric) :
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.muzzle_velocity_text)).imperialFormat, (float)i/((ParamSpec)paramSpecs.get(ViewIds.muzzle_velocity_text)).scale) + activity.getString(StringIds.muzzle_velocity_unit_imperial));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshMuzzleVelocity();
                return;
            }
            muzzleVelocityStates[tableState.value].value = seekBar.getProgress();
            muzzleVelocityStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class ZeroRangeSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The metric format and suffix apply only when zeroRangeEnabled and isMetric() are both
         * true. Progress 10000 shows 100 in either case, since both formats are "%.0f".
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.zero_range_text)).setText(
                    zeroRangeEnabled && isMetric() ?
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.zero_range_text)).metricFormat, (float)i/((ParamSpec)paramSpecs.get(ViewIds.zero_range_text)).scale) + activity.getString(StringIds.zero_range_unit_metric) :
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.zero_range_text)).imperialFormat, (float)i/((ParamSpec)paramSpecs.get(ViewIds.zero_range_text)).scale) + activity.getString(StringIds.zero_range_unit_imperial));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshZeroRange();
                return;
            }
            zeroRangeStates[tableState.value].value = seekBar.getProgress();
            zeroRangeStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class SightHeightSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The label follows refreshSightHeight. For example, progress 38100 shows 3.81 with the
         * suffix of the active system.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.sight_height_text)).setText(
                    isMetric() ?
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.sight_height_text)).metricFormat, (float)i/((ParamSpec)paramSpecs.get(ViewIds.sight_height_text)).scale) + activity.getString(StringIds.sight_height_unit_metric) :
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.sight_height_text)).imperialFormat, (float)i/((ParamSpec)paramSpecs.get(ViewIds.sight_height_text)).scale) + activity.getString(StringIds.sight_height_unit_imperial));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshSightHeight();
                return;
            }
            sightHeightStates[tableState.value].value = seekBar.getProgress();
            sightHeightStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class ShootingAngleSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Scale 1 and no format, so the raw progress is printed followed by the angle suffix. For
         * example, 15 shows as 15 plus that suffix.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.shooting_angle_text)).setText(String.valueOf(i) + activity.getString(StringIds.angle_unit));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshShootingAngle();
                return;
            }
            shootingAngleStates[tableState.value].value = seekBar.getProgress();
            shootingAngleStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class WindVelocitySeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Scale 1000 with "%.1f" in both systems. For example, progress 5000 shows 5.0 with the
         * system's speed suffix.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.wind_velocity_text)).setText(
                    isMetric() ?
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.wind_velocity_text)).metricFormat, (float)i/((ParamSpec)paramSpecs.get(ViewIds.wind_velocity_text)).scale) + activity.getString(StringIds.velocity_unit_metric) :
                            String.format(Locale.US, ((ParamSpec)paramSpecs.get(ViewIds.wind_velocity_text)).imperialFormat, (float)i/((ParamSpec)paramSpecs.get(ViewIds.wind_velocity_text)).scale) + activity.getString(StringIds.wind_velocity_unit_imperial));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshWindVelocity();
                return;
            }
            windVelocityStates[tableState.value].value = seekBar.getProgress();
            windVelocityStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class WindAngleSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Stored and shown as the raw progress, just like the shooting angle. The edit dialog's
         * scale of 1 rounds typed input to whole steps.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.wind_angle_text)).setText(String.valueOf(i) + activity.getString(StringIds.angle_unit));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshWindAngle();
                return;
            }
            windAngleStates[tableState.value].value = seekBar.getProgress();
            windAngleStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class AltitudeSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Raw progress with scale 1. A typed 120.6 in the edit dialog becomes Math.round(120.6) =
         * 121.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.altitude_text)).setText(String.valueOf(i) + activity.getString(StringIds.altitude_unit));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshAltitude();
                return;
            }
            altitudeStates[tableState.value].value = seekBar.getProgress();
            altitudeStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class TemperatureSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Same as altitude. No refresh method sets this bar's min or max, so its range comes only
         * from the layout.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.temperature_text)).setText(String.valueOf(i) + activity.getString(StringIds.temperature_unit));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshTemperature();
                return;
            }
            temperatureStates[tableState.value].value = seekBar.getProgress();
            temperatureStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class BarometricSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Raw progress followed by the pressure suffix. Like the other whole-number bars, it gets
         * no unit-dependent range.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.barometric_text)).setText(String.valueOf(i) + activity.getString(StringIds.pressure_unit));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshBarometricPressure();
                return;
            }
            barometricStates[tableState.value].value = seekBar.getProgress();
            barometricStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    class HumiditySeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Raw progress followed by the humidity suffix. It follows the same guard and store order
         * as every seek listener above.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            ((TextView)root.findViewById(ViewIds.humidity_text)).setText(String.valueOf(i) + activity.getString(StringIds.humidity_unit));
            if(seekBar.getVisibility() != View.VISIBLE || !seekBar.isEnabled()) return;
            if (BallisticConfig.isBusy()) {
                refreshHumidity();
                return;
            }
            humidityStates[tableState.value].value = seekBar.getProgress();
            humidityStates[tableState.value].changed = 1;
            modified = true;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }
}
