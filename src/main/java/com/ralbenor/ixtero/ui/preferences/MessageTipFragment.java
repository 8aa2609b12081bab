/*
 * A settings screen for message alerts. It reads and writes three values in the private
 * "SMS_Notifier" SharedPreferences: "VIBRATION" and "AUDIO" as the strings "true"/"false", and
 * "PROMPT" as "1", "2" or "3". onCreate must run first, because it stores the activity context
 * that onCreateView and onClick both use. onCreateView inflates the layout, binds the views
 * through instantiate, attaches listeners through setOnClilck, and then copies the stored values
 * into the check boxes. onClick writes each change straight back with commit() and keeps the three
 * tone boxes mutually exclusive. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.ralbenor.ixtero.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.BaseFragment;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;
import com.ralbenor.ixtero.utils.IxteRoUtil;
import com.ralbenor.ixtero.utils.UcStringUtil;

/**
 * 信息提示界面
 */
public class MessageTipFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private CheckBox oscillate;
    private CheckBox voice;
    private TextView textView;
    private Button back;
    private LinearLayout mLayout;
    private TableLayout tablot;
    private CheckBox warning_tone_1;
    private CheckBox warning_tone_2;
    private CheckBox warning_tone_3;
    private TableRow choose_a;
    private TableRow choose_b;
    private TableRow choose_c;

    /**
     * In-memory copy of the selected tone, "1" to "3". It is loaded from "PROMPT" in onCreateView
     * and is the value onClick writes back.
     */
    String prompt = "1";
    private HomeKeyEventBroadCastReceiver receiver;
    /**
     * The hosting activity, set in onCreate. It is used for preferences, the receiver and
     * notifyUser, so it is null until onCreate has run.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("MessageTipFragment---onCreateView");
        rootView = inflater.inflate(R.layout.message_tipi_fragment_layout,
                container, false);
        View headView = rootView.findViewById(R.id.chat_header);
        instantiate(rootView, headView);
        setOnClilck();
        // Both keys default to "true", so vibration and sound start enabled before anything is
        // saved. Any stored string other than "true" counts as off.
        SharedPreferences sms_notifier = context.getSharedPreferences("SMS_Notifier", Context.MODE_PRIVATE);
        String vibration = sms_notifier.getString("VIBRATION", "true");
        String audio = sms_notifier.getString("AUDIO", "true");
        prompt = sms_notifier.getString("PROMPT", "1");
        if (vibration.equals("true")) {
            oscillate.setChecked(true);
        } else {
            oscillate.setChecked(false);
        }
        if (audio.equals("true")) {
            voice.setChecked(true);
            tablot.setVisibility(View.VISIBLE);
            // A "PROMPT" value outside "1" to "3" matches no branch, which leaves all three tone
            // boxes in their layout default state.
            if (prompt.equals("1")) {
                warning_tone_1.setChecked(true);
                warning_tone_2.setChecked(false);
                warning_tone_3.setChecked(false);
            } else if (prompt.equals("2")) {
                warning_tone_1.setChecked(false);
                warning_tone_2.setChecked(true);
                warning_tone_3.setChecked(false);
            } else if (prompt.equals("3")) {
                warning_tone_1.setChecked(false);
                warning_tone_2.setChecked(false);
                warning_tone_3.setChecked(true);
            }
        } else {
            voice.setChecked(false);
            // When sound is off, the tone table is hidden, but the tone boxes are not touched
            // here.
            tablot.setVisibility(View.GONE);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        // The context passed in is the activity, so this registration lasts until onDestroy, not
        // just while the view exists.
        receiver = new HomeKeyEventBroadCastReceiver();
        context.registerReceiver(receiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        super.onCreate(savedInstanceState);
    }

    /**
     * Both views must contain every id looked up here, or the casts or later calls fail with a
     * NullPointerException.
     */
    public void instantiate(View viewroot, View headview) {

        oscillate = (CheckBox) viewroot.findViewById(R.id.vibrator);
        voice = (CheckBox) viewroot.findViewById(R.id.sound);

        back = (Button) headview.findViewById(R.id.top_header_back);
        // The header's back button is hidden, and the surrounding layout is shown instead; onClick
        // handles that layout's id as the back action.
        back.setVisibility(View.GONE);

        mLayout = (LinearLayout) headview.findViewById(R.id.top_head_back_layout);
        mLayout.setVisibility(View.VISIBLE);

        TextView top_head_chat_back = (TextView) headview
                .findViewById(R.id.top_head_chat_back);
        top_head_chat_back.setText(R.string.setting);

        textView = (TextView) headview.findViewById(R.id.top_header_title);
        textView.setText(R.string.info_clew);

        // 特定音频设置
        tablot = (TableLayout) viewroot
                .findViewById(R.id.specific_audio_settings);
        warning_tone_1 = (CheckBox) viewroot.findViewById(R.id.prompt_tone_1);
        warning_tone_2 = (CheckBox) viewroot.findViewById(R.id.prompt_tone_2);
        warning_tone_3 = (CheckBox) viewroot.findViewById(R.id.prompt_tone_3);
        // 选择a、b、c
        choose_a = (TableRow) viewroot.findViewById(R.id.choose_1);
        choose_b = (TableRow) viewroot.findViewById(R.id.choose_2);
        choose_c = (TableRow) viewroot.findViewById(R.id.choose_3);

    }

    /**
     * It must run after instantiate, since it dereferences every field that instantiate assigns.
     */
    public void setOnClilck() {
        oscillate.setOnClickListener(this);
        voice.setOnClickListener(this);

        mLayout.setOnClickListener(this);
        choose_a.setOnClickListener(this);
        choose_b.setOnClickListener(this);
        choose_c.setOnClickListener(this);
        warning_tone_1.setOnClickListener(this);
        warning_tone_2.setOnClickListener(this);
        warning_tone_3.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {

        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each branch opens its own editor and uses commit(), so the write is synchronous and done
        // by the time the click returns.
        SharedPreferences sms_notifier = context.getSharedPreferences("SMS_Notifier", Context.MODE_PRIVATE);
        switch (v.getId()) {
            // A click on the row always selects its tone outright, while a click on the box
            // itself, as in the next case, arrives after the box has already toggled.
            case R.id.choose_1:
                IxteRoUtil.notifyUser(context, 1, "false");
                prompt = "1";
                warning_tone_1.setChecked(true);
                warning_tone_2.setChecked(false);
                warning_tone_3.setChecked(false);
                sms_notifier.edit().putString("PROMPT", prompt).commit();
                break;
            case R.id.prompt_tone_1:

                // isChecked() already reflects the tap. For example, with prompt "1", tapping box
                // 1 unchecks it, so the else branch re-checks it and commits "1" again. A selected
                // tone therefore can't be cleared.
                if (warning_tone_1.isChecked()) {
                    IxteRoUtil.notifyUser(context, 1, "false");
                    prompt = "1";
                    warning_tone_2.setChecked(false);
                    warning_tone_3.setChecked(false);
                } else {
                    IxteRoUtil.notifyUser(context, 1, "false");
                    warning_tone_1.setChecked(true);
                }
                // In the else branch prompt is unchanged, so this re-saves the current tone.
                sms_notifier.edit().putString("PROMPT", prompt).commit();
                break;
            case R.id.choose_2:
                IxteRoUtil.notifyUser(context, 2, "false");
                prompt = "2";
                warning_tone_1.setChecked(false);
                warning_tone_2.setChecked(true);
                warning_tone_3.setChecked(false);
                sms_notifier.edit().putString("PROMPT", prompt).commit();
                break;
            case R.id.prompt_tone_2:

                if (warning_tone_2.isChecked()) {
                    IxteRoUtil.notifyUser(context, 2, "false");
                    prompt = "2";
                    warning_tone_1.setChecked(false);
                    warning_tone_3.setChecked(false);
                } else {
                    IxteRoUtil.notifyUser(context, 2, "false");
                    warning_tone_2.setChecked(true);
                }
                sms_notifier.edit().putString("PROMPT", prompt).commit();
                break;
            case R.id.choose_3:
                IxteRoUtil.notifyUser(context, 3, "false");
                prompt = "3";
                warning_tone_1.setChecked(false);
                warning_tone_2.setChecked(false);
                warning_tone_3.setChecked(true);
                sms_notifier.edit().putString("PROMPT", prompt).commit();
                break;

            case R.id.prompt_tone_3:

                if (warning_tone_3.isChecked()) {
                    IxteRoUtil.notifyUser(context, 3, "false");
                    prompt = "3";
                    warning_tone_1.setChecked(false);
                    warning_tone_2.setChecked(false);
                } else {
                    IxteRoUtil.notifyUser(context, 3, "false");
                    warning_tone_3.setChecked(true);
                }
                sms_notifier.edit().putString("PROMPT", prompt).commit();
                break;
            // The box has already toggled, so its new state is what gets stored.
            case R.id.vibrator:// 震动
                if (oscillate.isChecked()) {
                    sms_notifier.edit().putString("VIBRATION", "true").commit();
                } else {
                    sms_notifier.edit().putString("VIBRATION", "false").commit();
                }
                break;
            case R.id.sound:// 声音
                if (voice.isChecked()) {
                    tablot.setVisibility(View.VISIBLE);
                    sms_notifier.edit().putString("AUDIO", "true").commit();
                    // Turning sound back on restores the boxes from prompt, which still holds the
                    // last choice.
                    warning_tone_1.setChecked(prompt.equals("1"));
                    warning_tone_2.setChecked(prompt.equals("2"));
                    warning_tone_3.setChecked(prompt.equals("3"));
                } else {
                    tablot.setVisibility(View.GONE);
                    sms_notifier.edit().putString("AUDIO", "false").commit();
                    // This resets only the visible boxes. Neither prompt nor the stored "PROMPT"
                    // changes, so re-enabling sound later shows the earlier tone again.
                    warning_tone_1.setChecked(true);
                    warning_tone_2.setChecked(false);
                    warning_tone_3.setChecked(false);
                }
                break;
            case R.id.top_head_back_layout:
                UcStringUtil.keybackDown();
                break;
            default:
                break;
        }
    }

}
