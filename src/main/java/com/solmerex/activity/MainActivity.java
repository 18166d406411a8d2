/*
 * Hosts a five-page ViewPager for controlling a motion device through Controler and a BtHC08
 * connection. The pages are settings, main controls, a depth-of-field calculator, help and
 * privacy. One shared Settings object holds the configuration: it is loaded at startup from the
 * .wm file named in config.dat, rebuilt from the settings fields and sent to the device by save,
 * and read by the main page. The main page uses it to move by steps, measure a travel, run a
 * sequence and show a countdown. The settings page keeps step length, step count and total
 * distance consistent as each is edited. File loading, saving-as and language switching go through
 * popups, FileChooserActivity results and an activity restart.
 */
package com.solmerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.solmerex.Common;
import com.solmerex.Controler;
import com.solmerex.Counter;
import com.solmerex.FlashingTextView;
import com.solmerex.R;
import com.solmerex.Settings;
import com.solmerex.Timer;
import com.solmerex.adapter.Slides;
import com.solmerex.device.BtHC08;
import com.solmerex.device.Connect;
import com.solmerex.languagelib.MultiLanguageUtil;
import com.solmerex.languagelib.OnChangeLanguageEvent;

import java.math.BigDecimal;
import java.util.List;

import myutils.file;
import myutils.stopwatch;
import myutils.thread;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
public class MainActivity extends Activity implements OnClickListener {
    // Result extra that onActivityResult reads for the chosen file or directory.
    public final static String EXTRA_FILE_CHOOSER = "file_chooser";
    // Request codes for the two FileChooserActivity launches; onActivityResult tells the results
    // apart by them.
    private static final int MENU_LOAD = Menu.FIRST;
    private static final int MENU_SAVE_AS = Menu.FIRST + 1;
    ViewPager main_vp;
    EditText txt_step_length;
    EditText txt_steps;
    EditText txt_backlash;
    EditText txt_shutter_waiting_time;
    EditText txt_shutters_per_step;
    EditText txt_shutter_interval;
    CheckBox chk_back;
    CheckBox chk_beep;
    Spinner step_unit;
    TextView txt_total_distance;
    TextView txt_total_time;
    TextView txt_total_time_unit;
    TextView txt_total_steps;
    Button btn_run;
    Button btn_measure;
    Button btn_backlash;
    CheckBox setting_hcbc;
    EditText txt_distance;
    // Unit spinners for the settings distance and for the main page's total distance. As
    // formatTotalDistance and formatTotalDistance2 treat them, position 0 is mm and other
    // positions are um.
    Spinner total_distance_unit_sp,total_distance_unit_sp2;

    // saving maps chk_by_distance checked to mode 0 and unchecked to mode 1.
    RadioButton chk_by_distance;
    RadioButton chk_e2e;
    LinearLayout view_start2end;
    LinearLayout topStepLinearLayout1,topStepLinearLayout2;

    // Multiplier for the single-step buttons: 1, 10 or 20. It is set by the three step-size rows
    // and applied both to the distance moved and to the counter.
    private int stepBeishu = 1;
    private TextView left_distance_tv;
    private LinearLayout main_step1_ll;
    private LinearLayout main_step10_ll;
    private LinearLayout main_step20_ll;

    private FlashingTextView main_step1_tv;
    private FlashingTextView main_step10_tv;
    private FlashingTextView main_step20_tv;

    private CheckBox main_step1_cb;
    private CheckBox main_step10_cb;
    private CheckBox main_step20_cb;

    /**
     * 菜单 pop
     */
    private PopupWindow popupwindow;
    // Like popupwindow, this is rebuilt by its init method before every show. The touch handlers
    // set both fields to null after dismissing them.
    private PopupWindow languageDialog;
    private Button menu_btn;
    private Button language_btn;

    // Timeout clock for open_conn's polling, restarted on each call.
    private stopwatch clk = new stopwatch();
    // Planned run length, getDuration() × 1000, set when a run starts. The countdown in handler
    // measures watch against it.
    private double duration = 0;
    // Settings file used by the Save button and the menu's save. It starts as default.wm and is
    // replaced after a successful load, save or save-as.
    private String path;

    // Passed to Controler in onCreate and afterwards updated in place with set rather than
    // replaced.
    private Settings config = new Settings();
    public Controler ctrl = null;
    private Connect conn = null;
    // Created while the activity is built, so it uses that thread's looper; handleMessage
    // therefore runs where views may be touched. timer's ticks reach the UI only through this
    // handler.
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            // 10001 is the tick message posted by timer; any other message is ignored.
            if (msg.what == 10001) {
                // The cast binds before the division, so the remaining time is divided by 1000
                // with truncation toward zero. For example, 47500 remaining shows 47. left goes
                // negative only once elapsed passes duration by at least 1000.
                int left = (int) (duration - watch.elapsed()) / 1000;
                if (left < 0) {
                    // Past the end, the timer is stopped and the labels show a finished run with
                    // nothing left.
                    timer.disable();
                    txt_total_time.setText("Done");
                    txt_total_time_unit.setText("");
                    txt_total_steps.setText("0");
                    left_distance_tv.setText("0.0000");
                    btn_run.setText(R.string.run);
                    btn_run.setBackgroundResource(R.drawable.btn_run_unpressed);
                } else {
                    txt_total_time.setText(left + "");
                    // Steps done equal elapsed time divided by the time per step. With 100 steps
                    // over a duration of 50000 and 12500 elapsed: 12500 / 500 = 25 done, so 75
                    // remain.
                    int left_steps = config.getSteps() - (int) (watch.elapsed() / (duration / config.getSteps()));

                    txt_total_steps.setText(left_steps + "");
                    // Remaining distance is the whole travel, in the main page's unit, shared
                    // evenly over the steps. For 10.0 over 100 steps with 75 left, it shows
                    // 7.5000.
                    double left_distance = formatTotalDistance2(config.getDistance(0.0, config.getSteps())) / config.getSteps() * left_steps;
                    left_distance_tv.setText(String.format("%.4f", left_distance));
                }
            }
        }
    };
    // Each tick posts message 10001 to handler, which does the view work. The timer is enabled
    // when a run starts, and disabled on stop or when handler finds the time used up.
    @SuppressLint("HandlerLeak")
    private Timer timer = new Timer(100) {
        @Override
        public void on_timer() {
            Message msg = new Message();
            msg.what = 10001;
            handler.sendMessage(msg);
        }
    };
    private boolean totalDistanceFlag2;//总行程单位
    // Started when a run begins; handler reads its elapsed time against duration.
    private stopwatch watch = new stopwatch();
    // Fed by the step and hold buttons. The measure button reads its delay and count.
    private Counter counter = new Counter();

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onChangeLanguageEvent receives events
        // only while this activity exists.
        EventBus.getDefault().register(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//不显示息屏

        // Set when started without permissions. Then the connection is created but never opened,
        // so ctrl reports it closed.
        boolean no_permission = getIntent().getBooleanExtra("noPermission", false);

        // Default settings file, used until load finds a stored path.
        path = Common.getHomePath(this) + "default.wm";

        // The connection is created before ctrl because Controler takes it. open_conn also starts
        // polling until the link reports open.
        conn = new BtHC08();
        if (!no_permission) {
            open_conn();
        }

        ctrl = new Controler(config, conn);

        // All five pages are inflated and their fields found before load runs, because load writes
        // into the settings fields.
        View view_settings = LayoutInflater.from(this).inflate(R.layout.v_settings, null);
        View view_main = LayoutInflater.from(this).inflate(R.layout.v_main, null);
        View calculatorLl = LayoutInflater.from(this).inflate(R.layout.v_calculator, null);
        View view_help = LayoutInflater.from(this).inflate(R.layout.v_help, null);
        View view_privacy = LayoutInflater.from(this).inflate(R.layout.v_privacy, null);

        init_settings_view(view_settings);
        init_main_view(view_main);
        initCalculatorView(calculatorLl);

        Slides slides = new Slides();
        // This order fixes the page positions used below: 0 settings, 1 main, 2 calculator, 3
        // help, 4 privacy.
        slides.setViews(view_settings, view_main, calculatorLl, view_help, view_privacy);
        main_vp.setAdapter(slides);

        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("NonConstantResourceId")
            @Override
            public void onPageSelected(int position) {
                // Returning to the settings page opens the connection again, unless the activity
                // was started without permissions.
                if (!no_permission && position == 0) {
                    open_conn();
                }
                // Entering the main page closes any open menu popup and allows measuring only in
                // mode 1.
                if (position == 1) {
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        popupwindow = null;
                    }
                    btn_measure.setEnabled(config.mode == 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs last, after every settings field exists.
        load();
    }


    private void load() {
        // config.dat holds only the path of the last saved settings file; save writes it.
        String default_path = Common.getHomePath(this) + "config.dat";
        String path_data = file.read(default_path);
        // Only a non-empty path ending in .wm is followed. Anything else leaves the defaults in
        // config and path.
        if (!path_data.isEmpty() && path_data.endsWith(".wm")) {
            String config_data = file.read(path_data);
            // Parsing into a throwaway Settings first means config and path change only when the
            // file's content parses. A bad file leaves both as they were.
            Settings another = new Settings();
            if (!config_data.isEmpty() && another.set(config_data)) {
                config.set(config_data);
                path = path_data;
            }
        }
        // Runs whether or not a file was loaded, so the fields always show the current config.
        update_settings_view();
    }

    @SuppressLint("SetTextI18n")
    private void update_settings_view() {
        txt_shutter_waiting_time.setText(config.shutter_waiting_time + "");
        txt_shutters_per_step.setText(config.shutters_per_step + "");
        txt_shutter_interval.setText(config.shutter_interval + "");
        txt_backlash.setText(config.backlash + "");
        chk_beep.setChecked(config.beep);
        chk_back.setChecked(config.back);
        setting_hcbc.setChecked(config.hcbc);
        // Both radio buttons are set, so their listeners also show or hide the step rows for the
        // mode.
        chk_by_distance.setChecked(config.mode == 0);
        chk_e2e.setChecked(config.mode == 1);
        txt_step_length.setText(config.step_length + "");

        step_unit.setSelection(config.step_unit);

        txt_steps.setText(config.steps + "");

        // txt_distance follows its unit spinner. At position 0 it shows the distance rounded up to
        // a whole number; at other positions it shows the distance × 1000, rounded up. So 10.2
        // shows as 11 or as 10200.
        int position = total_distance_unit_sp.getSelectedItemPosition();
        if(position == 0 ){
            txt_distance.setText(   (int)Math.ceil(config.getDistance()) + "");
        }else{
            txt_distance.setText((int)Math.ceil(config.getDistance() * 1000) + "");
        }
    }

    public void open_conn() {
        conn.open(this);
        clk.start();
        // Checks every 100 ms. Once the connection reports open, a toast confirms it. After clk
        // passes 5000, the check stops without any message.
        Runnable chk = new Runnable() {
            public void run() {

                if (clk.elapsed() < 5000) {
                    if (conn.opened()) {
                        ToastUtils.show(R.string.connected);
                    } else {
                        handler.postDelayed(this, 100);
                    }
                }
            }
        };
        handler.postDelayed(chk, 100);
    }

    @SuppressLint("SetTextI18n")
    private void reset_status() {
        // Mode 0 shows the planned distance, steps and time. Mode 1 shows zeros, because in that
        // mode the steps come from the measure button.
        if (config.mode == 0) {
            // String.format uses the default locale, which may write a comma as the decimal mark;
            // replace turns it back into a dot.
            txt_total_distance.setText(String.format("%.4f", formatTotalDistance2(config.getDistance(config.getDuration(), config.getSteps()))).replace(",", "."));
            left_distance_tv.setText(String.format("%.4f", formatTotalDistance2(config.getDistance(config.getDuration(), config.getSteps()))).replace(",", "."));

            txt_total_steps.setText(config.getSteps() + "");
            txt_total_time.setText((int) (config.getDuration()) + "");
        } else {
            txt_total_distance.setText("0.0000");
            left_distance_tv.setText("0.0000");
            txt_total_steps.setText("0");
            txt_total_time.setText("0");
        }


        // Each step-size label turns red, gets a trailing ! and blinks when its travel exceeds 10.
        // The travels are 1, 10 and 20 times the step length. A step length of 0.6 gives 0.6, 6
        // and 12, so only the 20-step label warns.
        int maxValue = 10;
        BigDecimal maxValueBigDecimal = BigDecimal.valueOf(maxValue);

        // The value is rounded half up to 4 places and stripped of trailing zeros. toPlainString
        // then avoids the exponent form that stripTrailingZeros can produce, so 10.0000 shows as
        // 10 and not 1E+1.
        BigDecimal bigDecimal1 = new BigDecimal(config.getStepLength());
        bigDecimal1 = bigDecimal1.setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (bigDecimal1.compareTo(maxValueBigDecimal) > 0) {
            main_step1_tv.setTextColor(Color.RED);
            main_step1_tv.setText(bigDecimal1.toPlainString() + "\nmm!");
            main_step1_tv.startBlinking(); // 开始闪烁
        } else {
            main_step1_tv.setTextColor(Color.BLACK);
            main_step1_tv.setText(bigDecimal1.toPlainString() + "\nmm");
            main_step1_tv.stopBlinking(); // 停止闪烁
        }

        BigDecimal bigDecimal2 = new BigDecimal(config.getStepLength() * 10);
        bigDecimal2 = bigDecimal2.setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (bigDecimal2.compareTo(maxValueBigDecimal) > 0) {
            main_step10_tv.setTextColor(Color.RED);
            main_step10_tv.setText(bigDecimal2.toPlainString() + "\nmm!");
            main_step10_tv.startBlinking(); // 开始闪烁
        } else {
            main_step10_tv.setTextColor(Color.BLACK);
            main_step10_tv.setText(bigDecimal2.toPlainString() + "\nmm");
            main_step10_tv.stopBlinking(); // 停止闪烁
        }

        BigDecimal bigDecimal3 = new BigDecimal(config.getStepLength() * 20);
        bigDecimal3 = bigDecimal3.setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (bigDecimal3.compareTo(maxValueBigDecimal) > 0) {
            main_step20_tv.setTextColor(Color.RED);
            main_step20_tv.setText(bigDecimal3.toPlainString() + "\nmm!");
            main_step20_tv.startBlinking(); // 开始闪烁
        } else {
            main_step20_tv.setTextColor(Color.BLACK);
            main_step20_tv.setText(bigDecimal3.toPlainString() + "\nmm");
            main_step20_tv.stopBlinking(); // 停止闪烁
        }

        txt_total_time_unit.setText(R.string.left_time_tip);
    }

    @SuppressLint("SetTextI18n")
    private void show_real_status() {
        // Same readout as mode 0 of reset_status, but the distance comes from getDistance(0.0,
        // steps) rather than from the planned duration. It is called after a measurement and after
        // a run is stopped.
        txt_total_distance.setText(String.format("%.4f", formatTotalDistance2(config.getDistance(0.0, config.getSteps()))).replace(",", "."));
        left_distance_tv.setText(String.format("%.4f", formatTotalDistance2(config.getDistance(0.0, config.getSteps()))).replace(",", "."));
        txt_total_steps.setText(config.getSteps() + "");
        txt_total_time.setText((int) config.getDuration() + "");
        txt_total_time_unit.setText(R.string.left_time_tip);
    }

    private Settings saving() {
        // Builds a candidate from the settings fields only; the total distance field is not read.
        // Returns null when check rejects the values, so callers leave config untouched.
        Settings new_config = new Settings();

        new_config.shutter_waiting_time = Common.value_of(txt_shutter_waiting_time);
        new_config.shutters_per_step = Common.value_of(txt_shutters_per_step);
        new_config.shutter_interval = Common.value_of(txt_shutter_interval);
        new_config.backlash = Common.value_of(txt_backlash);

        new_config.beep = chk_beep.isChecked();
        new_config.back = chk_back.isChecked();
        new_config.hcbc = setting_hcbc.isChecked();

        new_config.mode = chk_by_distance.isChecked() ? 0 : 1;
        new_config.step_length = Common.value_of_Double(txt_step_length);
        new_config.step_unit = step_unit.getSelectedItemPosition();
        new_config.steps = Common.value_of(txt_steps);

        if (!new_config.check()) {
            return null;
        }
        return new_config;
    }

    private boolean save(String path) {
        // Nothing is written, stored or sent when the fields fail validation.
        Settings new_config = saving();
        if (new_config == null) {
            return false;
        }
        // Only after the file is written does it become the current path and get recorded in
        // config.dat, so the next start loads it.
        if (file.write(path, new_config.toString())) {
            if (!this.path.equals(path)) {
                this.path = path;
            }
            String default_path = Common.getHomePath(this) + "config.dat";
            file.write(default_path, path);
        }

        // config is updated even when writing the file failed, and is then sent to the device.
        config.set(new_config);

        // A negative set_config result counts as failure. The error toast appears only when the
        // connection is not open, and the readouts are left unchanged.
        if (ctrl.set_config() < 0) {
            if (!conn.opened()) {
                ToastUtils.show(R.string.save_error);
            }
            return false;
        }
        // On success, the main page readouts and step-size labels are recomputed from the new
        // config.
        ToastUtils.show(R.string.save_success);
        reset_status();
        return true;
    }

    void init_main_view(View view) {
        view_start2end = view.findViewById(R.id.start_to_end);
        txt_total_distance = view.findViewById(R.id.txt_distance);
        txt_total_time = view.findViewById(R.id.txt_lefttime);
        txt_total_time_unit = view.findViewById(R.id.txt_lefttime_unit);
        txt_total_steps = view.findViewById(R.id.txt_total_steps1);
        total_distance_unit_sp2 = view.findViewById(R.id.total_distance_unit_sp2);
        // Converts the shown total distance when its unit changes. Position 0 divides by 1000 and
        // other positions multiply by 1000, so 10.0 becomes 10000.0 and then back.
        total_distance_unit_sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection once after layout. This flag skips that
                // first call, so no conversion happens without a real unit change.
                if(!totalDistanceFlag2){
                    totalDistanceFlag2 = true;
                    return;
                }
                double totalDistance = Common.value_of_Double(txt_total_distance);
                double formatDistance;
                if(position == 0){
                    formatDistance = (Common.formatValue3(totalDistance / 1000));
                }else{
                    formatDistance = (Common.formatValue3(totalDistance  * 1000));
                }
                txt_total_distance.setText(formatDistance +"");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button shutter = view.findViewById(R.id.btn_shutter);
        shutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ctrl.shutter();
            }
        });

        Button step_forward = view.findViewById(R.id.btn_step_forward);
        step_forward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves stepBeishu steps at once and counts them the same way, so a measurement in
                // progress includes them.
                ctrl.go(config.getStepLength() * stepBeishu, false);
                counter.increment(stepBeishu);
            }
        });

        Button step_backward = view.findViewById(R.id.btn_step_backward);
        step_backward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ctrl.back(config.getStepLength() * stepBeishu, false);
                counter.reduce(stepBeishu);
            }
        });

        // A toggle keyed by its own label: the asStart text starts counting, and the asEnd text
        // finishes the measurement.
        btn_measure = view.findViewById(R.id.btn_as_start);
        btn_measure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btn_measure.getText().equals(getString(R.string.asStart))){
                    counter.enable();
                    reset_status();
                    btn_measure.setText(R.string.asEnd);
                } else {
                    counter.disable();
                    // Distance comes from the counter's delay and count. When it is positive, the
                    // device moves back by it, and config.steps is derived from it and shown. Zero
                    // or less only shows a warning.
                    double distance = config.getDistance(counter.delay, counter.count);
                    if (distance > 0) {
                        ctrl.back(distance, true);
                        config.steps = config.getSteps(distance);
                        show_real_status();
                    } else {
                        ToastUtils.show(R.string.alert7);
                    }
                    btn_measure.setText(R.string.asStart);
                }
            }
        });

        btn_backlash = view.findViewById(R.id.btn_calibrate);
        btn_backlash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Takes up backlash: it moves back by backlash / 1000, then forward by the same
                // amount, then resends the settings. A failed first move ends here and skips the
                // rest.
                if (ctrl.back(config.backlash / 1000.0, true) < 0) {
                    return;
                }
                thread.sleep(1500);
                ctrl.go(config.backlash / 1000.0, true);
                thread.sleep(1500);
                ctrl.set_config();

            }
        });

        Button btnForward = view.findViewById(R.id.btn_forward);
        btnForward.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding moves with Integer.MAX_VALUE as the distance, so motion continues until
                // ctrl.stop on release or cancel. counter is started and stopped around the hold.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    counter.start();
                    ctrl.go(Integer.MAX_VALUE, true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ctrl.stop();
                    counter.stop();
                    // performClick on release reports the gesture as a click. Returning false lets
                    // the button process the event as well.
                    v.performClick();
                }
                return false;
            }
        });
        Button btnBackward = view.findViewById(R.id.btn_backward);
        btnBackward.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    counter.start();
                    ctrl.back(Integer.MAX_VALUE, true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ctrl.stop();
                    // Backward release ends the count with stopReduce instead of stop, just as
                    // single backward steps use reduce.
                    counter.stopReduce();
                    v.performClick();
                }
                return false;
            }
        });

        btn_run = view.findViewById(R.id.btn_run);
        btn_run.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toggle keyed by the label: the run text starts a run and the stop text ends
                // it.
                if (btn_run.getText().equals(getString(R.string.run))) {
                    btn_run.setText(R.string.stop);
                    btn_run.setBackgroundResource(R.drawable.btn_run_pressed);
                    // With hcbc set, backlash is taken up first, as the calibrate button does.
                    // Because of the &&, a failed back move skips this part and the run still
                    // starts.
                    if (config.hcbc && ctrl.back(config.backlash / 1000.0, true) >= 0) {
                        thread.sleep(1500);
                        ctrl.go(config.backlash / 1000.0, true);
                        thread.sleep(1500);
                        ctrl.set_config();
                        thread.sleep(100);
                    }
                    // Only a started run sets duration, starts watch and enables the countdown. A
                    // failed start restores the run label and background.
                    if (ctrl.run() >= 0) {
                        duration = config.getDuration() * 1000;
                        watch.start();
                        timer.enable();
                    } else {
                        btn_run.setText(R.string.run);
                        btn_run.setBackgroundResource(R.drawable.btn_run_unpressed);
                    }
                } else {
                    // If stopping fails, the button stays in its stop state and the timer keeps
                    // running.
                    if (ctrl.stop() >= 0) {
                        timer.disable();
                        show_real_status();
                        btn_run.setText(R.string.run);
                        btn_run.setBackgroundResource(R.drawable.btn_run_unpressed);
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });


        // 1 is the starting step size, matching stepBeishu's initial value.
        main_step1_cb = view.findViewById(R.id.main_step1_cb);
        main_step1_cb.setChecked(true);

        main_step10_cb = view.findViewById(R.id.main_step10_cb);
        main_step20_cb = view.findViewById(R.id.main_step20_cb);

        main_step1_ll = view.findViewById(R.id.main_step1_ll);
        main_step10_ll = view.findViewById(R.id.main_step10_ll);
        main_step20_ll = view.findViewById(R.id.main_step20_ll);

        main_step1_tv = view.findViewById(R.id.main_step1_tv);
        main_step10_tv = view.findViewById(R.id.main_step10_tv);
        main_step20_tv = view.findViewById(R.id.main_step20_tv);

        left_distance_tv = view.findViewById(R.id.left_distance_tv);


        // When the localized step_backward text contains this Chinese word, a fixed Chinese phrase
        // with the count inside it replaces the number-first form. The same rule applies to
        // forward and in each step-size handler below.
        String string = "1 " + getResources().getString(R.string.step_backward);
        if (string.contains("后退")) {
            string = "后退1步";
        }
        step_backward.setText(string);
        String string2 = "1 " + getResources().getString(R.string.step_forward);
        if (string2.contains("前进")) {
            string2 = "前进1步";
        }
        step_forward.setText(string2);

        // The three step-size rows act as a radio group. Each one checks its own box, clears the
        // others, relabels both step buttons and sets stepBeishu.
        main_step1_ll.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                main_step1_cb.setChecked(true);
                main_step10_cb.setChecked(false);
                main_step20_cb.setChecked(false);
                String string = "1 " + getResources().getString(R.string.step_backward);
                if (string.contains("后退")) {
                    string = "后退1步";
                }
                step_backward.setText(string);
                String string2 = "1 " + getResources().getString(R.string.step_forward);
                if (string2.contains("前进")) {
                    string2 = "前进1步";
                }
                step_forward.setText(string2);
                stepBeishu = 1;
            }
        });

        main_step10_ll.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                main_step1_cb.setChecked(false);
                main_step10_cb.setChecked(true);
                main_step20_cb.setChecked(false);
                String string = "10 " + getResources().getString(R.string.step_backward);
                if (string.contains("后退")) {
                    string = "后退10步";
                }
                step_backward.setText(string);
                String string2 = "10 " + getResources().getString(R.string.step_forward);
                if (string2.contains("前进")) {
                    string2 = "前进10步";
                }
                step_forward.setText(string2);
                stepBeishu = 10;
            }
        });

        main_step20_ll.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                main_step1_cb.setChecked(false);
                main_step10_cb.setChecked(false);
                main_step20_cb.setChecked(true);
                String string = "20 " + getResources().getString(R.string.step_backward);
                if (string.contains("后退")) {
                    string = "后退20步";
                }
                step_backward.setText(string);
                String string2 = "20 " + getResources().getString(R.string.step_forward);
                if (string2.contains("前进")) {
                    string2 = "前进20步";
                }
                step_forward.setText(string2);
                stepBeishu = 20;
            }
        });
    }

    private double formatTotalDistance2(double totalDistance){
        // Converts a distance to the main page's unit and passes it through Common.formatValue3.
        // Position 0 keeps the value and other positions multiply by 1000, so 10.25 becomes 10.25
        // or 10250.
        int position =  total_distance_unit_sp2.getSelectedItemPosition();
        double formatDistance ;
        if(position ==0){
            formatDistance  = (Common.formatValue3((totalDistance)));
        }else{
            formatDistance  = (Common.formatValue3(totalDistance * 1000 ));
        }
        return formatDistance;
    }

    // Set while on_update_total_steps writes txt_steps, so a call made during that write returns
    // at once.
    boolean on_updating_total_steps = false;

    //步长 输入框改变触发
    @SuppressLint("SetTextI18n")
    void on_update_step_length() {
        // The three on_update methods read the same inputs: step length, its unit, the step count,
        // and the total distance in um from formatTotalDistance. Their checks treat -1 as no
        // usable value. Each acts only while its own field has focus, so text it writes into the
        // other fields does not set off their handlers.
        double step_length = Common.value_of_Double(txt_step_length);
        int step_unit = this.step_unit.getSelectedItemPosition();
        int steps = Common.value_of(txt_steps);
        double total_distance = formatTotalDistance(Common.value_of_Double(txt_distance));

        if (txt_step_length.isFocused()) {
            // Distance = step length × steps, ×1000 for step_unit 0, truncated to a whole number of
            // um and shown in the distance unit. 0.05 × 1000 × 200 gives 10000, shown as 10.0 mm.
            if ((total_distance == -1 || total_distance == 0) && step_length != -1 && steps != -1) {
                double current_distance = step_length * (step_unit == 0 ? 1000 : 1) * steps;
                current_distance = (int)current_distance;
                txt_distance.setText(formatDistanceText(current_distance));
            } else if (total_distance != -1 && step_length != -1 && step_length != 0) {
                BigDecimal bigDecimal1 = BigDecimal.valueOf(total_distance / (step_unit == 0 ? 1000 : 1));
                BigDecimal bigDecimal2 = BigDecimal.valueOf(step_length);
                // The quotient keeps the dividend's scale, rounded half up, before intValue
                // truncates. For 10000 with step_unit 0: 10.0 / 0.03 = 333.3, giving 333.
                int result = bigDecimal1.divide(bigDecimal2, BigDecimal.ROUND_HALF_UP).intValue();
                txt_steps.setText(result + "");
            }
        }
    }

    //总步数 输入框改变触发
    @SuppressLint("SetTextI18n")
    void on_update_total_steps() {
        if (on_updating_total_steps) return;

        double step_length = Common.value_of_Double(txt_step_length);
        int step_unit = this.step_unit.getSelectedItemPosition();
        int steps = Common.value_of(txt_steps);
        double total_distance = formatTotalDistance(Common.value_of_Double(txt_distance));
        // The first branch fills in the distance when it is empty or 0. The second fills in the
        // step length when that is empty or 0. The third recomputes the steps from distance and
        // step length.
        if (txt_steps.isFocused()) {
            if ((total_distance == -1 || total_distance == 0) && step_length != -1 && steps != -1) {
                double current_distance = step_length * (step_unit == 0 ? 1000 : 1) * steps;
                current_distance = (int)current_distance;
                txt_distance.setText(formatDistanceText(current_distance));
            } else if ((step_length == -1 || step_length == 0 ) && total_distance != -1 && steps != -1 && steps != 0) {
                // Step length is the distance in the step unit divided by the steps. For 10000 um
                // with unit 0 and 200 steps, 10.0 / 200 = 0.05.
                double current_distance = (total_distance / (step_unit == 0 ? 1000 : 1)) / steps;
                    txt_step_length.setText(current_distance + "");
            } else if (total_distance != -1 && step_length != -1 && step_length != 0) {
                BigDecimal bigDecimal1 = BigDecimal.valueOf(total_distance / (step_unit == 0 ? 1000 : 1));
                BigDecimal bigDecimal2 = BigDecimal.valueOf(step_length);
                int result = bigDecimal1.divide(bigDecimal2, BigDecimal.ROUND_HALF_UP).intValue();
                // The flag is raised only around this write.
                on_updating_total_steps = true;
                txt_steps.setText(result + "");
                on_updating_total_steps = false;
            }
        }
    }

    //总行程 输入框改变触发
    @SuppressLint("SetTextI18n")
    void on_update_total_distance() {
        double step_length = Common.value_of_Double(txt_step_length);
        int step_unit = this.step_unit.getSelectedItemPosition();
        int steps = Common.value_of(txt_steps);
        double total_distance = formatTotalDistance(Common.value_of_Double(txt_distance));

        // Editing the distance never rewrites the distance itself. An empty step length is filled
        // from distance and steps; otherwise the steps are recomputed.
        if (txt_distance.isFocused()) {
            if ((step_length == -1 || step_length == 0) && total_distance != -1 && steps != -1 && steps != 0) {
                double current_distance = (total_distance / (step_unit == 0 ? 1000 : 1)) / steps;
                txt_step_length.setText(current_distance + "");
            } else if (total_distance != -1 && step_length != -1 && step_length != 0) {
                BigDecimal bigDecimal1 = BigDecimal.valueOf(total_distance / (step_unit == 0 ? 1000 : 1));
                BigDecimal bigDecimal2 = BigDecimal.valueOf(step_length);
                int result = bigDecimal1.divide(bigDecimal2, BigDecimal.ROUND_HALF_UP).intValue();
                txt_steps.setText(result + "");
            }
        }
    }

    // 总行程按所选单位换算成um
    private double formatTotalDistance(double totalDistance){
        // For example, 10 at position 0 becomes 10000; at other positions the entered value is
        // already in um.
        int position =  total_distance_unit_sp.getSelectedItemPosition();
        double formatDistance ;
        if(position ==0){
            formatDistance  = (Common.formatValue3((totalDistance * 1000) ));
        }else{
            formatDistance = Common.formatValue3(totalDistance );
        }
        return formatDistance;
    }

    // The other way, as text: um in the unit on total_distance_unit_sp, mm at position 0 and whole
    // um otherwise, so 10000 gives 10.0 or 10000.
    private String formatDistanceText(double um) {
        return total_distance_unit_sp.getSelectedItemPosition() == 0 ? um / 1000 + "" : (int) um + "";
    }
    // Skips the first, layout-driven selection of total_distance_unit_sp, as totalDistanceFlag2
    // does for the main page.
    private boolean totalDistanceFlag;

    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    void init_settings_view(View view) {
        menu_btn = view.findViewById(R.id.menu_btn);
        // Both buttons go to the activity's onClick, which opens the file menu or the language
        // popup.
        menu_btn.setOnClickListener(this);
        language_btn = view.findViewById(R.id.language_btn);
        language_btn.setOnClickListener(this);

        txt_shutter_waiting_time = view.findViewById(R.id.txt_shutter_waiting_time);
        txt_shutters_per_step = view.findViewById(R.id.txt_shutters_per_step);
        txt_shutter_interval = view.findViewById(R.id.txt_shutter_interval);
        txt_backlash = view.findViewById(R.id.txt_backlash);

        chk_beep = view.findViewById(R.id.chk_beep);
        chk_back = view.findViewById(R.id.chk_return);
        setting_hcbc = view.findViewById(R.id.setting_hcbc);

        step_unit = view.findViewById(R.id.step_unit);
        // Changing the step unit runs all three updaters; only the one whose field has focus does
        // anything.
        step_unit.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                on_update_step_length();
                on_update_total_distance();
                on_update_total_steps();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        total_distance_unit_sp = view.findViewById(R.id.total_distance_unit_sp);
        //sp的item点击事件
        total_distance_unit_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                  // Ignores the initial selection callback, so only a real unit change converts
                  // the text.
                  if(!totalDistanceFlag){
                      totalDistanceFlag = true;
                      return;
                  }
                // Position 0 turns whole um into mm and allows decimals. Other positions turn mm
                // into whole um and allow only digits. So 10500 becomes 10.5, and 10.5 becomes
                // 10500.
                if(i == 0){
                    double total_distance = Common.value_of(txt_distance)/1000.0F;
                    total_distance = Common.formatValue3(total_distance);
                    txt_distance.setText(total_distance +"");
                    txt_distance.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }else{
                    int total_distance = (int)(Common.value_of_Double(txt_distance) * 1000);
                    txt_distance.setText(total_distance +"");
                    txt_distance.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        txt_step_length = view.findViewById(R.id.txt_step_length);
        // onTextChanged recomputes the linked fields on each edit. afterTextChanged then runs
        // judge; judge's edits fire this watcher again until the text passes unchanged.
        txt_step_length.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                judge(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                on_update_step_length();
            }

        });

        txt_steps = view.findViewById(R.id.txt_total_steps);
        // On losing focus, this repeats on_update_total_steps' three branches directly, because
        // that method acts only while txt_steps still has focus.
        txt_steps.setOnFocusChangeListener(new OnFocusChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    double step_length = Common.value_of_Double(txt_step_length);
                    int step_unit = MainActivity.this.step_unit.getSelectedItemPosition();
                    int steps = Common.value_of(txt_steps);
                    double total_distance = formatTotalDistance(Common.value_of_Double(txt_distance));
                    if ((total_distance == -1 || total_distance == 0) && step_length != -1 && steps != -1) {
                        double current_distance = step_length * (step_unit == 0 ? 1000 : 1) * steps;
                        current_distance = (int)current_distance;
                        txt_distance.setText(formatDistanceText(current_distance));
                    } else if ((step_length == -1 || step_length == 0 ) && total_distance != -1 && steps != -1 && steps != 0) {
                        double current_distance = (total_distance / (step_unit == 0 ? 1000 : 1)) / steps;
                        txt_step_length.setText(current_distance + "");
                    } else if (total_distance != -1 && step_length != -1 && step_length != 0) {
                        BigDecimal bigDecimal1 = BigDecimal.valueOf(total_distance / (step_unit == 0 ? 1000 : 1));
                        BigDecimal bigDecimal2 = BigDecimal.valueOf(step_length);
                        int result = bigDecimal1.divide(bigDecimal2, BigDecimal.ROUND_HALF_UP).intValue();
                        txt_steps.setText(result + "");
                    }
                }
            }
        });

        txt_distance = view.findViewById(R.id.txt_distance);
        // Each change of the distance text goes to on_update_total_distance, which ignores changes
        // made while the field lacks focus.
        txt_distance.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                on_update_total_distance();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View btn_save = view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves to the current path, which is the file last loaded or saved.
                save(path);
            }
        });
        topStepLinearLayout1 = view.findViewById(R.id.linearlayout111);
        topStepLinearLayout2 = view.findViewById(R.id.linearlayout112);

        chk_by_distance = view.findViewById(R.id.chk_distance);
        // The two mode buttons keep each other opposite. setChecked fires the other listener only
        // when its state actually changes, so the pair settles instead of looping. The step rows
        // are visible only in distance mode.
        chk_by_distance.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                if (checked) {
                    chk_e2e.setChecked(false);
                    topStepLinearLayout1.setVisibility(View.VISIBLE);
                    topStepLinearLayout2.setVisibility(View.VISIBLE);
                } else {
                    chk_e2e.setChecked(true);
                    topStepLinearLayout1.setVisibility(View.GONE);
                    topStepLinearLayout2.setVisibility(View.GONE);
                }
            }
        });

        chk_e2e = view.findViewById(R.id.chk_end);
        chk_e2e.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                if (checked) {
                    chk_by_distance.setChecked(false);
                    topStepLinearLayout1.setVisibility(View.GONE);
                    topStepLinearLayout2.setVisibility(View.GONE);
                } else {
                    chk_by_distance.setChecked(true);
                    topStepLinearLayout1.setVisibility(View.VISIBLE);
                    topStepLinearLayout2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 创建并初始化菜单框
     */
    public void initPopupDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_menu_layout, null, false);
        popupwindow = new PopupWindow(contentView);
        // PopupWindow takes this width in pixels.
        popupwindow.setWidth(280);
        popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        // Touching the popup's own background closes it and drops the reference, so the menu
        // button builds a new popup next time.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

        LinearLayout loadLayout = contentView.findViewById(R.id.load_layout);
        // The three menu rows are handled by id in the activity's onClick.
        loadLayout.setOnClickListener(this);
        LinearLayout saveLayout = contentView.findViewById(R.id.save_layout);
        saveLayout.setOnClickListener(this);
        LinearLayout saveasLayout = contentView.findViewById(R.id.saveas_layout);
        saveasLayout.setOnClickListener(this);
    }

    /**
     * 创建并初始化语言框
     */
    public void initLanguageDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_language_layout, null, false);
        // The holder binds the language rows' clicks to its onClick; no reference to it is kept
        // here.
        new LanguageViewHolder(contentView);
        languageDialog = new PopupWindow(contentView);
        languageDialog.setWidth(280);
        languageDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        languageDialog.setAnimationStyle(R.style.AnimationFade);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (languageDialog != null && languageDialog.isShowing()) {
                    languageDialog.dismiss();
                    languageDialog = null;
                }
                return false;
            }
        });
    }

    // Handles the language popup's rows, whose clicks reach onClick through
    // MainActivity$LanguageViewHolder_ViewBinding.
    class LanguageViewHolder {
        LanguageViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.cn_ll, R.id.en_ll, R.id.de_ll, R.id.fr_ll, R.id.lta_ll, R.id.esp_ll, R.id.rb_ll, R.id.han_ll})
        public void onClick(View view) {
            // Each row maps to a language index from 1 to 8 for updateLanguage; an unknown id
            // leaves 0.
            int position = 0;
            switch (view.getId()) {
                case R.id.cn_ll:
                    position = 1;
                    break;
                case R.id.en_ll:
                    position = 2;
                    break;
                case R.id.de_ll:
                    position = 3;
                    break;
                case R.id.fr_ll:
                    position = 4;
                    break;
                case R.id.lta_ll:
                    position = 5;
                    break;
                case R.id.esp_ll:
                    position = 6;
                    break;
                case R.id.rb_ll:
                    position = 7;
                    break;
                case R.id.han_ll:
                    position = 8;
                    break;
                default:
                    break;
            }

            if (languageDialog != null && languageDialog.isShowing()) {
                languageDialog.dismiss();
            }

            // The connection is closed before the activity is started again, which opens a new one.
            if(conn != null && conn.opened()){
                conn.close();
            }
            // updateLanguage runs before the new MainActivity is started, and that activity's
            // attachBaseContext goes through MultiLanguageUtil again.
            MultiLanguageUtil.getInstance().updateLanguage(position);
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_btn:
                // The permission list depends on the Android version: from TIRAMISU on,
                // READ_EXTERNAL_STORAGE is left out, and the other entries are the same.
                String[] permission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission = new String[]{
                            Permission.WRITE_EXTERNAL_STORAGE,
                            Permission.BLUETOOTH_SCAN,
                            Permission.BLUETOOTH_CONNECT,
                            Permission.BLUETOOTH_ADVERTISE,
                            Permission.ACCESS_COARSE_LOCATION,
                            Permission.ACCESS_FINE_LOCATION
                    };
                } else {
                    permission = new String[]{
                            Permission.WRITE_EXTERNAL_STORAGE,
                            Permission.READ_EXTERNAL_STORAGE,
                            Permission.BLUETOOTH_SCAN,
                            Permission.BLUETOOTH_CONNECT,
                            Permission.BLUETOOTH_ADVERTISE,
                            Permission.ACCESS_COARSE_LOCATION,
                            Permission.ACCESS_FINE_LOCATION
                    };
                }
                // The menu popup opens only through onGranted. There it toggles: it closes a
                // showing popup, or builds a new one and shows it 8 px below the button.
                XXPermissions.with(MainActivity.this).permission(permission).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        } else {
                            initPopupDialog();
                            popupwindow.showAsDropDown(view, 0, 8);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // Denial shows only a toast, and the menu stays closed.
                        OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                        Toast.makeText(MainActivity.this, "Please manually grant permission to the application to use it properly", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.save_layout:
                save(path);
                break;
            case R.id.load_layout:
                // Both file actions need mounted external storage. In every case the menu popup is
                // closed afterwards.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Bundle fileBundle = new Bundle();
                    fileBundle.putString("type", "load");
                    Intent userIntent = new Intent(MainActivity.this,
                            FileChooserActivity.class);
                    userIntent.putExtras(fileBundle);
                    // The chosen file comes back in onActivityResult with request code MENU_LOAD.
                    startActivityForResult(userIntent, MENU_LOAD);
                } else {
                    ToastUtils.show(R.string.sdcard_unmonted_hint);
                }
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                break;
            case R.id.saveas_layout:
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.show(R.string.save_as);
                    Bundle saveAsFileBundle = new Bundle();
                    saveAsFileBundle.putString("type", "saveas");
                    Intent intent2 = new Intent(MainActivity.this, FileChooserActivity.class);
                    intent2.putExtras(saveAsFileBundle);
                    // The chosen directory and file name come back in onActivityResult with
                    // request code MENU_SAVE_AS.
                    startActivityForResult(intent2, MENU_SAVE_AS);
                } else {
                    ToastUtils.show(R.string.sdcard_unmonted_hint);
                }
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                break;
            case R.id.language_btn:
                if (languageDialog != null && languageDialog.isShowing()) {
                    languageDialog.dismiss();
                } else {
                    initLanguageDialog();
                    languageDialog.showAsDropDown(view, 0, 8);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser only shows a toast, for both request codes.
        if (resultCode == RESULT_CANCELED) {
            ToastUtils.show(R.string.open_file_none);
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == MENU_LOAD) {
            String filePath = data.getStringExtra(EXTRA_FILE_CHOOSER);
            // Only .wm files are accepted. As in load, the content is parsed into a throwaway
            // Settings first, so config, path and the fields change only for a file that parses.
            if (filePath == null || !filePath.endsWith(".wm")) {
                ToastUtils.show(R.string.open_file_failed);
            } else {
                String config_data = file.read(filePath);
                Settings another = new Settings();
                if (!config_data.isEmpty() && another.set(config_data)) {
                    config.set(config_data);
                    path = filePath;
                    update_settings_view();
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == MENU_SAVE_AS) {
            String directory = data.getStringExtra(EXTRA_FILE_CHOOSER);
            String fileName = data.getStringExtra("fileName");
            if (directory == null) {
                ToastUtils.show(R.string.open_file_failed);
            } else {
                String filePath;
                // Without a name, the directory string is used as the whole path; otherwise the
                // two are joined with /, so dir and a.wm give dir/a.wm.
                if (fileName == null) {
                    filePath = directory;
                } else {
                    filePath = directory + "/" + fileName;
                }
                save(filePath);
            }
        }
    }

    // Limits for judge: a beforeDot of -1 puts no limit on the digits before the point, and an
    // afterDot of 2 allows two decimals.
    private int beforeDot = -1;
    private int afterDot = 2;

    // Each call makes at most one edit. Editing s fires the watcher again, so judge is reapplied
    // until no rule matches. For example, .5 becomes 0.5, 00 becomes 0, 05 becomes 5 and 1.234
    // becomes 1.23.
    private void judge(Editable s) {
        String string = s.toString();
        int dotIndex = string.indexOf(".");
        if (dotIndex == 0) {
            s.insert(0, "0");
            return;
        }
        if (string.equals("00")) {
            s.delete(1, 2);
            return;
        }

        if (string.startsWith("0")) {
            if (string.length() > 1) {
                // A leading 0 stays only when the point follows it directly, as in 0.5.
                if (dotIndex == -1 || dotIndex > 1) {
                    s.delete(0, 1);
                    return;
                }
            }
        }
        if (dotIndex < 0 && beforeDot == -1) {
        } else if (dotIndex < 0 && beforeDot != -1) {
            if (string.length() > beforeDot) {
                s.delete(beforeDot, beforeDot + 1);
            }
        } else {
            // Deletes the character just past the allowed number of decimals.
            if (string.length() - dotIndex - 1 > afterDot && afterDot != -1) {
                s.delete(dotIndex + afterDot + 1, dotIndex + afterDot + 2);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation. Returning true keeps the default back handling from closing
        // the activity, which closes only on Yes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle("Confirm")
                    .setMessage("Exit WeMacro?")
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    finish();
                                }
                            }).show();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // conn is opened only when started with permissions.
    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the EventBus registration, the countdown timer and the
        // connection.
        EventBus.getDefault().unregister(this);
        timer.exit();
        if (conn != null) {
            conn.close();
        }
        super.onDestroy();
    }


    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
    }

    /**
     * 触摸时关闭弹窗并收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any view receives the touch, so each touch first closes and nulls any open
        // popup, then dispatches normally.
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
            popupwindow = null;
        }

        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.dismiss();
            languageDialog = null;
        }

        View v = getCurrentFocus();
        // The keyboard is hidden when Common.isShouldHideKeyboard decides so for the focused view
        // and this event.
        if (Common.isShouldHideKeyboard(v, ev)) {
            Common.hideKeyboard(v.getWindowToken(), this);
        }
        return super.dispatchTouchEvent(ev);
    }

    // EventBus delivers this on the main thread; it only writes a log line.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLanguageEvent(OnChangeLanguageEvent event) {
        Log.e("onchange", "ChangeLanguage");
    }

    // 计算器相关

    @SuppressLint("NonConstantResourceId")
    public class CalculatorViewHolder {

        @BindView(R.id.sensor_width_et)
        EditText sensorWidthEt;
        @BindView(R.id.target_width_et)
        EditText targetWidthEt;
        @BindView(R.id.mag_tv)
        TextView magTv;
        @BindView(R.id.mag_sp)
        Spinner magSp;
        @BindView(R.id.coc_sp)
        Spinner cocSp;
        @BindView(R.id.lensf_sp)
        Spinner lensfSp;
        @BindView(R.id.dof_tv)
        TextView dofTv;
        @BindView(R.id.ratio_sp)
        Spinner ratioSp;
        @BindView(R.id.effective_tv)
        TextView effectiveTv;
        @BindView(R.id.step_size_tv)
        TextView stepSizeTv;
        @BindView(R.id.na_et)
        EditText naEt;
        @BindView(R.id.mag2_et)
        EditText mag2Et;
        @BindView(R.id.overlap_sp)
        Spinner overlapSp;
        @BindView(R.id.dof2_tv)
        TextView dof2Tv;
        @BindView(R.id.effective2_tv)
        TextView effective2Tv;
        @BindView(R.id.step_size2_tv)
        TextView stepSize2Tv;
        @BindView(R.id.mag_ll1)
        LinearLayout mag_ll1;
        @BindView(R.id.mag_ll2)
        LinearLayout mag_ll2;

        /**
         * ButterKnife.bind fills the fields through MainActivity$CalculatorViewHolder_ViewBinding,
         * which also routes the three buttons to onClick. The mag spinner's listener does nothing,
         * so its value is read only when calculating.
         */
        CalculatorViewHolder(View view) {
            ButterKnife.bind(this, view);
            magSp.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        @OnClick({R.id.clear_btn, R.id.calculate_btn, R.id.cut_btn})
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cut_btn:
                    // Switches between the two magnification inputs. mag_ll1 computes it from the
                    // sensor and target widths; mag_ll2 picks it from the sel_mag list. Calculate
                    // uses whichever panel is visible.
                    if(mag_ll1.getVisibility() == View.VISIBLE){
                        mag_ll1.setVisibility(View.GONE);
                        mag_ll2.setVisibility(View.VISIBLE);
                    }else{
                        mag_ll1.setVisibility(View.VISIBLE);
                        mag_ll2.setVisibility(View.GONE);
                    }
                    break;
                case R.id.clear_btn:
                    // Restores the default inputs and clears every result.
                    sensorWidthEt.setText("22.3");
                    targetWidthEt.setText("4");
                    magTv.setText("");
                    dofTv.setText("");
                    effectiveTv.setText("");
                    stepSizeTv.setText("");

                    naEt.setText("0.1");
                    mag2Et.setText("4");
                    dof2Tv.setText("");
                    effective2Tv.setText("");
                    stepSize2Tv.setText("");
                    break;
                case R.id.calculate_btn:
                    // Magnification comes from the visible panel. A -1 from calculateMag stops the
                    // whole calculation with a toast.
                    double mag = 0;
                    if(mag_ll1.getVisibility()==View.VISIBLE){
                        mag = calculateMag();
                        if (mag == -1) {
                            ToastUtils.show("Abnormal input");
                            return;
                        }
                    }else if(mag_ll2.getVisibility()==View.VISIBLE){
                        String[] array = getResources().getStringArray(R.array.sel_mag);
                        mag = Double.parseDouble(array[magSp.getSelectedItemPosition()]);
                        magTv.setText("" + mag);
                    }

                    // dof = 2 × coc × f × (1 + mag) / mag², effective = f × (1 + mag), and step
                    // size = dof × (1 − ratio). With coc 0.018, f 2 and mag 5, this gives 2 ×
                    // 0.018 × 2 × 6 / 25 = 0.01728 and an effective value of 12, before
                    // formatting.
                    double coc = getCocValue(cocSp.getSelectedItemPosition());
                    String[] array = getResources().getStringArray(R.array.sel_f);
                    double sel_f = Double.parseDouble(array[lensfSp.getSelectedItemPosition()]);
                    double dof = Common.formatValue3(2 * coc * sel_f * (1 + mag) / (mag * mag));
                    dofTv.setText("" + dof);
                    double effective = Common.formatValue1(sel_f * (1 + mag));
                    effectiveTv.setText("" + effective);
                    String[] sel_ratio = getResources().getStringArray(R.array.sel_ratio);
                    double ratio = Double.parseDouble(sel_ratio[ratioSp.getSelectedItemPosition()]);
                    double stepSize = Common.formatValue3(dof * (1 - ratio));
                    stepSizeTv.setText("" + stepSize);

                    // The second method uses the numerical aperture, rounded with
                    // Common.formatValue2, and requires 0 < na < 1.5. An out-of-range na stops
                    // here, after the first set of results has been shown.
                    double na = Common.value_of_Double(naEt);
                    na = Common.formatValue2(na);
                    if (na <= 0 || na >= 1.5) {
                        ToastUtils.show("na Value Abnormal input");
                        return;
                    }
                    // dof2 = 0.55 / na², so the default na of 0.1 gives 55. effective2 = mag2 / (2
                    // × na), which gives 4 / 0.2 = 20 for the default mag2 of 4.
                    double dof2 = Common.formatValue1(0.55 / (na * na));
                    dof2Tv.setText("" + dof2);

                    double effective2 = Common.formatValue1(Common.formatValue2(Common.value_of_Double(mag2Et)) / (2 * na));
                    effective2Tv.setText("" + effective2);

                    String[] sel_ratio2 = getResources().getStringArray(R.array.sel_ratio);
                    // The overlap spinner reads its value from the same sel_ratio list as ratioSp.
                    double ratio2 = Double.parseDouble(sel_ratio2[overlapSp.getSelectedItemPosition()]);
                    double stepSize2 = Common.formatValue2(dof2 * (1 - ratio2));
                    stepSize2Tv.setText("" + stepSize2);
                    break;
            }
        }

        private double calculateMag() {
            // Magnification is sensor width over target width, each of which must lie within 0.1
            // to 100; -1 reports a rejected input. The defaults 22.3 and 4 give 5.575 before
            // Common.formatValue2.
            double sw = Common.value_of_Double(sensorWidthEt);
            double selWidth = Common.value_of_Double(targetWidthEt);
            if (sw < 0.1 || sw > 100 || selWidth < 0.1 || selWidth > 100) {
                return -1;
            }

            double mag = Common.formatValue2(sw / selWidth);
            magTv.setText("" + mag);
            return mag;
        }

        private double getCocValue(int selectedItemPosition) {
            // Positions 0 to 2 of the coc spinner map to fixed values. Any other position gives 0,
            // which makes dof 0.
            switch (selectedItemPosition) {
                case 0:
                    return 0.018;
                case 1:
                    return 0.015;
                case 2:
                    return 0.029;
                default:
                    return 0;
            }
        }
    }

    private void initCalculatorView(View view) {
        // The holder binds the calculator page and attaches its listeners in its constructor; the
        // instance itself is not stored.
        new CalculatorViewHolder(view);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context MultiLanguageUtil
        // returns for newBase. LanguageViewHolder restarts the activity after updateLanguage so
        // that this runs again.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }
}
