/*
 * A bottom sheet for rating a person as liked or disliked and picking up to three labels that
 * explain the rating. bind fills the like and dislike pools from a WyLabelsResult and shows the
 * first eight like labels. The radio group switches pools, the replace button swaps in a random
 * set, and grid taps add or remove selected labels. selectedLabels, stateItems, liked and the two
 * pools are shared by these handlers, and each change to the visible items ends with
 * adapter.setAllMultiple(true) once the adapter exists. Submit passes liked and a copy of the
 * selection to the EvaluateListener.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.WyLabelsResult;
import com.selreno.hyt.wedate.bean.WyStateData;
import com.selreno.hyt.wedate.view.adapter.recycler.StateSquareListAdpater;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * 这是评交友判断的dialog
 */
public final class EvaluateDialog extends Dialog {

    /**
     * Receives the final choice: isLike is true for the like side, and selectedLabels holds at
     * most three labels taken from the visible items.
     */
    public interface EvaluateListener {

        void onSubmit(boolean isLike, ArrayList<String> selectedLabels);

    }

    /**
     * Must be set before submit is tapped; submitting with no listener ends in a
     * NullPointerException from throwNpe.
     */
    private EvaluateListener listener;

    //选择释义的标签列表
    private ArrayList<String> selectedLabels = new ArrayList<>();
    //状态的数据列表
    private ArrayList<WyStateData> stateItems = new ArrayList<>();
    /**
     * Null until setupRecycler runs one second after onCreate, so every use is guarded by a null
     * check and earlier edits to stateItems get no refresh call.
     */
    private StateSquareListAdpater adapter;
    /**
     * True while the like button is checked; decides which pool the replace button draws from and
     * is passed to onSubmit.
     */
    private boolean liked = true;
    /**
     * Pools filled by bind from the first and second entries of the labels result; switching the
     * radio group reloads the grid from one of them.
     */
    private ArrayList<String> likeLabels = new ArrayList<>();
    private ArrayList<String> dislikeLabels = new ArrayList<>();

    public final EvaluateListener getListener() {
        return this.listener;
    }

    public final void setListener(EvaluateListener evaluateListener) {
        this.listener = evaluateListener;
    }

    public EvaluateDialog(Context context, int i) {
        super(context, i);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_evaluate);
        Window window = getWindow();
        if (window == null) {
            Intrinsics.throwNpe();
        }
        // Gravity 80 is Gravity.BOTTOM; with MATCH_PARENT width (-1) and WRAP_CONTENT height (-2)
        // the dialog sits as a full-width sheet at the bottom of the screen.
        window.setGravity(80);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(BackKeyConsumer.instance);
        // The grid is built one second later on the thread that ran onCreate. Until then adapter
        // stays null and changes to stateItems are not pushed to a view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                EvaluateDialog.this.setupRecycler();
            }
        }, 1000);
        ((Button) findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EvaluateDialog.this.cancel();
            }
        });
        RadioButton radioButton = (RadioButton) findViewById(R.id.btn_like);
        Intrinsics.checkExpressionValueIsNotNull((Object) radioButton, "btn_like");
        // Checked before the group listener is attached, so this initial check does not clear the
        // selection or reload the grid; liked already starts as true.
        radioButton.setChecked(true);
        ((RadioGroup) findViewById(R.id.like_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Either side resets the selection before reloading, so labels from the previous
                // pool are not carried into the new side. Ids other than the two buttons are
                // ignored.
                if (i != R.id.btn_like) {
                    if (i == R.id.btn_nolike) {
                        EvaluateDialog.this.liked = false;
                        EvaluateDialog.this.selectedLabels.clear();
                        EvaluateDialog.this.loadStates(EvaluateDialog.this.dislikeLabels);
                        return;
                    }
                    return;
                }
                EvaluateDialog.this.liked = true;
                EvaluateDialog.this.selectedLabels.clear();
                EvaluateDialog.this.loadStates(EvaluateDialog.this.likeLabels);
            }
        });
        ((Button) findViewById(R.id.btn_replace)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (EvaluateDialog.this.likeLabels.size() < 0) {
                    return;
                }
                if (EvaluateDialog.this.dislikeLabels.size() < 0) {
                    return;
                }
                // The HashSet keeps the draw free of duplicates. As many random indices are drawn
                // as the pool has labels, and the set stops growing at eight. With 20 labels, 20
                // draws yield at most 8 distinct labels; with 5 labels the result can be fewer
                // than 5 when draws repeat. An empty pool runs no draws, so nextInt is never
                // called with 0.
                HashSet<String> hashSet = new HashSet<>();
                if (EvaluateDialog.this.liked) {
                    int size = EvaluateDialog.this.likeLabels.size();
                    int size2 = EvaluateDialog.this.likeLabels.size();
                    for (int i = 0; i < size2; i++) {
                        int nextInt = new Random().nextInt(size);
                        if (hashSet.size() < 8) {
                            hashSet.add(EvaluateDialog.this.likeLabels.get(nextInt));
                        }
                    }
                } else {
                    int size3 = EvaluateDialog.this.dislikeLabels.size();
                    int size4 = EvaluateDialog.this.dislikeLabels.size();
                    for (int i = 0; i < size4; i++) {
                        int nextInt2 = new Random().nextInt(size3);
                        if (hashSet.size() < 8) {
                            hashSet.add(EvaluateDialog.this.dislikeLabels.get(nextInt2));
                        }
                    }
                }
                // The old selection is dropped because the items it referred to are replaced; the
                // new items follow the HashSet's iteration order, not the pool's order.
                EvaluateDialog.this.selectedLabels.clear();
                EvaluateDialog.this.stateItems.clear();
                for (String str : hashSet) {
                    EvaluateDialog.this.stateItems.add(new WyStateData(str));
                }
                StateSquareListAdpater adapter = EvaluateDialog.this.adapter;
                if (adapter != null) {
                    adapter.setAllMultiple(true);
                }
            }
        });
        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EvaluateDialog.EvaluateListener listener = EvaluateDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }
                // Passes a copy: switching side or binding later clears the dialog's own list.
                listener.onSubmit(EvaluateDialog.this.liked, new ArrayList<>(EvaluateDialog.this.selectedLabels));
            }
        });
    }

    /**
     * Attaches a three-column grid with spacing from a dimension resource and registers the tap
     * handler that maintains selectedLabels. Each view lookup is null-checked, so a layout without
     * the recycler leaves the grid unset but still creates the adapter.
     */
    private final void setupRecycler() {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
        this.adapter = new StateSquareListAdpater(context, true, this.stateItems);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recy);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }
        RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.recy);
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(this.adapter);
        }
        RecyclerView recyclerView3 = (RecyclerView) findViewById(R.id.recy);
        if (recyclerView3 != null) {
            Context context2 = getContext();
            Intrinsics.checkExpressionValueIsNotNull((Object) context2, "context");
            recyclerView3.addItemDecoration(new GridSpacingItemDecoration(3, context2.getResources().getDimensionPixelSize(R.dimen.chat_item_notice_padding_start), true));
        }
        StateSquareListAdpater stateSquareListAdpater = this.adapter;
        if (stateSquareListAdpater != null) {
            stateSquareListAdpater.setListener(new StateSquareListAdpater.StateClickListener() {
                @Override
                public void onStateClick(int i, WyStateData wyStateData) {
                    Intrinsics.checkParameterIsNotNull(wyStateData, "str");
                    Boolean select = wyStateData.getSelect();
                    Intrinsics.checkExpressionValueIsNotNull((Object) select, "str.select");
                    // A selected item adds its label only while fewer than three are held: with
                    // three already chosen, a fourth is not added and the item is not refreshed. A
                    // deselected item removes its label if the list has it; otherwise nothing
                    // changes.
                    if (select) {
                        // 最多选择3个标签
                        if (EvaluateDialog.this.selectedLabels.size() < 3) {
                            EvaluateDialog.this.selectedLabels.add(wyStateData.getState());
                            StateSquareListAdpater adapter = EvaluateDialog.this.adapter;
                            if (adapter != null) {
                                adapter.refreshItem(wyStateData);
                            }
                        }
                    } else if (EvaluateDialog.this.selectedLabels.size() > 0 && EvaluateDialog.this.selectedLabels.contains(wyStateData.getState())) {
                        EvaluateDialog.this.selectedLabels.remove(wyStateData.getState());
                        StateSquareListAdpater adapter = EvaluateDialog.this.adapter;
                        if (adapter != null) {
                            adapter.refreshItem(wyStateData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the dialog for a new person: clears the selection, checks like, sets the name caption
     * and refills both pools. The result needs at least two entries, the first holding like labels
     * and the second dislike labels, or get(1) throws IndexOutOfBoundsException. Views come from
     * the layout set in onCreate, so this is meant to run after the dialog has been created.
     */
    public final void bind(WyLabelsResult wyLabelsResult, String str) {
        Intrinsics.checkParameterIsNotNull(wyLabelsResult, "labels");
        Intrinsics.checkParameterIsNotNull(str, "name");
        this.selectedLabels.clear();
        StateSquareListAdpater stateSquareListAdpater = this.adapter;
        if (stateSquareListAdpater != null) {
            stateSquareListAdpater.setAllMultiple(true);
        }
        this.liked = true;
        RadioButton radioButton = (RadioButton) findViewById(R.id.btn_like);
        Intrinsics.checkExpressionValueIsNotNull((Object) radioButton, "btn_like");
        // The group listener is already attached here, so if dislike was checked this reloads the
        // grid from the old like pool; the loadStates call at the end replaces that with the new
        // labels.
        radioButton.setChecked(true);
        TextView textView = (TextView) findViewById(R.id.object_name);
        Intrinsics.checkExpressionValueIsNotNull((Object) textView, "object_name");
        textView.setText((CharSequence) ("评价对象:" + str));
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(wyLabelsResult.getV());
        this.likeLabels.clear();
        this.dislikeLabels.clear();
        ArrayList<String> arrayList2 = this.likeLabels;
        Object obj = arrayList.get(0);
        Intrinsics.checkExpressionValueIsNotNull(obj, "vdata[0]");
        arrayList2.addAll(((WyLabelsResult.VBean) obj).getL());
        ArrayList<String> arrayList3 = this.dislikeLabels;
        Object obj2 = arrayList.get(1);
        Intrinsics.checkExpressionValueIsNotNull(obj2, "vdata[1]");
        arrayList3.addAll(((WyLabelsResult.VBean) obj2).getL());
        loadStates(this.likeLabels);
    }

    /**
     * Shows at most the first eight labels of the given pool: a pool of 12 yields items for
     * indices 0 to 7, and an empty pool clears the grid. Each item is marked multiple-choice
     * before it is added.
     */
    private final void loadStates(ArrayList<String> arrayList) {
        this.stateItems.clear();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            if (i < 8) {
                WyStateData wyStateData = new WyStateData(arrayList.get(i));
                wyStateData.setMultiple(true);
                this.stateItems.add(wyStateData);
            }
        }
        StateSquareListAdpater stateSquareListAdpater = this.adapter;
        if (stateSquareListAdpater != null) {
            stateSquareListAdpater.setAllMultiple(true);
        }
    }

    static final class BackKeyConsumer implements DialogInterface.OnKeyListener {
        public static final BackKeyConsumer instance = new BackKeyConsumer();

        BackKeyConsumer() {
        }

        @Override
        public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            // Key code 4 is KEYCODE_BACK: back events with repeat count 0 are consumed so back
            // cannot cancel the sheet, while other keys and held-key repeats pass on unhandled.
            if (i != 4) {
                return false;
            }
            if (keyEvent == null) {
                Intrinsics.throwNpe();
            }
            if (keyEvent.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    }
}
