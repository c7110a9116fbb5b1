/*
 * Bottom sheet for picking a theme, with seven tiles that each pass one fixed string to
 * ThemeListener.onThemeSelected and a close button that dismisses. The dialog is the click
 * listener for all eight views and resolves them by id in onClick.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.dialog.BaseBottomDialog;


public final class WyThemeDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * Optional. When it is null, tile taps are ignored rather than throwing.
     */
    private ThemeListener listener;

    public interface ThemeListener{
        void onThemeSelected(String theme);
    }


    public final void setListener(ThemeListener listener) {
        this.listener = listener;
    }

    public WyThemeDialog(Context context) {
        super(context);
    }

    /**
     * Ignores the view argument and looks each control up through the dialog's own findViewById.
     */
    @Override
    public void initViews(View view) {
        ((ImageView)findViewById(R.id.btn_close)).setOnClickListener(this);
        ((ConstraintLayout)findViewById(R.id.cl_eat)).setOnClickListener(this);
        ((ConstraintLayout)findViewById(R.id.cl_play)).setOnClickListener(this);
        ((ConstraintLayout)findViewById(R.id.cl_chess)).setOnClickListener(this);
        ((ConstraintLayout)findViewById(R.id.cl_motion)).setOnClickListener(this);
        ((ConstraintLayout)findViewById(R.id.cl_travel)).setOnClickListener(this);
        ((ConstraintLayout)findViewById(R.id.cl_game)).setOnClickListener(this);
        ((ConstraintLayout)findViewById(R.id.cl_other)).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_wy_theme_view;
    }

    @Override
    public void onClick(View view) {
        // A tile tap reports its theme string but does not dismiss, so the listener must close the
        // dialog if it should go away.
        Integer id = view != null ? view.getId() :null;
        if(id != null && id == R.id.btn_close){
            dismiss();
        }
        else if(id != null && id == R.id.cl_eat){
            ThemeListener listener = this.listener;
            if(listener!=null)listener.onThemeSelected("\u5403\u559d");
        }
        else if(id != null && id == R.id.cl_play){
            ThemeListener listener = this.listener;
            if(listener!=null)listener.onThemeSelected("\u73a9\u4e50");
        }
        else if(id != null && id == R.id.cl_chess){
            ThemeListener listener = this.listener;
            if(listener!=null)listener.onThemeSelected("\u68cb\u724c");
        }
        else if(id != null && id == R.id.cl_motion){
            ThemeListener listener = this.listener;
            if(listener!=null)listener.onThemeSelected("\u8fd0\u52a8");
        }
        else if(id != null && id == R.id.cl_travel){
            ThemeListener listener = this.listener;
            if(listener!=null)listener.onThemeSelected("\u51fa\u6e38");
        }
        else if(id != null && id == R.id.cl_game){
            ThemeListener listener = this.listener;
            if(listener!=null)listener.onThemeSelected("\u6e38\u620f");
        }
        else if(id != null && id == R.id.cl_other){
            ThemeListener listener = this.listener;
            if(listener!=null)listener.onThemeSelected("\u5176\u4ed6");
        }
    }
}
