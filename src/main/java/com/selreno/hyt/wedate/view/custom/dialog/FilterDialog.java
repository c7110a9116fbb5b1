/*
 * A top-anchored sheet for choosing discover-page filters: a type, a sex, a sort order and an
 * on/off switch. Each control's listener writes one field, starting from defaults set in the
 * constructor. The define button packs the four current fields into a WyFilterType, passes it to
 * the FilterListener and closes the sheet, while the close button cancels without reporting
 * anything.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.WyFilterType;
import com.selreno.hyt.wedate.view.custom.SwitchButton;

import www.dittor.chat.Pbwy;

/**
 * 这是发现页筛选显示的dialog
 */
public final class FilterDialog extends Dialog {

    public interface FilterListener {

        void onFilter(WyFilterType filter);

    }
    
    /**
     * Must be set before define is tapped; with none, throwNpe raises a NullPointerException
     * before the sheet closes.
     */
    private FilterListener listener;
    /**
     * Values restored when "all" is chosen in the type and sex groups; type and sex also start
     * from them.
     */
    private final int defaultType;
    private final int defaultSex;
    /**
     * The switch maps on to 8 and off to 15; switchValue starts at the off value.
     */
    private final int switchOnValue;
    private final int switchOffValue;
    /**
     * Current choices, read only when define is tapped; neither define nor close resets them.
     */
    private int type;
    private int sex;
    private Pbwy.SortTypes sortType;
    private int switchValue;

    public final FilterListener getListener() {
        return this.listener;
    }

    public final void setListener(FilterListener filterListener) {
        this.listener = filterListener;
    }

    public FilterDialog(Context context, int i) {
        super(context, i);
        this.defaultType = 15;
        this.defaultSex = 7;
        this.switchOnValue = 8;
        this.switchOffValue = 15;
        this.type = this.defaultType;
        this.sex = this.defaultSex;
        this.sortType = Pbwy.SortTypes.ST_PostTime;
        this.switchValue = this.switchOffValue;
    }

    public final int getDefaultType() {
        return this.defaultType;
    }

    public final int getDefaultSex() {
        return this.defaultSex;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_discover_filter);
        Window window = getWindow();
        if (window == null) {
            Intrinsics.throwNpe();
        }
        // Gravity 48 is Gravity.TOP; the sheet spans the width (-1) and wraps its content height
        // (-2).
        window.setGravity(48);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        window.setAttributes(attributes);
        ((Button) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FilterDialog.this.cancel();
            }
        });
        ((TextView) findViewById(R.id.define)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The four values are read at tap time, so moving the controls afterwards does not
                // change a filter already delivered.
                WyFilterType wyFilterType = new WyFilterType(FilterDialog.this.type, FilterDialog.this.sex, FilterDialog.this.sortType, FilterDialog.this.switchValue);
                FilterDialog.FilterListener listener = FilterDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }
                listener.onFilter(wyFilterType);
                FilterDialog.this.cancel();
            }
        });
        RadioButton radioButton = (RadioButton) findViewById(R.id.all_type);
        Intrinsics.checkExpressionValueIsNotNull((Object) radioButton, "all_type");
        // These defaults are checked before the group listeners are attached, so they fire no
        // callbacks; the fields already hold the matching values from the constructor.
        radioButton.setChecked(true);
        RadioButton radioButton2 = (RadioButton) findViewById(R.id.all_sex);
        Intrinsics.checkExpressionValueIsNotNull((Object) radioButton2, "all_sex");
        radioButton2.setChecked(true);
        RadioButton radioButton3 = (RadioButton) findViewById(R.id.new_post);
        Intrinsics.checkExpressionValueIsNotNull((Object) radioButton3, "new_post");
        radioButton3.setChecked(true);
        ((RadioGroup) findViewById(R.id.group_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                // all_type restores 15, friend_type gives 2, strange_type gives 4 and
                // open_all_type gives 8. Any other id leaves type unchanged.
                if (i != R.id.all_type) {
                    if (i != R.id.friend_type) {
                        if (i != R.id.open_all_type) {
                            if (i == R.id.strange_type) {
                                FilterDialog.this.type = 4;
                                return;
                            }
                            return;
                        }
                        FilterDialog.this.type = 8;
                        return;
                    }
                    FilterDialog.this.type = 2;
                    return;
                }
                FilterDialog.this.type = FilterDialog.this.getDefaultType();
            }
        });
        ((RadioGroup) findViewById(R.id.group_sex)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                // all_sex restores 7, man_type gives 1 and woman_type gives 2; other ids leave sex
                // unchanged.
                if (i != R.id.all_sex) {
                    if (i != R.id.man_type) {
                        if (i == R.id.woman_type) {
                            FilterDialog.this.sex = 2;
                            return;
                        }
                        return;
                    }
                    FilterDialog.this.sex = 1;
                    return;
                }
                FilterDialog.this.sex = FilterDialog.this.getDefaultSex();
            }
        });
        ((RadioGroup) findViewById(R.id.group_sort)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                // cert sorts by trust score, new_post by post time, recent by distance and time by
                // activity time; new_post matches the constructor's default.
                if (i != R.id.cert) {
                    if (i != R.id.new_post) {
                        if (i != R.id.recent) {
                            if (i == R.id.time) {
                                FilterDialog.this.sortType = Pbwy.SortTypes.ST_ActivityTime;
                                return;
                            }
                            return;
                        }
                        FilterDialog.this.sortType = Pbwy.SortTypes.ST_Distance;
                        return;
                    }
                    FilterDialog.this.sortType = Pbwy.SortTypes.ST_PostTime;
                    return;
                }
                FilterDialog.this.sortType = Pbwy.SortTypes.ST_TrustScore;
            }
        });
        ((SwitchButton) findViewById(R.id.switch_button)).setShadowEffect(true);
        ((SwitchButton) findViewById(R.id.switch_button)).setOnCheckedChangeListener(new SwitchButton.SwitchCheckedListener() {
            @Override
            public final void onCheckedChanged(SwitchButton switchButton, boolean z) {
                // Only switchValue changes here; the new value reaches the listener when define is
                // tapped.
                if (z) {
                    FilterDialog.this.switchValue = FilterDialog.this.switchOnValue;
                } else {
                    FilterDialog.this.switchValue = FilterDialog.this.switchOffValue;
                }
            }
        });
    }
}
