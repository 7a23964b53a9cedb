/*
 * List panel of the acceleration screen: a summary card, an app list with a footer, a
 * package-choosing row and a balance line. The owning activity must call setHost before
 * refreshList. The first refreshList call creates the app list adapter; later calls just reload
 * it, and every call updates the summary and the balance. Scroll events from the list hide or show
 * the summary card and the footer. Gesture and click listeners built with this component handle
 * touches, purchases and package choice. As a help build listener it adds steps that point at the
 * choose row and at the first list row.
 */
package cc.calmenix.ui.accelerator;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.ui.help.HelpBuildListener;
import cc.calmenix.ui.help.HelpFrameBuilder;
import cc.calmenix.ui.help.HelpStep;
import cc.calmenix.ui.state.FirewallStateViews;
import cc.calmenix.util.AppUtils;

public class AccelerationListComponent extends RelativeLayout
        implements OnScrollEventListener, ListScrollCallback, HelpBuildListener {
    Activity activity;
    private RelativeLayout bottomLayer;
    private ChoosePackageView choosePackageView;
    AccAppListAdapter listAdapter = null;
    private ListFooterView headerView;
    private HelpFrameBuilder helpBuilder;
    private ScrollListView listView;
    GestureDetector gestureDetector;
    private AccSummaryView summaryView;
    private LinearLayout subContainer;
    private TextView subText;

    public AccelerationListComponent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.acc_list_component, this, true);
        findViewById(R.id.top_layer);
        this.bottomLayer = (RelativeLayout) findViewById(R.id.bottom_layer);
        this.summaryView = (AccSummaryView) findViewById(R.id.acc_summary_view);
        this.listView = (ScrollListView) findViewById(R.id.acc_list);
        this.subContainer = (LinearLayout) findViewById(R.id.flow_sub_container);
        this.subText = (TextView) findViewById(R.id.flow_sub);
        this.choosePackageView = (ChoosePackageView) findViewById(R.id.choose_package_view);
        // Added with isSelectable false, so the footer is not selectable as a list item.
        this.headerView = new ListFooterView(this, context, attributeSet);
        this.headerView.setPadding(-4, 4, -4, 4);
        this.listView.addFooterView(this.headerView, null, false);
        this.gestureDetector = new GestureDetector(context, new ComponentGestureListener(this));
        this.bottomLayer.setOnTouchListener(new ComponentTouchListener(this));
        this.summaryView.setOnTouchListener(new ComponentRawTouchListener(this));
        this.summaryView.setPlusFlow(new ComponentPurchaseListener(this));
        this.choosePackageView.setOnClickListener(new ComponentChoosePackageListener(this));
        this.listView.setMinDistance(80.0f, 20.0f);
        this.listView.setOnScrollEventListener(this);
    }

    @Override
    public final void onScrollTop() {
        // Reaching the top hides the footer; onScrollBottom shows it again.
        this.headerView.hide();
    }

    @Override
    public final void onBuild(HelpFrameBuilder helpFrameBuilder) {
        // Step 3 appears only while help for the acceleration screen has not been marked shown,
        // which AccelerationActivity.onDismiss records.
        if (DaoManager.getInstance(this.activity).getHelpDao().shouldShowHelp(AccelerationActivity.class.getSimpleName())) {
            HelpStep helpStep = new HelpStep();
            helpStep.id = 3;
            // Bounds are taken in window coordinates, so they are only meaningful once the view is
            // laid out.
            helpStep.bounds = FirewallStateViews.getViewRectInWindow(this.choosePackageView);
            helpStep.arrowGravity = 18;
            helpStep.arrowOffsetX = -0.8f;
            helpStep.arrowResId = R.drawable.help_arrow_left;
            helpStep.tipGravity = 10;
            helpStep.tipOffsetX = -0.1f;
            helpStep.textResId = R.string.help_acc_choose;
            helpFrameBuilder.addStep(helpStep);
        }
        // Steps 4 and 5 need more than one child in the list view, and both point into child 0,
        // the first visible row.
        int childCount = this.listView.getChildCount();
        if (childCount > 1 && DaoManager.getInstance(this.activity).getHelpDao().shouldShowHelp(AccAppListAdapter.class.getSimpleName())) {
            HelpStep helpStep2 = new HelpStep();
            helpStep2.id = 4;
            helpStep2.bounds = FirewallStateViews.getViewRectInWindow(this.listView.getChildAt(0).findViewById(R.id.app_img_front));
            helpStep2.arrowGravity = 18;
            helpStep2.arrowOffsetX = 1.5f;
            helpStep2.arrowResId = R.drawable.help_arrow_left;
            helpStep2.tipGravity = 10;
            helpStep2.tipOffsetX = -0.1f;
            helpStep2.textResId = R.string.help_acc_stop;
            HelpStep helpStep3 = new HelpStep();
            helpStep3.id = 5;
            helpStep3.bounds = FirewallStateViews.getViewRectInWindow(this.listView.getChildAt(0).findViewById(R.id.open_package));
            helpStep3.arrowGravity = 17;
            helpStep3.arrowOffsetX = 0.2f;
            helpStep3.arrowResId = R.drawable.help_arrow_right;
            helpStep3.tipGravity = 9;
            helpStep3.tipOffsetX = 1.0f;
            helpStep3.textResId = R.string.help_package_open;
            helpStep3.callback = new HelpPageCallback(this);
            // Added to the builder stored by setHelpBuilder; AccelerationActivity passes that same
            // builder to onBuild, so all three steps land in one overlay.
            this.helpBuilder.addStep(helpStep2).addStep(helpStep3);
        }
    }

    @Override
    public final void onScrollBottom() {
        this.headerView.show();
    }

    public final void refreshList() {
        // The first call builds the adapter from the host activity, so setHost must already have
        // run; the adapter also becomes the list's scroll listener, and the sub container's
        // purchase listener is attached only here.
        if (this.listAdapter == null) {
            this.listAdapter = new AccAppListAdapter(this.activity);
            this.listAdapter.setScrollCallback(this);
            this.listAdapter.refresh();
            this.listView.setOnScrollListener(this.listAdapter);
            this.listView.setAdapter(this.listAdapter);
            this.subContainer.setOnClickListener(new ComponentPurchaseFlowListener(this));
        } else {
            // Later calls reload the data and tell the list to redraw.
            this.listAdapter.refresh();
            this.listAdapter.notifyDataSetChanged();
        }
        this.summaryView.updateSummary();
        this.subText.setText(AppUtils.formatFileSize(DaoManager.getInstance(this.activity).getFlowDao().getBalance()));
        // -1 means no pending row; otherwise the list jumps so that row sits flush at the top,
        // e.g. 7 puts the eighth item at the top edge.
        int pendingPosition = this.listAdapter.getPendingPosition();
        if (pendingPosition != -1) {
            this.listView.setSelectionFromTop(pendingPosition, 0);
        }
    }

    public final void onScreenReset() {
        // Before the first refreshList there is no adapter and nothing to reset.
        if (this.listAdapter != null) {
            this.listAdapter.resetFlip();
        }
    }

    @Override
    public final void onScrollDown() {
        // The checks avoid repeating a visibility change that is already in effect.
        if (this.summaryView.getVisibility() == View.GONE) {
            this.summaryView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onScrollUp() {
        // Scrolling up hides the summary card; onScrollDown brings it back.
        if (this.summaryView.getVisibility() == View.VISIBLE) {
            this.summaryView.setVisibility(View.GONE);
        }
    }

    public void setHelpBuilder(HelpFrameBuilder helpFrameBuilder) {
        // Must be set before onBuild runs, because steps 4 and 5 are added to this builder.
        this.helpBuilder = helpFrameBuilder;
    }

    public void setHost(Activity activity2) {
        this.activity = activity2;
    }
}
