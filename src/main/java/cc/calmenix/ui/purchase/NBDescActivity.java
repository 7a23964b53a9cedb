/*
 * Shows the screen for earning NB: two fixed expandable items (descView and shareView), one item
 * per promotion, and a purchase summary read from the account DAO. onCreate registers the activity
 * as listener on the PromotionManager and ImageDownloadManager singletons, and onDestroy passes
 * null to the same setters. The first window focus launches StartupTask on its own thread, and
 * onDelayElapsed builds the promotion items and calls showPromotions. showPromotions styles each
 * promotion item by rank and shows at most one required promotion through bonusNotify; its
 * dismissal comes back through onIndexChanged and runs the check again.
 */
package cc.calmenix.ui.purchase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.BonusNotify;
import cc.calmenix.custom_control.NbDescView;
import cc.calmenix.custom_control.OnIndexChangedListener;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.database.DaoManager;
import cc.calmenix.pay.AccountRefreshListener;
import cc.calmenix.pay.AccountRefreshTask;
import cc.calmenix.pay.PaymentStatusListener;
import cc.calmenix.pay.PaymentStatusTask;
import cc.calmenix.promotion.ImageDownloadManager;
import cc.calmenix.promotion.Promotion;
import cc.calmenix.promotion.PromotionCodeListener;
import cc.calmenix.promotion.PromotionManager;
import cc.calmenix.promotion.PromotionResultListener;
import cc.calmenix.promotion.ReadyListener;
import cc.calmenix.promotion.StartupTask;
import cc.calmenix.promotion.StatusFetchTask;
import cc.calmenix.promotion.StatusListener;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.ui.CalmenixBanner;
import cc.calmenix.ui.accelerator.AccFooterView;
import cc.calmenix.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

	public class NBDescActivity extends Activity
            implements OnIndexChangedListener, ReadyListener, StatusListener, PromotionCodeListener,
            PromotionResultListener, PaymentStatusListener, AccountRefreshListener {
	    private CalmenixBanner banner;
	    private PurchaseSummary purchaseSummary;
        private AccFooterView accFooterView;
	    NbDescView descView;
        NbDescView shareView;
	    private LinearLayout promotionContainer;
        List<NbDescView> views;
        SparseArray<Promotion> promotions;
        private BonusNotify bonusNotify;
        ScrollView scrollView;
		/**
		 * The two fixed items fill views after onCreate, so promotion items are built only while
		 * views holds fewer than 3 entries. showPromotions starts at index visibleCount - 1 = 2,
		 * the first slot after the fixed items.
		 */
		int visibleCount = 3;
        /**
         * Counts entries added through addItem. The loops in toggleItem and showPromotions run up
         * to it rather than to views.size(), and onStatusReceived decrements it when it removes a
         * view.
         */
        int itemCount = 0;
        /**
         * Position of the expanded item; 0 means no item is expanded.
         */
        int selectedId = 0;
        private TimerTask pollTask = null;
		private PaymentStatusTask pendingOrder = null;
	    private Timer timer = null;
        private boolean firstFocus = true;

        /**
         * Non-null while an AccountRefreshTask is running. onResume starts a task only when this
         * is null, and onSuccess and onFailure clear it.
         */
        private AccountRefreshTask queryTask = null;
        StatusFetchTask pendingDialog = null;
        /**
         * Dereferenced by onStatusReceived for statuses 0, 1 and 100, so it must be set before
         * such a status arrives.
         */
        Promotion selectedPromotion = null;

        /**
         * Opens the screen only when the PromotionManager reports an active promotion; start opens
         * it unconditionally.
         */
        public static void startIfEligible(Activity context) {
            final PromotionManager promtionManager = PromotionManager.getInstance(context);
            if (promtionManager.hasActivePromotion()) {
                Intent loadingIntent = new Intent(context, NBDescActivity.class);
                loadingIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(loadingIntent);
            }
        }

        /**
         * Inserts at index itemCount and then bumps the count, so itemCount tracks how many
         * entries went in through this method.
         */
        private void addItem(NbDescView item) {
            views.add(itemCount, item);
            ++itemCount;
        }

        // Expands the given item and collapses the previously expanded one, or collapses the item if already expanded.
        static void toggleItem(NBDescActivity activity, NbDescView item) {
            int scrollTop = 0;
            if (!item.isExpanded()) {
                // A selectedId of 0 means nothing is expanded, so the search for the previously
                // expanded item is skipped.
                if (activity.selectedId != 0) {
                    for (int i = 0; i < activity.itemCount; i++) {
                        NbDescView other = activity.views.get(i);
                        if (other.getPosition() == activity.selectedId) {
                            other.setExpanded(false);
                            break;
                        }
                    }
                }
                // scroll target: top of the item placed before the selected one
                for (int i = 0; i < activity.itemCount; i++) {
                    if (activity.views.get(i).getPosition() == item.getPosition()) {
                        // If the tapped item is at index 2, scrollTop becomes the top of the item
                        // at index 1; the item at index 0 leaves scrollTop at 0, which scrolls to
                        // the very top.
                        if (i > 0) {
                            scrollTop = activity.views.get(i - 1).getTop();
                        }
                        break;
                    }
                }
                item.setExpanded(true);
                activity.selectedId = item.getPosition();
                // The scroll is posted to the ScrollView's queue instead of run here, so it
                // happens after this call returns.
                activity.scrollView.post(new ScrollRunnable(activity, scrollTop));
                return;
            }
            // Tapping the expanded item collapses it and resets selectedId to 0.
            item.setExpanded(false);
            activity.selectedId = 0;
        }

		public static void start(Activity context) {
			Intent loadingIntent = new Intent(context, NBDescActivity.class);
			loadingIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(loadingIntent);
		}
		
		/**
		 * Copies the NB count and flow from the account DAO into the summary view. It is called
		 * from onResume, after an account refresh succeeds and after a type 16 payment succeeds.
		 */
		private void refreshSummary() {
			purchaseSummary.setNbCount(DaoManager.getInstance(this).getAccountDao().getNbCount());
			purchaseSummary.setFlow(DaoManager.getInstance(this).getAccountDao().getFlow());
		}

        private void showPromotions() {
            DebugLog.trace();
            // Returns early while the activity is finishing or while the manager's UI flag is off;
            // onPause turns that flag off and onResume turns it on.
            if (isFinishing()) {
                return;
            }
            final boolean uiEnabled = PromotionManager.getInstance(this).isUiEnabled();
            if (!uiEnabled) {
                DebugLog.trace();
                return;
            }

            boolean dismissingDialog = false;
            // Skips the two fixed items. Until onDelayElapsed adds promotion items, itemCount is
            // 2, so the loop body does not run and the still-null promotions array is not read.
            for (int i = visibleCount - 1; i < itemCount; i++) {
                final int position = views.get(i).getPosition();
                final Promotion promotion = promotions.get(position);
                // Rank 1 and rank 2 select different bounds styles; any other rank leaves the item
                // as it is.
                switch (promotion.getRank()) {
                    case 1:
                        views.get(i).showGotBounds();
                        break;
                    case 2:
                        views.get(i).showBounds();
                        break;
                    default:
                        break;
                }

                // Once a required promotion has been shown in this pass, later ones are only
                // styled. The next one is considered when the dismissal triggers onIndexChanged
                // and this method runs again.
                if (dismissingDialog) {
                    continue;
                }

                if (promotion.isRequired()) {
                    dismissingDialog = true;

                    new StringBuilder("#2157 show promotion:").append(promotion.getId());
                    DebugLog.trace();
                    if (!isFinishing()) {
                        // Setting this activity as the dismiss listener routes the dismissal to
                        // onIndexChanged. markCompleted is called only after the notification has
                        // been shown.
                        bonusNotify.setTypeDismissListener(promotion.getId(), this);
                        bonusNotify.show(promotion.getLabel(getString(R.string.language)), promotion.getType());
                        promotion.markCompleted();
                    }
                }
            }
        }

		@Override
		public final void onLoadStarted() {
		}

		/**
		 * Dismissal callback from bonusNotify: forwards the type to the PromotionManager, then
		 * re-evaluates the promotions so that a following required one can be shown.
		 */
		@Override
		public final void onIndexChanged(int type) {
            new StringBuilder("#2157 onBonusDismiss ").append(type);
            DebugLog.trace();
			PromotionManager promotionManager = PromotionManager.getInstance(this);
            promotionManager.onIndexChanged(type);
            if (!isFinishing()) {
                showPromotions();
			}
		}


		@Override
		public void onSucceed(PaymentStatusTask task) {
			// Only payment type 16 is handled. It records the bonus time, shows a notification
			// without a dismiss listener (so closing it does not reach onIndexChanged), clears
			// pendingOrder and refreshes the summary.
			final int paymentType = task.getPaymentType();
			if (paymentType == 16) {
				AppPrefs.setBonusNow(this);
				bonusNotify.setTypeDismissListener(16, null);
				bonusNotify.show(getString(R.string.open_bonus_desc), task.getVersion());
				this.pendingOrder = null;
				AppPrefs.getBonusRemaining(this);
				if (!isFinishing()) {
					refreshSummary();
				}
			}
		}

		@Override
		public void onPromotionCode(String code) {
			// Integer.parseInt throws NumberFormatException for a non-numeric code. The parsed
			// value is sent to handler as arg1 of message 2.
			int promotionCode = Integer.parseInt(code);
			handler.obtainMessage(2, promotionCode, 0).sendToTarget();
		}

		@Override
		public final void onDelayElapsed() {
			DebugLog.trace();
			if (!isFinishing()) {
				// The two fixed items leave views at size 2, so promotion items are built only
				// while the list is still below visibleCount. Later calls only reset the counter
				// and re-run showPromotions.
				if (views.size() < visibleCount) {
            		PromotionManager promotionManager = PromotionManager.getInstance(this);
                	// The SparseArray keys become the item positions, and onStatusReceived looks
                	// up entries by promotion id through the same keys.
                	promotions = promotionManager.copyPromotions();

            		final String language = getString(R.string.language);
                	// Every new item reuses shareView's LinearLayout params.
                	final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)shareView.getLayoutParams();
                	for (int i = 0; i < promotions.size(); i++) {
                    	final int key = promotions.keyAt(i);
                    	Promotion promotion = promotions.get(key);
                    	NbDescView nbDescView = new NbDescView(this, null);
                    	nbDescView.setLayoutParams(layoutParams);
						nbDescView.setPosition(key)
							.setArrowColor(Color.BLUE)
							.setTitle(promotion.getLabel(language))   
                    		.setDescriptions(promotion.getDescription(language), promotion.getButton(language))   
                    		.setTitleClickListener(new NbDescClickListener(this, nbDescView))
                        	.showGotBounds()
                        	.setBoundsClickListener(new BuyItemClickListener(this, promotion));    
                    	final ImageDownloadManager downloadManager = ImageDownloadManager.getInstance(this);
                    	File icon = downloadManager.getFile(promotion);
                    	// When no stored icon file exists, a download is started and the item is
                    	// left without an icon here; otherwise the file is set right away.
                    	if (icon == null) {
                        	downloadManager.download(promotion);
                    	} else {
                        	nbDescView.setIconFile(icon);
                    	}
						views.add(nbDescView);
                    	promotionContainer.addView(nbDescView);
                    	this.addItem(nbDescView);
                	}
				}
				// The settings counter is reset to 0 on every call, even when no items were built.
				DaoManager.getInstance(this).getSettingsDao().setCount(0);
                showPromotions();
			}
		}

		@Override
		public void onStatusReceived(int status) {
			// pendingDialog is cleared first, so it is reset even when the activity is finishing.
			pendingDialog = null;
			if (!isFinishing()) {
				// Status 0 opens the promotion link. Statuses 1 and 100 mean the promotion is
				// closed: a toast is shown and its item is removed. Any other status shows an
				// error toast.
				if (status == 0) {
					selectedPromotion.openLink(this);
				} else if (status == 1 
										|| status == 100) {
					final int promotionId = selectedPromotion.getId();
					final Promotion promotion = promotions.get(promotionId);
					final String language = getString(R.string.language);
					final String message = String.format(getString(R.string.promotion_closed), promotion.getLabel(language));
					ToastHelper.makeToastWithText(this, message, Toast.LENGTH_LONG).show();
					selectedPromotion.setState(8);	
                    final int id = selectedPromotion.getId();
                    if (!isFinishing()) {
                        for (int i = 0; i < views.size(); i++) {
                            if (views.get(i).getPosition() == id) {
                                // The bookkeeping in finally runs even if removeView throws, so
                                // the manager, promotions, views and itemCount change together.
                                // Only the first matching item is removed.
                                try {
                                    promotionContainer.removeView(views.get(i));
                                } catch (Exception e) {
                                } finally {
									PromotionManager promotionManager = PromotionManager.getInstance(this);
									promotionManager.removePromotion(id);
                                	promotions.remove(id);
                                	views.remove(i);
                                	itemCount--;
                                }
                                break;
                            }
                        }
                    }
				} else {
					ToastHelper.makeToast(this, R.string.vpn_error_dir, Toast.LENGTH_LONG).show();
				}
			}
		}


		@Override
        public void onFail(PaymentStatusTask task) {
		    // Type 16 clears pendingOrder and picks its toast by whether the bonus is empty; type
		    // 12 shows the share error toast. The two checks are independent, and other types are
		    // ignored.
		    final int paymentType = task.getPaymentType();
		    if (paymentType == 16) {
			    this.pendingOrder = null;
			    if (AppPrefs.isBonusEmpty(this)) {
				    ToastHelper.makeAnchoredToast(this, R.string.vpn_error_dir, Toast.LENGTH_LONG, null, 5).show();
			    } else {
				    ToastHelper.makeAnchoredToast(this, R.string.bonus_nb_error2, Toast.LENGTH_LONG, null, 5).show();
				    AppPrefs.getBonusRemaining(this);
			    }
            }
		    if (paymentType == 12) {
            	ToastHelper.makeToastWithText(this,
                    	getString(R.string.share_prom_error_common),
                    	Toast.LENGTH_LONG)
                	.show();
        	}
		}

        @Override
        public void onPromotionSucceed(int promo ) {
            // Re-runs showPromotions so the items and any required notification are evaluated
            // again.
            if (!isFinishing()) {
                showPromotions();
            }
        }

        @Override
        public void onPromotionFailed(int promo) {
        }

        @Override
        public void onSuccess() {
            // Clearing queryTask lets the next onResume start a fresh refresh; the summary is
            // reloaded only while the activity is still alive.
            queryTask = null;
            if (!isFinishing()) {
                refreshSummary();
            }
        }

        @Override
        public void onFailure() {
            queryTask = null;
            if (!isFinishing()) {
            }
        }

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_nb_desc);
			banner = (CalmenixBanner) findViewById(R.id.banner_nb_desc);
			banner.setDelegation(this);
			banner.setTitle(R.string.nb_desc_title);
			banner.setSubTitle(R.string.nb_desc_sub_title);
			banner.setBackEnabled(true);
			purchaseSummary = (PurchaseSummary)findViewById(R.id.purchase_summary);
			purchaseSummary.setHost(this);
            accFooterView = (AccFooterView)findViewById(R.id.acc_footer_view);
            accFooterView.setHost(this);
            bonusNotify = (BonusNotify) findViewById(R.id.open_bonus_notify);
            scrollView = (ScrollView) findViewById(R.id.scroll);
            promotionContainer = (LinearLayout)findViewById(R.id.nb_promotion_container);
            views = new ArrayList<NbDescView>();
			
			// The fixed items use negative positions, which keeps them apart from 0, the value
			// selectedId uses when nothing is expanded.
			descView = (NbDescView)findViewById(R.id.desc_nb_container);
			descView.setPosition(-1)
				.setIconResource(R.drawable.nb_icon)
                .setTitleResource(R.string.nb_free_text)  
                .setDescriptionResources(R.string.act_nb_desc_1, R.string.act_nb_desc_2) 
                .setArrowColor(com.google.android.gms.internal.CalmenixHelper.arrowColor(this, R.drawable.nb_icon))
				.setTitleClickListener(new AnchorClickListener(this));
            // descView is added first and shareView second, so they hold indexes 0 and 1 of views
            // before any promotion item is added.
            this.addItem(descView);

            shareView = (NbDescView)findViewById(R.id.share_nb_container);
            shareView.setPosition(-3)
                .setIconResource(R.drawable.share_icon)
                .setTitleResource(R.string.act_share_nb_desc)  
                .setDescriptionResources(R.string.act_share_nb_desc_I, R.string.act_share_nb_desc_II) 
                .setArrowColor(com.google.android.gms.internal.CalmenixHelper.arrowColor(this, R.drawable.share_icon))
                .setShareClickListener(new ShareClickListener(this))
                .setTitleClickListener(new SecondAnchorClickListener(this));
            this.addItem(shareView);

    		// The activity becomes the listener of both singletons; onDestroy passes null to both
    		// setters.
    		PromotionManager promotionManager = PromotionManager.getInstance(this);
			promotionManager.setListener(this);
            final ImageDownloadManager downloadManager = ImageDownloadManager.getInstance(this);
            downloadManager.setListener(this);
		}

        @Override
        protected void onDestroy() {
            super.onDestroy();

			final ImageDownloadManager downloadManager = ImageDownloadManager.getInstance(this);
        	downloadManager.setListener(null);
			final PromotionManager promotionManager = PromotionManager.getInstance(this);
        	promotionManager.setListener(null);
        }

		/**
		 * Field initializers run during construction, before onCreate, so the handler exists
		 * whenever onPromotionCode is called.
		 */
		private Handler handler = new DescImageHandler(this);

		@Override
		protected void onNewIntent(Intent newIntent) {
			DebugLog.enter();
		}
		
		@Override
		protected void onPause() {
			super.onPause();

    		PromotionManager promotionManager = PromotionManager.getInstance(this);
            // Turning the shared UI flag off makes showPromotions return early while the screen is
            // paused.
            promotionManager.setUiEnabled(false);
		}
		
		@Override
		protected void onResume() {
			DebugLog.enter();
			super.onResume();

    		PromotionManager promotionManager = PromotionManager.getInstance(this);
            promotionManager.setUiEnabled(true);
            accFooterView.updateButtons();
			AppPrefs.getBonusRemaining(this);
			refreshSummary();
            // Only one AccountRefreshTask runs at a time. Each resume with no task pending starts
            // one with force refresh set.
            if (queryTask == null) {
                queryTask = new AccountRefreshTask(this);
                queryTask.setListener(this);
                queryTask.markForceRefresh();
                queryTask.execute();
            }

            // On the first resume nothing has loaded yet, because startup begins on the first
            // window focus; later resumes re-run showPromotions.
            if (!firstFocus) {
                showPromotions();
            }
		}

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // StartupTask runs only on the first gain of focus, on a new thread. Clearing
            // firstFocus also lets onResume show promotions from then on.
            if (hasFocus && this.firstFocus) {
                this.firstFocus = false;
                Thread bootThread = new Thread(new StartupTask(this, this));
                bootThread.start();
            }
        }
}
