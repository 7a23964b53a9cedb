/*
 * Runs the share screen. On resume it loads share items for the current language from the
 * database, or from a local list if the database has none, and shows up to three of them as pager
 * pages with indicator dots. It wires seven platform share views back to itself as listener and
 * callback, and each view callback posts a handler message carrying the platform type in arg1. The
 * static handle methods each take the activity and a type, and turn that type into a toast, a
 * dialog, or a ShareContent passed to that platform's share call. Type codes: 1 Sina Weibo, 2
 * Tencent Weibo, 3 Weixin timeline, 6 Kaixin, 7 Facebook, 8 Twitter, 10 Google+.
 */
package cc.calmenix.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.BonusNotify;
import cc.calmenix.custom_control.ShareContentPage;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.core.ErrorHelper;
import cc.calmenix.pay.AutoAccountTask;
import cc.calmenix.pay.PaymentStatusListener;
import cc.calmenix.pay.PaymentStatusTask;
import cc.calmenix.pay.WalletCallback;
import cc.calmenix.share.ShareItem;
import cc.calmenix.share.ShareSessionManager;
import cc.calmenix.share.ShareSyncTask;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.ui.CalmenixBanner;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.ServerConfig;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the share content pages and hosts the social share components.
 */
public class ShareActivity extends Activity implements DialogInterface.OnCancelListener, PaymentStatusListener, WalletCallback, ShareListener {
    /**
     * Set through requestRefresh. The next onResume clears it and reports a Weixin timeline
     * success (type 3) once.
     */
    private static boolean needsRefresh = false;

	/**
	 * Parallel to shareImageIds by index: copyShareImages writes each drawable to the cache as
	 * "share_" plus the name at the same index.
	 */
	static String[] sharePicNames = {
	    "1.png", "2.png", "3.png", "4.png"
	};
    static int[] shareImageIds = {
    	R.drawable.share_img_1,
    	R.drawable.share_img_2,
    	R.drawable.share_img_3,
    	R.drawable.share_img_4
    };

    /**
     * Appended to ServerConfig.SHARE_IMAGE_BASE_URL for Tencent Weibo and indexed by currentIndex,
     * so it needs as many entries as shareImageIds.
     */
    static String[] bonusImageNames = {
    	"17.png", "18.png", "19.png", "20.png"
    };

    /**
     * One dot per visible page. onResume rebuilds this list together with pageViews and the
     * container's children.
     */
    ArrayList<ImageView> indicatorViews;
	private LinearLayout indicatorContainer;
	ArrayList<ShareContentPage> pageViews;

    CalmenixBanner banner;
    private ImageView logoImage;
	private ImageView backButton;

	FacebookShare facebookShare;
	TwitterShare twitterShare;
	GPlusShare gPlusShare;
	SinaWeiboShare sinaWeiboShare;
	TencentWeiboShare tencentWeiboShare;
	WeixinTimelineShare weixinTimelineShare;
	private KaixinShare kaixinShare;

	private RelativeLayout indicatorLayout;
	private TextView hintText;

	private BonusNotify bonusNotify;
	private ViewPager contentPager;

	/**
	 * Every ShareListener callback goes through this handler as a message rather than acting
	 * directly, with the platform type in arg1.
	 */
	private Handler handler = new ShareHandler(this);
	/**
	 * Set by onPrepared just before a platform starts its auth flow. onActivityResult reads it to
	 * choose which component receives the result.
	 */
	private int pendingType = 0;
	/**
	 * Non-null only while a bonus request is running. handleSucceeded starts a new one only when
	 * it is null, and onSucceed and onFail set it back to null.
	 */
	PaymentStatusTask bonusTask = null;
	private AutoAccountTask bonusLoadTask = null;
    /**
     * Number of pages built. onResume lowers it to the item count when fewer items exist, for
     * example 2 items gives 2 pages.
     */
    int visibleCount = 3;
	/**
	 * Language last loaded into the pager. The initial -1 makes the first onResume always load.
	 */
	private int lastType = -1;
	private List<ShareItem> shareItems = null;
	/**
	 * When true, pages start at a random item offset and every page shows the one image at
	 * randomIndex.
	 */
	final Boolean randomize = true;
	/**
	 * Picked once in onCreate from 0 to shareImageIds.length - 1, so it can index all three image
	 * tables.
	 */
	int randomIndex = 0;
	/**
	 * Random offset into shareItems. onResume sets it back to -1 on each reload so a fresh offset
	 * is drawn.
	 */
	private int startIndex = -1;
	/**
	 * Pager position that currentItem and currentIndex read. onResume resets it to 0 when it
	 * rebuilds the pages.
	 */
	int currentPage = 0;

	private View.OnClickListener itemClickListener = new PlaceholderClickListener(this);
	private volatile InputStream imageStream = null;
	
    public static void start(Activity activity) {
    	Intent intent = new Intent(activity, ShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		activity.startActivity(intent);
    }

	/**
	 * Types 1, 2, 3 and 6 show an authorization failure toast. Type 10 shows dialog 1 only when
	 * Google+ holds a nonzero result code, and onCreateDialog turns that code into a Play Services
	 * error dialog.
	 */
	static void handleCancelled(ShareActivity activity, int type) {
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 6:
			ToastHelper.makeToast(activity, R.string.share_auth_failure, Toast.LENGTH_LONG).show();
			break;

		case 10:
			if (activity.gPlusShare.getResultCode() != 0) {
				activity.showDialog(1);
			}
			break;

		default:
			break;
		}
	}

    /**
     * Static, so code without a reference to the activity can raise the flag. It takes effect on
     * the activity's next onResume.
     */
    public static void requestRefresh() {
    	DebugLog.trace();
    	needsRefresh = true;
    }

	/**
	 * Builds the ShareContent each platform expects and calls that component's share. Sina and
	 * Tencent get an image only when NetworkStatus.canAttachImage allows it. Sina gets a local
	 * cache path, Tencent gets a server URL, and Weixin gets a drawable id.
	 */
	static void handleLaunched(ShareActivity activity, int type) {
		ShareContent shareContent = new ShareContent();
		switch (type) {
		case 1: {
			ShareItem item = activity.currentItem();
			// The item name and its URL are joined with no separator, and an empty name leaves
			// just the URL.
			shareContent.title = (!TextUtils.isEmpty(item.name) ? "" + item.name : "") + item.getUrl(activity);
			if (NetworkStatus.canAttachImage(activity)) {
				int page = activity.currentPage;
				// Pages outside 0 to 4 fall back to image 0. With randomize set, the next line
				// uses randomIndex instead, so randomIndex 2 gives the cache path ending in
				// "/share_3.png".
				int index = page < 0 || page > sharePicNames.length ? 0 : page;
				int imageIdx = activity.randomize.booleanValue() ? activity.randomIndex : index;
				// This path relies on copyShareImages having run in onCreate. Sina receives it in
				// the summary field.
				shareContent.summary = AppUtils.getCacheDirPath(activity) + "/share_" + sharePicNames[imageIdx];
			}
			activity.sinaWeiboShare.share(shareContent);
			break;
		}

		case 2: {
			ShareItem item = activity.currentItem();
			// the full-width percent sign keeps Tencent Weibo from treating '%' as an escape
			shareContent.title = (!TextUtils.isEmpty(item.name) ? "" + item.name.replace("%", "\uff05") : "") + item.getUrl(activity);
			if (NetworkStatus.canAttachImage(activity)) {
				// For example, currentIndex 1 appends "18.png" to the base URL. Tencent receives
				// the URL in the key field.
				shareContent.key = ServerConfig.SHARE_IMAGE_BASE_URL + bonusImageNames[activity.currentIndex()];
			}
			activity.tencentWeiboShare.share(shareContent);
			break;
		}

		case 3:
			shareContent.title = activity.currentItem().name;
			shareContent.url = activity.currentItem().getUrl(activity);
			shareContent.imageResId = shareImageIds[activity.currentIndex()];
			activity.weixinTimelineShare.share(shareContent);
			break;

		case 7:
			shareContent.text = AppUtils.getShareTitle(activity);
			shareContent.title = activity.currentItem().name;
			shareContent.url = activity.currentItem().getUrl(activity);
			activity.facebookShare.share(shareContent);
			break;

		case 8:
			shareContent.text = AppUtils.getShareTitle(activity);
			// The tweet text becomes the trimmed app name, a colon, then the item name.
			shareContent.title = activity.getString(R.string.app_name).trim() + ":" + activity.currentItem().name;
			shareContent.url = activity.currentItem().getUrl(activity);
			activity.twitterShare.share(shareContent);
			break;

		case 10:
			shareContent.text = AppUtils.getShareTitle(activity);
			shareContent.title = activity.currentItem().name;
			shareContent.url = activity.currentItem().getUrl(activity);
			activity.gPlusShare.share(shareContent);
			break;

		default:
			break;
		}
	}

    /**
     * Copies every share drawable into the cache as "share_1.png" through "share_4.png", so Sina
     * can attach a file path.
     */
    private void copyShareImages() {
    	for (int index = 0; index < sharePicNames.length; index++) {
    		AppUtils.copyRawResourceToCache(this, shareImageIds[index], "share_" + sharePicNames[index]);
    	}
	}

	/**
	 * Types 1, 2, 6, 7 and 10 share one error toast. Twitter (8) and Weixin (3) fail silently
	 * here.
	 */
	static void handleFailed(ShareActivity activity, int type) {
		switch (type) {
		case 1:
		case 2:
		case 6:
		case 7:
		case 10:
			ToastHelper.makeToast(activity, R.string.vpn_error_dir, Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a per-platform success toast. Weixin (3) and Google+ (10) show nothing, and Twitter
	 * (8) clears pendingTwitterAuth so onResume stops re-reporting it. Unknown types return before
	 * the bonus request, while every listed type falls through to it.
	 */
	static void handleSucceeded(ShareActivity activity, int type) {
		switch (type) {
		case 1:
			ToastHelper.makeToast(activity, R.string.sina_share_content_success, Toast.LENGTH_LONG).show();
			break;

		case 2:
			ToastHelper.makeToast(activity, R.string.tx_share_content_success, Toast.LENGTH_LONG).show();
			break;

		case 3:
		case 10:
			break;

		case 6:
			ToastHelper.makeToast(activity, R.string.kx_share_concent_success, Toast.LENGTH_LONG).show();
			break;

		case 7:
			ToastHelper.makeToast(activity, R.string.facebook_share_success, Toast.LENGTH_LONG).show();
			break;

		case 8:
			activity.pendingTwitterAuth = false;
			break;

		default:
			return;
		}

		// request the share bonus once per completed share
		if (activity.bonusTask == null) {
			// The task receives the share type as its only parameter and reports back through
			// onSucceed or onFail on this activity.
			activity.bonusTask = new PaymentStatusTask(activity);
			activity.bonusTask.setListener(activity);
			activity.bonusTask.execute(new Integer[]{Integer.valueOf(type)});
		}
	}
    
    /**
     * Uses the same wrap-around as the page builder in onResume, so the item matches the visible
     * page. For example, with 5 items, startIndex 4 and page 2, it picks (4+2)%5 = 1. shareItems
     * must be non-empty, because size 0 makes the modulo throw.
     */
    final ShareItem currentItem() {
    	ShareItem item = null;
		if (randomize) {
			item = shareItems.get((startIndex + currentPage) % shareItems.size());
		} else {
			item = shareItems.get(currentPage);
		}
		return item;
    }

	/**
	 * Every type returns without action, so a retry has no effect.
	 */
	static void handleRetry(ShareActivity activity, int type) {
		switch (type) {
		default:
			return;
		}
	}

    /**
     * Image index for the current page. With randomize set, every page returns the same
     * randomIndex, which matches the single image onResume gave all pages.
     */
    final int currentIndex() {
		int index = currentPage;
		if (randomize) {
			index = randomIndex;
		}
		return index;
    }

	/**
	 * The hint uses indicatorLayout as an overlay: showing it makes the text visible, and hideHint
	 * removes it from layout.
	 */
	private void showHint(int resId) {
		hintText.setText(getString(resId));
		indicatorLayout.setVisibility(View.VISIBLE);
	}

	private void hideHint() {
		indicatorLayout.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadStarted() {
		DebugLog.debug();
		showHint(R.string.share_bonus_hint);
	}

	/**
	 * Each share view calls this before its auth step, so pendingType names the platform whose
	 * result onActivityResult should route.
	 */
	@Override
	public final void onPrepared(int type) {
		pendingType = type;
	}

	/**
	 * The bonus notice is skipped while finishing. bonusTask is cleared either way so the next
	 * completed share can ask for a bonus again.
	 */
	@Override
	public final void onSucceed(PaymentStatusTask task) {
		DebugLog.debug();
		if (isFinishing() == false) {
			hideHint();
			bonusNotify.show(getString(R.string.share_bonus_content), bonusTask.getVersion());
		}

		bonusTask = null;
	}

	/**
	 * The Twitter composer gives no completion callback here, so a launch sets the flag that makes
	 * onResume report type 8 as succeeded. Any other platform clears the flag.
	 */
	@Override
	public final void onLaunched(int type) {
		if (type == 8) {
            pendingTwitterAuth = true;
        } else {
            pendingTwitterAuth = false;
        }

		Message message = handler.obtainMessage(2);
		message.arg1 = type;
		message.sendToTarget();
	}

	@Override
	public final void onFail(PaymentStatusTask task) {
		DebugLog.warn();
		if (isFinishing() == false) {
			hideHint();
			// needsRenewal selects the time-limit message, which names the platform. An unmatched
			// payment type leaves an empty name in the formatted text.
			if (bonusTask.needsRenewal() == true) {
				String shareType = "";
				switch (bonusTask.getPaymentType()) {
				case 3:
					shareType = getString(R.string.share_weixin_timeline);
					break;

				case 1:
					shareType = getString(R.string.share_sina);
					break;

				case 2:
					shareType = getString(R.string.share_qq);
					break;

				case 7:
					shareType = getString(R.string.share_facebook);
					break;

				case 6:
					shareType = getString(R.string.share_kaixin);
					break;

				case 10:
					shareType = getString(R.string.share_gplus);
					break;

				case 8:
					shareType = getString(R.string.share_twitter);
					break;

				default:
					break;
				}
				String hint = String.format(getString(R.string.share_bonus_error_tlimit), shareType);
				ToastHelper.makeToastWithText(this, hint, Toast.LENGTH_LONG).show();
			} else {
				// Any other failure shows the text ErrorHelper maps from the task's status code.
				ToastHelper.makeToastWithText(this, ErrorHelper.getErrorText(this, bonusTask.getStatusCode()), Toast.LENGTH_LONG).show();
			}
		}
		bonusTask = null;
	}

	@Override
	public final void onCancelled(int type) {
		Message message = handler.obtainMessage(1);
		message.arg1 = type;
		message.sendToTarget();
	}

	@Override
	public final void onReady() {
		if (isFinishing() == false) {
			showHint(R.string.share_register_hint);
		}
	}

	@Override
	public final void onSucceeded(int type) {
		Message message = handler.obtainMessage(4);
		message.arg1 = type;
		message.sendToTarget();
	}

	@Override
	public final void onFailed(int type) {
		new StringBuilder("type:").append(type);
		DebugLog.error();
		Message message = handler.obtainMessage(3);
		message.arg1 = type;
		message.sendToTarget();
	}

	@Override
	public final void onRetry(int type) {
		Message message = handler.obtainMessage(5);
		message.arg1 = type;
		message.sendToTarget();
	}

	@Override
	public final void onError() {
		if (!isFinishing()) {
			hideHint();
		}
	}

	@Override
	public final void onClose() {
		DebugLog.warn();
		if (!isFinishing()) {
			hideHint();
			// Reports that the automatic account step failed.
			ToastHelper.makeToastWithText(this, getString(R.string.setting_account_auto_failed), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.verbose();
		super.onActivityResult(requestCode, resultCode, data);
		// pendingType is checked before requestCode, so while it is 1 or 7 every result goes to
		// Sina or Facebook. Only otherwise does request code 65437 count as the Google+ result,
		// with RESULT_OK reported as success and anything else as failure.
		if (pendingType == 1) {
			sinaWeiboShare.onActivityResult(requestCode, resultCode, data);
		} else if (pendingType == 7) {
			facebookShare.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 65437) {
			if (resultCode == RESULT_OK) {
				onSucceeded(10);
			} else {
				onFailed(10);
			}
		}
	}

	/**
	 * Cancelling the Play Services error dialog closes the whole screen.
	 */
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.debug();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		banner = (CalmenixBanner) findViewById(R.id.banner_share);
        logoImage = (ImageView) findViewById(R.id.calmenix_logo);
		backButton = (ImageView) findViewById(R.id.back_button);

		banner.setDelegation(this);
		banner.setBackEnabled(true);
		banner.hideActionButtons();
		banner.setTitle(R.string.app_navi_share);
		banner.setSubTitle(R.string.app_sub_title_share);

		logoImage.setOnClickListener(new BackButtonListener(this));
		backButton.setOnClickListener(new FinishClickListener(this));

		contentPager = (ViewPager)findViewById(R.id.share_content_pager);

		indicatorContainer = (LinearLayout)findViewById(R.id.pager_indicator);
		currentPage = 0;
		indicatorViews = new ArrayList<ImageView>();

		pageViews = new ArrayList<ShareContentPage>();

		// Drawn once per creation, so every page and every Sina, Tencent and Weixin image uses the
		// same picture until the activity is recreated.
		if (randomize) {
			Random rand = new Random();
			randomIndex = rand.nextInt(shareImageIds.length);
		}

		facebookShare = (FacebookShare)findViewById(R.id.share_facebook);
		twitterShare = (TwitterShare)findViewById(R.id.share_twitter);
		gPlusShare = (GPlusShare)findViewById(R.id.share_gplus);
        sinaWeiboShare = (SinaWeiboShare) findViewById(R.id.sina_weibo);
		tencentWeiboShare = (TencentWeiboShare) findViewById(R.id.tencent_weibo);
		weixinTimelineShare = (WeixinTimelineShare) findViewById(R.id.weixin_timeline);
		kaixinShare = (KaixinShare) findViewById(R.id.kaixin);

		indicatorLayout = (RelativeLayout) findViewById(R.id.share_indicator);
		indicatorLayout.setOnClickListener(new IdleClickListener(this));
		hintText = (TextView) findViewById(R.id.share_hint_text);

		// Each platform view reports share events to this activity as listener and callback. The
		// views that open other screens also get it as host activity.
		facebookShare.setHostActivity(this);
		facebookShare.setOnShareListener(this);
		facebookShare.setCallback(this);
		
		twitterShare.initTwitter(this);
		twitterShare.setOnShareListener(this);
		twitterShare.setHostActivity(this);
		twitterShare.setCallback(this);

		gPlusShare.setOnShareListener(this);
		gPlusShare.setHostActivity(this);
		gPlusShare.setCallback(this);

		sinaWeiboShare.setOnShareListener(this);
		sinaWeiboShare.setCallback(this);

		tencentWeiboShare.setHostActivity(this);
		tencentWeiboShare.setOnShareListener(this);
		tencentWeiboShare.setCallback(this);

		weixinTimelineShare.setOnShareListener(this);
		weixinTimelineShare.setCallback(this);

		kaixinShare.setOnShareListener(this);
		kaixinShare.setHostActivity(this);
		kaixinShare.setCallback(this);

		// Runs before any share can start, so the cache file in Sina's summary path exists.
		copyShareImages();

		bonusNotify = (BonusNotify) findViewById(R.id.share_bonus_notify);
		// Lets the Facebook component use the saved state bundle, which may be null on a fresh
		// start.
		facebookShare.initFacebook(savedInstanceState);
		// Starts the automatic account task with this activity as its callback target.
		bonusLoadTask = new AutoAccountTask(this);
		bonusLoadTask.execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only dialog 1 with a recoverable Play Services code gets the error dialog, using request
		// code 2 and this activity as cancel listener. Anything else goes to the default.
		if (id == 1 && GooglePlayServicesUtil.isUserRecoverableError(gPlusShare.getResultCode())) {
			return GooglePlayServicesUtil.getErrorDialog(gPlusShare.getResultCode(), this,
					2, this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		DebugLog.verbose();
		super.onDestroy();
		// Resets ShareSessionManager's shared session state when the screen is destroyed, then
		// forwards destruction to Facebook.
		ShareSessionManager.reset();
		facebookShare.onDestroy();
	}

	@Override
	public void onPause() {
		DebugLog.verbose();
		super.onPause();
		facebookShare.onPause();
	}

    /**
     * True between launching the Twitter composer and the next handled type 8 success. While it
     * stays set, each onResume reports Twitter as succeeded.
     */
    boolean pendingTwitterAuth = false;
    
    @Override
	protected void onResume() {
		DebugLog.debug();
		super.onResume();
		facebookShare.onResume();
		int language = AppPrefs.getLanguage(this);
		reload:
		if (language != lastType) {
			lastType = language;
			currentPage = 0;
			indicatorViews.clear();
			pageViews.clear();
			indicatorContainer.removeAllViews();
			if (randomize) {
				startIndex = -1;
			}

			// Only languages 0 and 1 have their own items, and any other language loads those of
			// language 0.
			if (lastType == 1 || lastType == 0) {
				shareItems = DaoManager.getInstance(this).getRDao().queryShareItems(lastType);
			} else {
				shareItems = DaoManager.getInstance(this).getRDao().queryShareItems(0);
			}

			if (shareItems.isEmpty()) {
				shareItems = ShareSyncTask.loadLocalList(this, lastType);
			}

			// With no items at all the screen finishes. Otherwise startIndex is drawn here because
			// the modulo in currentItem needs a non-empty list.
			if (randomize && startIndex < 0) {
				if (shareItems.size() == 0) {
					// nothing to show
					finish();
					break reload;
				}
				Random rand = new Random();
				startIndex = rand.nextInt(shareItems.size());
			}

			if (shareItems.size() < visibleCount) {
                visibleCount = shareItems.size();
			}

			for (int index = 0; index < visibleCount; index++) {
				int imageIdx = index;
				if (randomize) {
					imageIdx = randomIndex;
				}
				int resId = shareImageIds[imageIdx];
				ShareContentPage pageView = new ShareContentPage(this);
				pageView.inflate2(resId, itemClickListener);
				// Page i shows item (startIndex + i) % size. With 4 items and startIndex 3, pages
				// 0 to 2 show items 3, 0 and 1.
				pageView.setContent(shareItems.get((startIndex + index) % shareItems.size()).name);
				pageViews.add(index, pageView);
			}

			// Add indicator views
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(20, 20);
			lParams.setMargins(4, 0, 4, 0);
			for (int index = 0; index < visibleCount; index++) {
				ImageView indicator = new ImageView(this);
				indicator.setLayoutParams(lParams);
				if (index == currentPage) {
					indicator.setBackgroundResource(R.drawable.indicator_focus);
				} else {
					indicator.setBackgroundResource(R.drawable.indicator_unfocus);
				}
				indicatorViews.add(indicator);
				indicatorContainer.addView(indicator);
			}

			// The adapter and the page listener are set only after pageViews and indicatorViews
			// are filled.
			SharePagerAdapter pagerAdapter = new SharePagerAdapter(this);
			contentPager.setAdapter(pagerAdapter);
			contentPager.setOnPageChangeListener(new IndicatorPageListener(this));
		}

		// Reports the Weixin success only once, because the static flag is cleared first.
		if (needsRefresh) {
			needsRefresh = false;
			onSucceeded(3);
		}
        if (pendingTwitterAuth) {
            onSucceeded(8);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwards the bundle so the Facebook component can save its own state.
		facebookShare.onSaveInstanceState(outState);
	}

}
