/*
 * Drives a settings menu for a networked camera: entries in two menu bars open one option panel at
 * a time, and each panel's radio group or seek bar reads and writes one camera setting over HTTP.
 * Opening a panel queries that setting with SettingsLoadTask. Its parsed JSON updates the public
 * value fields, and then the handler calls syncAllUi to redraw every control. A user change in a
 * visible panel stores the new value in its field and sends it with SendRequestTask. When
 * BallisticConfig reports busy, nothing is sent and the control is reset from its field. The
 * lcdLed panel uses either a radio group or a seek bar, chosen once in the constructor from
 * BallisticConfig.driverModel.
 */
package com.bravivex.ThermalImagingCamView.Viewer;

import app.contact.CameraHttpClient;
import app.contact.StringIds;
import app.contact.ViewIds;
import app.media.LoadingDialog;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.Arrays;

public class MenuController implements View.OnClickListener {

	/**
	 * Turns a check in the crossFfpSfp panel into a set request: the checked id maps to "0" or
	 * "1", is stored in crossFfpSfp and is sent under AppCrossFfpSfp. An id matching neither
	 * button leaves the field as it was, so the old value is sent again.
	 */
	class CrossFfpSfpListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup g, int checkedId) {
			// Events are ignored while the panel is hidden, so only a choice made in the open
			// panel reaches the camera.
			if (g.getVisibility() != View.VISIBLE)
				return;

			// While BallisticConfig reports busy nothing is sent, and the group is reset from the
			// stored field so the screen does not show a value the camera never received.
			if (BallisticConfig.isBusy() == true) {
				syncCrossFfpSfpUi();
				return;
			}

			if (checkedId == ViewIds.crossFfpSfp0) {
				crossFfpSfp = "0";
			} else if (checkedId == ViewIds.crossFfpSfp1) {
				crossFfpSfp = "1";
			}

			// buildSetUrl may return null; then the choice stays only in the field and no request
			// goes out.
			URL url = CameraHttpClient.buildSetUrl("AppCrossFfpSfp", crossFfpSfp);
			if (url != null) {
				new SendRequestTask().execute(url);
			}
		}
	}

	/**
	 * Same flow as the crossFfpSfp listener, but it shows the blocking wait dialog before sending
	 * AppYardMetetConversion. The dialog closes on its own timer, not when the request finishes.
	 */
	class YardMetetListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup g, int checkedId) {
			if (g.getVisibility() != View.VISIBLE)
				return;

			if (BallisticConfig.isBusy() == true) {
				syncYardMetetUi();
				return;
			}

			if (checkedId == ViewIds.yardMetet0) {
				yardMetetConversion = "0";
			} else if (checkedId == ViewIds.yardMetet1) {
				yardMetetConversion = "1";
			}
			URL url = CameraHttpClient.buildSetUrl("AppYardMetetConversion",
					yardMetetConversion);
			if (url != null) {
				showWaitDialog();
				new SendRequestTask().execute(url);
			}
		}
	}

	/**
	 * Uses MyRadioGroup's selection callback instead of RadioGroup's; the four ids map to "0"
	 * through "3" and are sent under AppLoopingVideo.
	 */
	class LoopingVideoListener implements MyRadioGroup.OnSelectionChangedListener {
		@Override
		public void onSelectionChanged(MyRadioGroup group, int selectedId) {
			if (group.getVisibility() != View.VISIBLE)
				return;

			if (BallisticConfig.isBusy() == true) {
				syncLoopingVideoUi();
				return;
			}

			if (selectedId == ViewIds.loopingVideo0) {
				loopingVideo = "0";
			} else if (selectedId == ViewIds.loopingVideo1) {
				loopingVideo = "1";
			} else if (selectedId == ViewIds.loopingVideo2) {
				loopingVideo = "2";
			} else if (selectedId == ViewIds.loopingVideo3) {
				loopingVideo = "3";
			}

			URL url = CameraHttpClient.buildSetUrl("AppLoopingVideo",
					loopingVideo);
			if (url != null) {
				new SendRequestTask().execute(url);
			}
		}
	}

	/**
	 * Two-choice listener in the same pattern, sending "0" or "1" under AppSoundRecord.
	 */
	class SoundRecordListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup g, int checkedId) {
			if (g.getVisibility() != View.VISIBLE)
				return;

			if (BallisticConfig.isBusy() == true) {
				syncSoundRecordUi();
				return;
			}

			if (checkedId == ViewIds.soundRecord0) {
				soundRecord = "0";
			} else if (checkedId == ViewIds.soundRecord1) {
				soundRecord = "1";
			}
			URL url = CameraHttpClient.buildSetUrl("AppSoundRecord",
					soundRecord);
			if (url != null) {
				new SendRequestTask().execute(url);
			}
		}
	}

	/**
	 * onProgressChanged keeps the number label in step with the bar, both during drags and on
	 * setProgress calls. Only releasing the thumb stores and sends the value, so a drag from 10 to
	 * 40 sends one request with 40.
	 */
	class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			brightnessText.setText(String.valueOf(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.getVisibility() != View.VISIBLE)
				return;

			if (BallisticConfig.isBusy() == true) {
				syncBrightnessUi();
				return;
			}

			// The int field is written before the URL is built, so if the URL is null the field
			// still holds the new value and a later sync shows it.
			hotBrightness = seekBar.getProgress();
			URL url = CameraHttpClient.buildSetUrl("AppHotBrightness",
					String.valueOf(hotBrightness));
			if (url != null) {
				new SendRequestTask().execute(url);
			}
		}

	}

	/**
	 * Four ids map to "0" through "3" and are sent under AppDateLogoStamp, through MyRadioGroup's
	 * selection callback.
	 */
	class DateLogoListener implements MyRadioGroup.OnSelectionChangedListener {
		@Override
		public void onSelectionChanged(MyRadioGroup group, int selectedId) {
			if (group.getVisibility() != View.VISIBLE)
				return;

			if (BallisticConfig.isBusy() == true) {
				syncDateLogoUi();
				return;
			}

			if (selectedId == ViewIds.dateLogoStamp0) {
				dateLogoStamp = "0";
			} else if (selectedId == ViewIds.dateLogoStamp1) {
				dateLogoStamp = "1";
			} else if (selectedId == ViewIds.dateLogoStamp2) {
				dateLogoStamp = "2";
			} else if (selectedId == ViewIds.dateLogoStamp3) {
				dateLogoStamp = "3";
			}

			URL url = CameraHttpClient.buildSetUrl("AppDateLogoStamp",
					dateLogoStamp);
			if (url != null) {
				new SendRequestTask().execute(url);
			}
		}
	}

	/**
	 * Two-choice listener in the same pattern, sending "0" or "1" under AppPIP.
	 */
	class PipListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup g, int checkedId) {
			if (g.getVisibility() != View.VISIBLE)
				return;

			if (BallisticConfig.isBusy() == true) {
				syncPipUi();
				return;
			}

			if (checkedId == ViewIds.pip0) {
				pip = "0";
			} else if (checkedId == ViewIds.pip1) {
				pip = "1";
			}

			URL url = CameraHttpClient.buildSetUrl("AppPIP",
					pip);
			if (url != null) {
				new SendRequestTask().execute(url);
			}
		}
	}

	/**
	 * Wired only when driverModel is 3. It checks lcdLedLayout rather than the group, because the
	 * constructor leaves the group itself VISIBLE and only the layout is hidden and shown as the
	 * panel closes and opens.
	 */
	class LcdLedRadioListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup g, int checkedId) {
			if (lcdLedLayout.getVisibility() != View.VISIBLE)
				return;

			if (BallisticConfig.isBusy() == true) {
				syncLcdLedUi();
				return;
			}

			if (checkedId == ViewIds.lcdLed0) {
				lcdLed = "0";
			} else if (checkedId == ViewIds.lcdLed1) {
				lcdLed = "1";
			} else if (checkedId == ViewIds.lcdLed2) {
				lcdLed = "2";
			} else if (checkedId == ViewIds.lcdLed3) {
				lcdLed = "3";
			} else if (checkedId == ViewIds.lcdLed4) {
				lcdLed = "4";
			}

			URL url = CameraHttpClient.buildSetUrl("AppLcdLed",
					lcdLed);
			if (url != null) {
				new SendRequestTask().execute(url);
			}
		}
	}

	/**
	 * Wired when driverModel is not 3. Progress is stored as a decimal string in the same lcdLed
	 * field the radio group uses, so syncLcdLedUi can parse it back; for example, progress 2
	 * becomes "2".
	 */
	class LcdLedSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.getVisibility() != View.VISIBLE)
				return;

			if (BallisticConfig.isBusy() == true) {
				syncLcdLedUi();
				return;
			}
			lcdLed = String.valueOf(seekBar.getProgress());
			URL url = CameraHttpClient.buildSetUrl("AppLcdLed",
					lcdLed);
			if (url != null) {
				new SendRequestTask().execute(url);
			}
		}
	}


	/**
	 * Seven ids map to "0" through "6" and are sent under AppLanguage.
	 */
	class LanguageListener implements MyRadioGroup.OnSelectionChangedListener {
		@Override
		public void onSelectionChanged(MyRadioGroup group, int selectedId) {
			if (group.getVisibility() != View.VISIBLE)
				return;

			if (BallisticConfig.isBusy() == true) {
				syncLanguageUi();
				return;
			}

			if (selectedId == ViewIds.language0) {
				language = "0";
			} else if (selectedId == ViewIds.language1) {
				language = "1";
			} else if (selectedId == ViewIds.language2) {
				language = "2";
			} else if (selectedId == ViewIds.language3) {
				language = "3";
			} else if (selectedId == ViewIds.language4) {
				language = "4";
			} else if (selectedId == ViewIds.language5) {
				language = "5";
			} else if (selectedId == ViewIds.language6) {
				language = "6";
			}

			URL url = CameraHttpClient.buildSetUrl("AppLanguage", language);
			if (url != null) {
				new SendRequestTask().execute(url);
			}
		}
	}
	/**
	 * The children of the two bars are the menu entries, and their selected state marks which
	 * panel is open; onClick and hideAllGroups walk these children.
	 */
	private LinearLayout topMenuGroup;
	private LinearLayout bottomMenuGroup;
	private RadioGroup crossFfpSfpGroup;
	/**
	 * Each public String field holds the camera's last known value for one menu as a digit string
	 * such as "0" or "1". The field is null until a listener or applySettings writes it, and a
	 * null field leaves its control unchanged on sync.
	 */
	public String crossFfpSfp;

	private RadioGroup yardMetetGroup;
	public String yardMetetConversion;

	private MyRadioGroup loopingVideoGroup;
	public String loopingVideo;

	private RadioGroup soundRecordGroup;
	public String soundRecord;

	private LinearLayout brightnessLayout;
	private SeekBar brightnessSeekBar;
	private TextView brightnessText;
	/**
	 * Kept as an int, unlike the other values, because it feeds setProgress directly; it is 0
	 * until a fetch or a drag sets it.
	 */
	public int hotBrightness;

	private MyRadioGroup dateLogoGroup;
	public String dateLogoStamp;

	private RadioGroup pipGroup;
	public String pip;

	private LinearLayout lcdLedLayout;
	private SeekBar lcdLedSeekBar;
	private RadioGroup lcdLedGroup;
	/**
	 * Shared by both lcdLed controls: the radio group compares it as a string, and the seek bar
	 * parses it to an int.
	 */
	public String lcdLed;


	private MyRadioGroup languageGroup;
	public String language;

	private BallisticConfig config = null;
	private Activity activity = null;
	private ViewGroup container = null;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the controller. applySettings sends it an empty message, and any message redraws all
	 * controls through syncAllUi.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			syncAllUi();
		}
	};

	/**
	 * GONE rather than INVISIBLE, so a hidden panel takes no layout space.
	 */
	private void setViewVisible(View v, boolean visible) {
		if (visible)
			v.setVisibility(View.VISIBLE);
		else
			v.setVisibility(View.GONE);
	}

	/**
	 * Shows a non-cancelable wait dialog and posts its dismissal 9000 ms later on a new Handler
	 * for the current thread. The isShowing check skips dismiss if the dialog is already gone by
	 * then.
	 */
	private void showWaitDialog() {
		final LoadingDialog dlg = new LoadingDialog(activity);
		dlg.setMessage(activity.getString(StringIds.waitMessage));
		dlg.setCancelable(false);
		dlg.show();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
			}
		}, 9000);
	}

	/**
	 * Sets the label as well as the bar, so both stay equal even when the progress already has
	 * that value and no change callback fires.
	 */
	private void syncBrightnessUi() {
		brightnessSeekBar.setProgress(hotBrightness);
		brightnessText.setText(String.valueOf(hotBrightness));
	}

	/**
	 * Detaches the listener, checks the button for the stored value, then attaches a new listener,
	 * so the check is not taken as a user choice and no set request is sent. A null or unknown
	 * value leaves the current check as it is.
	 */
	private void syncCrossFfpSfpUi() {
		crossFfpSfpGroup.setOnCheckedChangeListener(null);
		if ("0".equals(crossFfpSfp)) {
			crossFfpSfpGroup.check(ViewIds.crossFfpSfp0);
		} else if ("1".equals(crossFfpSfp)) {
			crossFfpSfpGroup.check(ViewIds.crossFfpSfp1);
		}
		crossFfpSfpGroup.setOnCheckedChangeListener(new CrossFfpSfpListener());
	}

	/**
	 * Same detach, select and reattach pattern through MyRadioGroup.selectItem; values outside "0"
	 * to "6" change nothing.
	 */
	private void syncLanguageUi() {
		languageGroup.setOnCheckedChangeListener(null);
		if ("0".equals(language)) {
			languageGroup.selectItem(ViewIds.language0);
		} else if ("1".equals(language)) {
			languageGroup.selectItem(ViewIds.language1);
		} else if ("2".equals(language)) {
			languageGroup.selectItem(ViewIds.language2);
		} else if ("3".equals(language)) {
			languageGroup.selectItem(ViewIds.language3);
		} else if ("4".equals(language)) {
			languageGroup.selectItem(ViewIds.language4);
		} else if ("5".equals(language)) {
			languageGroup.selectItem(ViewIds.language5);
		} else if ("6".equals(language)) {
			languageGroup.selectItem(ViewIds.language6);
		}
		languageGroup.setOnCheckedChangeListener(new LanguageListener());
	}

	/**
	 * driverModel is read on every call, while the constructor chose which control to show and wire
	 * only once. Both must agree on the model type for the right control to be updated.
	 */
	private void syncLcdLedUi() {
		// Before any fetch or user change lcdLed is null; returning here leaves whichever control
		// is showing untouched.
		if (lcdLed == null) return;
		try {
			// model type 3 uses the radio group instead of the seek bar
			if((BallisticConfig.driverModel) == 3){
				lcdLedGroup.setOnCheckedChangeListener(null);
				if ("0".equals(lcdLed)) {
					lcdLedGroup.check(ViewIds.lcdLed0);
				} else if ("1".equals(lcdLed)) {
					lcdLedGroup.check(ViewIds.lcdLed1);
				} else if ("2".equals(lcdLed)) {
					lcdLedGroup.check(ViewIds.lcdLed2);
				} else if ("3".equals(lcdLed)) {
					lcdLedGroup.check(ViewIds.lcdLed3);
				} else if ("4".equals(lcdLed)) {
					lcdLedGroup.check(ViewIds.lcdLed4);
				}
				lcdLedGroup.setOnCheckedChangeListener(new LcdLedRadioListener());
			}
			else {
				// A value such as "3" moves the bar to 3. Text that is not a number, such as "on",
				// throws, is only logged and leaves the bar where it was.
				int value = Integer.parseInt(lcdLed);
				lcdLedSeekBar.setProgress(value);
			}
		} catch (NumberFormatException err) {
			Log.e("MenuClickListener", "invalid lcd value:" + lcdLed);
		}
	}

	/**
	 * Detach, check and reattach for the two-choice group, so a redraw sends nothing.
	 */
	private void syncPipUi() {
		pipGroup.setOnCheckedChangeListener(null);
		if ("0".equals(pip)) {
			pipGroup.check(ViewIds.pip0);
		} else if ("1".equals(pip)) {
			pipGroup.check(ViewIds.pip1);
		}
		pipGroup.setOnCheckedChangeListener(new PipListener());
	}

	/**
	 * Same pattern for the four looping choices through selectItem.
	 */
	private void syncLoopingVideoUi() {
		loopingVideoGroup.setOnCheckedChangeListener(null);
		if ("0".equals(loopingVideo)) {
			loopingVideoGroup.selectItem(ViewIds.loopingVideo0);
		} else if ("1".equals(loopingVideo)) {
			loopingVideoGroup.selectItem(ViewIds.loopingVideo1);
		} else if ("2".equals(loopingVideo)) {
			loopingVideoGroup.selectItem(ViewIds.loopingVideo2);
		} else if ("3".equals(loopingVideo)) {
			loopingVideoGroup.selectItem(ViewIds.loopingVideo3);
		}
		loopingVideoGroup.setOnCheckedChangeListener(new LoopingVideoListener());
	}

	/**
	 * Same pattern for the two sound choices.
	 */
	private void syncSoundRecordUi() {
		soundRecordGroup.setOnCheckedChangeListener(null);
		if ("0".equals(soundRecord)) {
			soundRecordGroup.check(ViewIds.soundRecord0);
		} else if ("1".equals(soundRecord)) {
			soundRecordGroup.check(ViewIds.soundRecord1);
		}
		soundRecordGroup.setOnCheckedChangeListener(new SoundRecordListener());
	}

	/**
	 * Same pattern for the four date-stamp choices through selectItem.
	 */
	private void syncDateLogoUi() {
		dateLogoGroup.setOnCheckedChangeListener(null);
		if ("0".equals(dateLogoStamp)) {
			dateLogoGroup.selectItem(ViewIds.dateLogoStamp0);
		} else if ("1".equals(dateLogoStamp)) {
			dateLogoGroup.selectItem(ViewIds.dateLogoStamp1);
		} else if ("2".equals(dateLogoStamp)) {
			dateLogoGroup.selectItem(ViewIds.dateLogoStamp2);
		} else if ("3".equals(dateLogoStamp)) {
			dateLogoGroup.selectItem(ViewIds.dateLogoStamp3);
		}
		dateLogoGroup.setOnCheckedChangeListener(new DateLogoListener());
	}

	/**
	 * Same pattern for the two unit choices; the YardMetetListener it reattaches opens the wait
	 * dialog only on a real user change.
	 */
	private void syncYardMetetUi() {
		yardMetetGroup.setOnCheckedChangeListener(null);
		if ("0".equals(yardMetetConversion)) {
			yardMetetGroup.check(ViewIds.yardMetet0);
		} else if ("1".equals(yardMetetConversion)) {
			yardMetetGroup.check(ViewIds.yardMetet1);
		}
		yardMetetGroup.setOnCheckedChangeListener(new YardMetetListener());
	}

	/**
	 * Closes the whole menu: every entry in both bars is deselected and every panel hidden, so the
	 * next tap on any entry opens its panel.
	 */
	private void hideAllGroups() {
		{
			int count = topMenuGroup.getChildCount();
			for (int i = 0; i < count; ++i) {
				View child = topMenuGroup.getChildAt(i);
				child.setSelected(false);
			}
		}

		{
			int count = bottomMenuGroup.getChildCount();
			for (int i = 0; i < count; ++i) {
				View child = bottomMenuGroup.getChildAt(i);
				child.setSelected(false);
			}
		}

		crossFfpSfpGroup.setVisibility(View.GONE);
		yardMetetGroup.setVisibility(View.GONE);
		loopingVideoGroup.setVisibility(View.GONE);
		soundRecordGroup.setVisibility(View.GONE);
		brightnessLayout.setVisibility(View.GONE);
		dateLogoGroup.setVisibility(View.GONE);
		pipGroup.setVisibility(View.GONE);
		lcdLedLayout.setVisibility(View.GONE);
		languageGroup.setVisibility(View.GONE);
	}

	/**
	 * Closes all panels, then redraws every control from the stored fields without contacting the
	 * camera.
	 */
	public void refreshMenu() {
		hideAllGroups();
		syncAllUi();
	}

	/**
	 * Each sync reads only its own field and control, so their order does not change the result.
	 * This is also the handler's target after every successful fetch.
	 */
	public void syncAllUi() {
		syncCrossFfpSfpUi();
		syncYardMetetUi();
		syncLoopingVideoUi();
		syncSoundRecordUi();
		syncBrightnessUi();
		syncDateLogoUi();
		syncPipUi();
		syncLcdLedUi();
		syncLanguageUi();
	}

	/**
	 * Every id looked up here must exist under container, since each result is used at once.
	 * Panels start hidden with their listeners attached, and each menu entry sends its clicks to
	 * onClick.
	 */
	public MenuController(BallisticConfig config, Activity activity, ViewGroup container) {
		this.config = config;
		this.activity = activity;
		this.container = container;

		topMenuGroup = container.findViewById(ViewIds.topMenuBar);
		bottomMenuGroup = container.findViewById(ViewIds.bottomMenuBar);

		crossFfpSfpGroup = container.findViewById(ViewIds.crossFfpSfpGroup);
		crossFfpSfpGroup.setOnCheckedChangeListener(new CrossFfpSfpListener());
		crossFfpSfpGroup.setVisibility(View.GONE);

		yardMetetGroup = container.findViewById(ViewIds.yardMetetGroup);
		yardMetetGroup.setOnCheckedChangeListener(new YardMetetListener());
		yardMetetGroup.setVisibility(View.GONE);

		loopingVideoGroup = container.findViewById(ViewIds.loopingVideoGroup);
		loopingVideoGroup.setOnCheckedChangeListener(new LoopingVideoListener());
		loopingVideoGroup.setVisibility(View.GONE);

		soundRecordGroup = container.findViewById(ViewIds.soundRecordGroup);
		soundRecordGroup.setOnCheckedChangeListener(new SoundRecordListener());
		soundRecordGroup.setVisibility(View.GONE);

		brightnessLayout = container.findViewById(ViewIds.hotBrightnessLayout);
		brightnessSeekBar = container.findViewById(ViewIds.hotBrightnessSeekBar);
		brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener());
		brightnessText = container.findViewById(ViewIds.hotBrightnessText);
		brightnessLayout.setVisibility(View.GONE);

		dateLogoGroup = container.findViewById(ViewIds.dateLogoStampGroup);
		dateLogoGroup.setOnCheckedChangeListener(new DateLogoListener());
		dateLogoGroup.setVisibility(View.GONE);

		pipGroup = container.findViewById(ViewIds.pipGroup);
		pipGroup.setOnCheckedChangeListener(new PipListener());
		pipGroup.setVisibility(View.GONE);

		lcdLedLayout = container.findViewById(ViewIds.lcdLedLayout);
		lcdLedLayout.setVisibility(View.GONE);

		lcdLedSeekBar = container.findViewById(ViewIds.lcdLedSeekBar);

		lcdLedGroup = container.findViewById(ViewIds.lcdLedGroup);
		// This branch decides which lcdLed control is shown and which gets a listener, so the
		// other control never sends requests.
		if((BallisticConfig.driverModel) == 3){
			lcdLedSeekBar.setVisibility(View.GONE);
			lcdLedGroup.setVisibility(View.VISIBLE);
			lcdLedGroup.setOnCheckedChangeListener(new LcdLedRadioListener());
		}else {
			lcdLedSeekBar.setVisibility(View.VISIBLE);
			lcdLedGroup.setVisibility(View.GONE);
			lcdLedSeekBar.setOnSeekBarChangeListener(new LcdLedSeekListener());
		}

		languageGroup = container.findViewById(ViewIds.languageGroup);
		languageGroup.setOnCheckedChangeListener(new LanguageListener());
		languageGroup.setVisibility(View.GONE);

		// These locals are the menu entries that open the panels.
		LinearLayout crossFfpSfpMenu = container.findViewById(ViewIds.crossFfpSfpMenu);
		crossFfpSfpMenu.setOnClickListener(this);

		LinearLayout yardMetetMenu = container.findViewById(ViewIds.yardMetetMenu);
		yardMetetMenu.setOnClickListener(this);

		LinearLayout loopingVideoMenu = container.findViewById(ViewIds.loopingVideoMenu);
		loopingVideoMenu.setOnClickListener(this);

		LinearLayout soundRecordMenu = container.findViewById(ViewIds.soundRecordMenu);
		soundRecordMenu.setOnClickListener(this);

		LinearLayout brightnessMenu = container.findViewById(ViewIds.hotBrightnessMenu);
		brightnessMenu.setOnClickListener(this);

		LinearLayout dateLogoMenu = container.findViewById(ViewIds.dateLogoStampMenu);
		dateLogoMenu.setOnClickListener(this);

		LinearLayout pipMenu = container.findViewById(ViewIds.pipMenu);
		pipMenu.setOnClickListener(this);

		LinearLayout lcdLedMenu = container.findViewById(ViewIds.lcdLedMenu);
		lcdLedMenu.setOnClickListener(this);

		LinearLayout languageMenu = container.findViewById(ViewIds.languageMenu);
		languageMenu.setOnClickListener(this);
	}

	/**
	 * Fetches settings JSON on a background thread and applies it on the UI thread. Execute it
	 * with one URL to query that URL, or with none to use getConfigUrl; a null URL means no fetch
	 * and ends in the failure toast.
	 */
	private class SettingsLoadTask extends AsyncTask {

		/**
		 * Only the first argument is used. For example, onClick passes the result of
		 * buildQueryUrl; if that was null, params holds one null element, url becomes null and
		 * json stays null.
		 */
		protected String fetchSettings(URL... params) {
			String json = null;

			URL url = CameraHttpClient.getConfigUrl();
			if (params.length != 0) {
				url = params[0];
			}

			if (url != null) {
				json = CameraHttpClient.fetch(url);
			}
			return json;
		}

		/**
		 * Every known key is looked up even when a single setting was queried. Keys missing from
		 * the JSON return null and leave their fields as they were. A null response shows the
		 * requestFailed toast instead, unless activity is null.
		 */
		protected void applySettings(String json) {
			if (json != null) {
				String tmp = BallisticConfig.parseValue(json, BallisticConfig.ConfigKey.menuCrossFfpSfp);
				if (tmp != null) {
					crossFfpSfp = tmp;
				}

				tmp = BallisticConfig.parseValue(json, BallisticConfig.ConfigKey.menuYardMetetConversion);
				if (tmp != null) {
					yardMetetConversion = tmp;
				}

				tmp = BallisticConfig.parseValue(json, BallisticConfig.ConfigKey.menuLoopingVideo);
				if (tmp != null) {
					loopingVideo = tmp;
				}

				tmp = BallisticConfig.parseValue(json, BallisticConfig.ConfigKey.menuSoundRecord);
				if (tmp != null) {
					soundRecord = tmp;
				}

				tmp = BallisticConfig.parseValue(json, BallisticConfig.ConfigKey.menuHotBrightness);
				if (tmp != null) {
					// A non-numeric brightness is logged, and the previous value is kept.
					try {
						hotBrightness = Integer.parseInt(tmp);
					} catch (NumberFormatException err) {
						Log.d("MenuClickListener", "invalid brightness value:" + tmp);
					}
				}

				tmp = BallisticConfig.parseValue(json, BallisticConfig.ConfigKey.menuDateLogoStamp);
				if (tmp != null) {
					dateLogoStamp = tmp;
				}

				tmp = BallisticConfig.parseValue(json, BallisticConfig.ConfigKey.menuLcdLed);
				if (tmp != null) {
					lcdLed = tmp;
				}
				tmp = BallisticConfig.parseValue(json, BallisticConfig.ConfigKey.menuPip);
				if (tmp != null) {
					pip = tmp;
				}
				tmp = BallisticConfig.parseValue(json, BallisticConfig.ConfigKey.menuLanguage);
				if (tmp != null) {
					language = tmp;
				}

				// Redrawing goes through the handler as a separate message that runs after this
				// callback returns.
				handler.sendMessage(handler.obtainMessage());
			} else {
				if (activity != null) {
					Toast.makeText(
							activity,
							activity.getResources().getString(StringIds.requestFailed),
							Toast.LENGTH_LONG).show();
				}
			}

			super.onPostExecute(json);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The AsyncTask is raw, so params arrive as Object[]. Arrays.copyOf copies them into a
			// URL[] for fetchSettings and throws ArrayStoreException if any argument is not a URL.
			return fetchSettings(Arrays.copyOf(params, params.length, URL[].class));
		}

		@Override
		protected void onPostExecute(Object result) {
			// The background result is either a String or null, and the cast holds for both.
			applySettings((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Sends set URLs built by the listeners. onPostExecute only passes the raw result to
	 * CameraHttpClient.BaseFetchTask.onResult, and nothing in this class reads the reply.
	 */
	private class SendRequestTask extends CameraHttpClient.BaseFetchTask {

		@Override
		protected void onResult(String result) {
			super.onResult(result);
		}

		@Override
		protected void onPostExecute(Object result) {
			onResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Toggles the tapped entry's panel and closes all others. Other entries are deselected, but
	 * the tapped one is skipped because its current selected state decides the toggle; if it were
	 * cleared too, every tap would open the panel and none would close it.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Log.d("MenuClickListener", "menu onClick id:" + viewId);

		{
			int count = topMenuGroup.getChildCount();
			for (int i = 0; i < count; ++i) {
				View child = topMenuGroup.getChildAt(i);
				if (child != v) {
					child.setSelected(false);
				}
			}
		}

		{
			int count = bottomMenuGroup.getChildCount();
			for (int i = 0; i < count; ++i) {
				View child = bottomMenuGroup.getChildAt(i);
				if (child != v) {
					child.setSelected(false);
				}
			}
		}

		// All panels are hidden first, and the branch below shows at most the tapped entry's
		// panel.
		crossFfpSfpGroup.setVisibility(View.GONE);
		yardMetetGroup.setVisibility(View.GONE);
		loopingVideoGroup.setVisibility(View.GONE);
		soundRecordGroup.setVisibility(View.GONE);
		brightnessLayout.setVisibility(View.GONE);
		dateLogoGroup.setVisibility(View.GONE);
		pipGroup.setVisibility(View.GONE);
		lcdLedLayout.setVisibility(View.GONE);
		languageGroup.setVisibility(View.GONE);

		// Example: tapping the closed crossFfpSfp entry makes it selected, shows the group,
		// queries the setting and draws the cached value at once. Tapping it again deselects it,
		// leaves the group hidden and sends no query.
		if (viewId == ViewIds.crossFfpSfpMenu) {
			v.setSelected(!v.isSelected());
			setViewVisible(crossFfpSfpGroup, v.isSelected());
			if (v.isSelected()) {
				// menuKeys is indexed by the enum's ordinal, so its entries must follow the
				// ConfigKey declaration order.
				URL url = CameraHttpClient.buildQueryUrl(BallisticConfig.menuKeys[BallisticConfig.ConfigKey.menuCrossFfpSfp.ordinal()]);
				new SettingsLoadTask().execute(url);
				// Drawing the cached value right away fills the panel before the async response
				// arrives; the handler redraws it again when the response comes.
				syncCrossFfpSfpUi();
			}

		} else if (viewId == ViewIds.yardMetetMenu) {
			v.setSelected(!v.isSelected());
			setViewVisible(yardMetetGroup, v.isSelected());
			if (v.isSelected()) {
				URL url = CameraHttpClient.buildQueryUrl(BallisticConfig.menuKeys[BallisticConfig.ConfigKey.menuYardMetetConversion.ordinal()]);
				new SettingsLoadTask().execute(url);
				syncYardMetetUi();
			}

		} else if (viewId == ViewIds.loopingVideoMenu) {
			v.setSelected(!v.isSelected());
			setViewVisible(loopingVideoGroup, v.isSelected());
			if (v.isSelected()) {
				URL url = CameraHttpClient.buildQueryUrl(BallisticConfig.menuKeys[BallisticConfig.ConfigKey.menuLoopingVideo.ordinal()]);
				new SettingsLoadTask().execute(url);
				syncLoopingVideoUi();
			}

		} else if (viewId == ViewIds.soundRecordMenu) {
			v.setSelected(!v.isSelected());
			setViewVisible(soundRecordGroup, v.isSelected());
			if (v.isSelected()) {
				URL url = CameraHttpClient.buildQueryUrl(BallisticConfig.menuKeys[BallisticConfig.ConfigKey.menuSoundRecord.ordinal()]);
				new SettingsLoadTask().execute(url);
				syncSoundRecordUi();
			}

		} else if (viewId == ViewIds.hotBrightnessMenu) {
			v.setSelected(!v.isSelected());
			setViewVisible(brightnessLayout, v.isSelected());
			if (v.isSelected()) {
				// Brightness is queried the same way; until the reply arrives, the bar shows the
				// stored int, 0 if none has been fetched yet.
				URL url = CameraHttpClient.buildQueryUrl(BallisticConfig.menuKeys[BallisticConfig.ConfigKey.menuHotBrightness.ordinal()]);
				new SettingsLoadTask().execute(url);
				syncBrightnessUi();
			}

		} else if (viewId == ViewIds.dateLogoStampMenu) {
			v.setSelected(!v.isSelected());
			setViewVisible(dateLogoGroup, v.isSelected());
			if (v.isSelected()) {
				URL url = CameraHttpClient.buildQueryUrl(BallisticConfig.menuKeys[BallisticConfig.ConfigKey.menuDateLogoStamp.ordinal()]);
				new SettingsLoadTask().execute(url);
				syncDateLogoUi();
			}

		} else if (viewId == ViewIds.pipMenu) {
			v.setSelected(!v.isSelected());
			setViewVisible(pipGroup, v.isSelected());
			if (v.isSelected()) {
				URL url = CameraHttpClient.buildQueryUrl(BallisticConfig.menuKeys[BallisticConfig.ConfigKey.menuPip.ordinal()]);
				new SettingsLoadTask().execute(url);
				syncPipUi();
			}

		} else if (viewId == ViewIds.lcdLedMenu) {
			v.setSelected(!v.isSelected());
			// Showing lcdLedLayout reveals whichever lcdLed control the constructor left visible
			// inside it.
			setViewVisible(lcdLedLayout, v.isSelected());
			if (v.isSelected()) {
				URL url = CameraHttpClient.buildQueryUrl(BallisticConfig.menuKeys[BallisticConfig.ConfigKey.menuLcdLed.ordinal()]);
				new SettingsLoadTask().execute(url);
				syncLcdLedUi();
			}

		} else if (viewId == ViewIds.languageMenu) {
			v.setSelected(!v.isSelected());
			setViewVisible(languageGroup, v.isSelected());
			if (v.isSelected()) {
				// The language query follows the same toggle, query and immediate-sync steps as
				// the other entries.
				URL url = CameraHttpClient.buildQueryUrl(BallisticConfig.menuKeys[BallisticConfig.ConfigKey.menuLanguage.ordinal()]);
				new SettingsLoadTask().execute(url);
				syncLanguageUi();
			}
		}

	}


}
