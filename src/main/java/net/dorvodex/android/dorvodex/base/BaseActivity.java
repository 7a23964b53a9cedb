/*
 * Gates entry on two stored login flags and wraps each subclass layout in a drawer whose side menu
 * fragment is wired to a presenter. It also offers helpers for server-driven dialogs, top-of-task
 * checks, returning home and updating the app. The update path runs UpdateApk, then
 * showUpdateVersionInfo, then askWritePermission, then onRequestPermissionsResult when a request
 * was made, and finally doDownLoadAPK. The download result may reopen the shared dialog field in
 * an error mode. The URL, title, version name and MD5 fields carry data between these steps, so
 * UpdateApk must run before any download starts.
 */
package net.dorvodex.android.dorvodex.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.domain.usecase.GetPhoneNum;
import net.dorvodex.android.dorvodex.base.domain.usecase.RefreshHostIpAddress;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.UpdateInfo;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.IpListRemoteDataSource;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.util.ActivityUtils;
import net.dorvodex.android.dorvodex.util.FileDownLoadManager;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.PermissionCheck;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import net.dorvodex.android.dorvodex.util.UpdateUtil;

public class BaseActivity extends AppCompatActivity implements DrawerLayout.DrawerListener {
    private SlideMenuFragment mSlideFragment;
    protected DrawerLayout mDrawerLayoutRoot;
    private FrameLayout mMainLayout;
    private LinearLayout mMenuLayout;
    /**
     * File title built in UpdateApk from the version name and handed to the download manager.
     */
    private String mDownLoadApkTitle;
    private String mNewVersionName;
    private String mDownLoadApkUrl;
    /**
     * Checksum copied from the update info in UpdateApk and passed unchanged to startDownload.
     */
    private String mMD5;
    /**
     * One dialog reused for both the update prompt and the download-error prompt; callers check
     * its showing state so a second one is not stacked on top.
     */
    private Dialog mVersionMsgDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults matter: with no stored values, from_Login is false and had_removed is true,
        // so a fresh install goes to the login screen.
        boolean from_Login = SharePreFile.getBoolean(getApplicationContext(), "from_login_in", false);
        boolean had_removed = SharePreFile.getBoolean(getApplicationContext(), "account_had_remove", true);
        if (!from_Login && had_removed) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Clearing the task means Back from the login screen cannot return to this activity,
            // which finishes right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        } else {
            // The menu and presenter are set up only when the activity stays open; after a
            // redirect mSlideFragment remains null.
            initUI();
        }
    }

    private void initUI() {
        // A fragment restored after recreation is reused, so a second copy is not added to the
        // same container.
        mSlideFragment = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_layout);
        if (null == mSlideFragment) {
            mSlideFragment = SlideMenuFragment.getInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), mSlideFragment, R.id.menu_layout);
        }
        // The presenter is not kept in a field here; it receives the menu fragment and two use
        // cases, one reading the phone number through the account repository and one refreshing
        // the host IP through the IP list repository.
        new SlideMenuPresenter(UseCaseHandler.getInstance(), mSlideFragment, new GetPhoneNum(AccountRepository.getInstance(
                AccountRemoteDataSource.getInstance(getApplicationContext()),
                AccountLocalDataSource.getInstance(getApplicationContext()))),
                new RefreshHostIpAddress(IpListRepository.getInstance(
                        IpListRemoteDataSource.getInstance(getApplicationContext()),
                        IpListLocalDataSource.getInstance(getApplicationContext()))));
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Any layout passed to this overload is placed inside the main frame of a shared drawer
        // shell, so each screen that uses it gets the side menu.
        mDrawerLayoutRoot = (DrawerLayout) getLayoutInflater().inflate(R.layout.base_view, null);
        mMainLayout = (FrameLayout) mDrawerLayoutRoot.findViewById(R.id.main_layout);
        mMenuLayout = (LinearLayout) mDrawerLayoutRoot.findViewById(R.id.menu_layout);
        // Passing true attaches the inflated subclass layout directly to mMainLayout.
        getLayoutInflater().inflate(layoutResID, mMainLayout, true);
        mDrawerLayoutRoot.setDrawerListener(this);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The menu width is fixed at 250 dp, converted to pixels for this screen's density.
        int windowsWight = DorvodexUtil.dip2px(250, this);
        DrawerLayout.LayoutParams leftParams = (DrawerLayout.LayoutParams) mMenuLayout.getLayoutParams();
        leftParams.width = windowsWight;
        mMenuLayout.setLayoutParams(leftParams);
        // The drawer becomes the window's root view, replacing any direct use of the subclass
        // layout.
        super.setContentView(mDrawerLayoutRoot);
    }

    /**
     * Toggles the menu: it opens when the start drawer is closed and closes otherwise.
     */
    public void operationDrawerMenu() {
        if (!mDrawerLayoutRoot.isDrawerOpen(Gravity.START)) {
            mDrawerLayoutRoot.openDrawer(mMenuLayout);
        } else {
            mDrawerLayoutRoot.closeDrawer(mMenuLayout);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Reports only the start-side drawer, the same one operationDrawerMenu tests.
     */
    public boolean isOpenDrawer() {
        return mDrawerLayoutRoot.isDrawerOpen(Gravity.START);
    }

    public void closeDrawer() {
        mDrawerLayoutRoot.closeDrawer(mMenuLayout);
    }


    /**
     * Builds a new dialog from server data on each call and shows it.
     */
    public void showInterfaceDialog(DialogInfo dialogInfo) {
        Dialog dialog = showDialog(dialogInfo);
        if (!dialog.isShowing()) dialog.show();
    }

    private Dialog showDialog(DialogInfo dialogInfo) {
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mDialog.getWindow() != null)
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.custom_message_dialog);
        // Not cancelable, so it closes only through a button whose link is empty or can be opened.
        mDialog.setCancelable(false);
        TextView title_lay = (TextView) mDialog.findViewById(R.id.title);
        TextView contentMessage_lay = (TextView) mDialog.findViewById(R.id.content);
        TextView leftButton_lay = (TextView) mDialog.findViewById(R.id.left_btn);
        TextView rightButton_lay = (TextView) mDialog.findViewById(R.id.right_btn);
        String title = dialogInfo.getTitle();
        String desc = dialogInfo.getDescription();
        title_lay.setText(title);
        contentMessage_lay.setText(desc);
        // At most two entries are used: the first labels the right button, the second the left;
        // the break skips the rest. With a one-entry list the left button gets no text or listener
        // here.
        for (int i = 0; i < dialogInfo.getButtonList().size(); i++) {
            Pair<String, String> pairString = dialogInfo.getButtonList().get(i);
            if (i >= 2) break;
            if (i == 0) {
                rightButton_lay.setText(pairString.first);
                final String right_url = pairString.second;
                rightButton_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty link just dismisses. Otherwise the link is opened and the
                        // dialog dismissed only when some activity can handle it; if none can, the
                        // dialog stays open.
                        if ("".equalsIgnoreCase(right_url)) {
                            mDialog.dismiss();
                        } else {
                            Intent kip_in = new Intent(Intent.ACTION_VIEW, Uri.parse(right_url));
                            if (kip_in.resolveActivity(getApplicationContext().getPackageManager())
                                    != null) {
                                startActivity(kip_in);
                                mDialog.dismiss();
                            }
                        }
                    }
                });
            } else if (i == 1) {
                leftButton_lay.setText(pairString.first);
                final String left_url = pairString.second;
                leftButton_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("".equalsIgnoreCase(left_url)) {
                            mDialog.dismiss();
                        } else {
                            Intent kip_in = new Intent(Intent.ACTION_VIEW, Uri.parse(left_url));
                            if (kip_in.resolveActivity(getApplicationContext().getPackageManager())
                                    != null) {
                                startActivity(kip_in);
                                mDialog.dismiss();
                            }
                        }
                    }
                });
            }
        }
        return mDialog;
    }

    /**
     * Returns true only when cls resolves to a component and that component is the top activity of
     * one of up to 10 running tasks the system reports.
     */
    public boolean isExistTop(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.topActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Writes the same values that make onCreate send the user to login the next time a subclass
     * starts.
     */
    public void resetSharePreFile() {
        SharePreFile.putBoolean(getApplicationContext(), "from_login_in", false);
        SharePreFile.putBoolean(getApplicationContext(), "account_had_remove", true);
    }

    public void backHomePage() {
        Intent to_home = new Intent(getApplicationContext(), HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward, drops activities
        // above it and reuses it instead of creating another.
        to_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(to_home);
        overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        finish();
    }

    public void UpdateApk(UpdateInfo updateInfo) {
        mNewVersionName = updateInfo.getVersionName();
        String apkSize = DorvodexUtil.getConversionWithUnitName(updateInfo.getPackageSize());
        mDownLoadApkUrl = updateInfo.getDownloadUrl();
        String changeLog = updateInfo.getDescription();
        int versionCode = updateInfo.getVersionCode();
        mMD5 = updateInfo.getMd5();
        // UpdateUtil.compare decides from the server version code whether the update dialog
        // appears; otherwise a latest-version toast is shown.
        boolean compareVersion = UpdateUtil.compare(getApplicationContext(), versionCode);
        if (compareVersion) {
            // For example, version name "2.1" gives the title "Dorvodex_Android_2.1.apk".
            mDownLoadApkTitle = "Dorvodex_Android_" + mNewVersionName + ".apk";
            // Skips the prompt while the shared dialog is already showing.
            if (mVersionMsgDialog == null || !mVersionMsgDialog.isShowing())
                showUpdateVersionInfo(mNewVersionName, apkSize, changeLog);
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.is_latest_version), Toast.LENGTH_SHORT).show();
        }
    }

    private void showUpdateVersionInfo(String versionName, String apkSize, String updateInfo) {
        // For example, version "2.1" with size text "S" gives the title "2.1(S)".
        String titleInfo = versionName + "(" + apkSize + ")";
        // Passing true selects the update mode: the left "later" button only dismisses, and the
        // right button starts the permission check.
        ShowDialogTip(titleInfo, updateInfo,
                getApplicationContext().getResources().getString(R.string.later_up),
                getApplicationContext().getResources().getString(R.string.immediate_up), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 505 matches the request code used in askWritePermission; an empty result array, as when
        // the request is interrupted, is ignored.
        if (requestCode == 505 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doDownLoadAPK();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= 23) {
                // The toast appears only when no rationale should be shown, which is the case
                // after the user chose not to be asked again.
                boolean b = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!b) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.need_sd_permission),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void askWritePermission() {
        PermissionCheck askPermission = new PermissionCheck(getApplicationContext());
        // When leaksPermissions reports true, permission is requested only on API 23 and above; on
        // older levels this branch neither requests nor downloads.
        if (askPermission.leaksPermissions(Constant.PERMISSIONS_WRITE)) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(Constant.PERMISSIONS_WRITE, 505);
            }
        } else {
            doDownLoadAPK();
        }
    }

    private void doDownLoadAPK() {
        // Reads the fields set in UpdateApk, so calling this before UpdateApk passes null values.
        long mDownId = FileDownLoadManager.getInstance().startDownload(getApplicationContext(), mDownLoadApkUrl,
                mDownLoadApkTitle, mNewVersionName, mMD5);
        // -3 opens the shared dialog in error mode, whose left button opens the URL in a browser
        // and right button opens settings.
        if (mDownId == -3) {
            if (mVersionMsgDialog == null || !mVersionMsgDialog.isShowing()) {
                ShowDialogTip(getResources().getString(R.string.BoostedApps_dialog_title),
                        getResources().getString(R.string.downLoad_error), getResources().getString(R.string.down_load),
                        getResources().getString(R.string.open), false);
            }
        } else if (mDownId != -1) {
            // 0 shows the now_load toast.
            if (mDownId == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.now_load), Toast.LENGTH_SHORT).show();
            } else if (mDownId == -2) {
                if (!TextUtils.isEmpty(mDownLoadApkUrl)) {
                    Uri uri = Uri.parse(mDownLoadApkUrl);
                    Intent toBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    if (toBrowser.resolveActivity(getPackageManager()) != null)
                        startActivity(toBrowser);
                } else {
                    Toast.makeText(getApplicationContext(), getResources()
                            .getString(R.string.common_msg_package_manager_exception), Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_down), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works only after initUI has run, which happens only when onCreate did not redirect to login.
     */
    public void enterQiYu(final String pageTitle) {
        mSlideFragment.enterQiYu(pageTitle);
    }

    /**
     * askPermission selects the mode. When true, the right button asks for write permission and
     * the left only dismisses. When false, the left button also opens the download URL in a
     * browser and the right opens settings. Each call replaces the shared dialog field.
     */
    private void ShowDialogTip(String titleDesc, String contentDsc, String leftDesc, String rightDes, final boolean askPermission) {
        mVersionMsgDialog = new Dialog(this);
        mVersionMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mVersionMsgDialog.getWindow() != null) {
            mVersionMsgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        mVersionMsgDialog.setContentView(R.layout.custom_message_dialog);
        TextView title = (TextView) mVersionMsgDialog.findViewById(R.id.title);
        TextView contentMessage = (TextView) mVersionMsgDialog.findViewById(R.id.content);
        TextView leftButton = (TextView) mVersionMsgDialog.findViewById(R.id.left_btn);
        TextView rightButton = (TextView) mVersionMsgDialog.findViewById(R.id.right_btn);
        title.setText(titleDesc);
        contentMessage.setText(contentDsc);
        leftButton.setText(leftDesc);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button dismisses only when the dialog is showing; the right button
                // dismisses without that check.
                if (mVersionMsgDialog.isShowing())
                    mVersionMsgDialog.dismiss();
                if (!askPermission && !TextUtils.isEmpty(mDownLoadApkUrl)) {
                    Uri uri = Uri.parse(mDownLoadApkUrl);
                    Intent toBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    if (toBrowser.resolveActivity(getPackageManager()) != null)
                        startActivity(toBrowser);
                }
            }
        });
        rightButton.setText(rightDes);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVersionMsgDialog.dismiss();
                if (askPermission) askWritePermission();
                else openSetting();
            }
        });
        mVersionMsgDialog.show();
    }

    /**
     * Opens the system details page for the downloads provider package, and falls back to the
     * general app management list if no activity handles that page.
     */
    private void openSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
        }
    }
}
